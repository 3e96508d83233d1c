/*
 * Lists the video files directly inside the shared Movies folder and plays the tapped one through
 * the serv service in popup mode. Files are sorted once in onCreate, and the adapter's names are
 * built in that same order. A list position therefore indexes videos directly. The chosen path and
 * index go out through static fields, not intent extras, so serv reads them after startService.
 */
package photography.video.tool.hdvideoplayer.mxplayerfolderdata.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;

import photography.video.tool.hdvideoplayer.R;
import photography.video.tool.hdvideoplayer.mxplayerfolderdata.popupvideo.service.serv;

/**
 * The video files of the Movies folder, by name. A tap plays one in the popup.
 */
public class LocalVideoListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * The chosen video's path and its index in the list; serv reads both.
     */
    public static String videoUrl;
    /**
     * Set together with videoUrl before each startService call; it indexes the sorted videos
     * array, not the folder's raw listing.
     */
    public static int currentpos;
    /**
     * serv sets this true when the popup is closed and false when it is built.
     */
    public static boolean popupClosed;
    /**
     * Compared against the lower-cased file name, so "CLIP.MP4" passes through ".mp4".
     */
    static final String[] VIDEO_EXTENSIONS = {".mp4", ".mkv", ".3gp", ".webm", ".avi", ".mov", ".flv", ".wmv", ".m4v", ".ts"};
    File[] videos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        // Takes only the folder's own entries, not subfolders; the isFile check keeps out a
        // directory whose name ends like a video.
        videos = movies.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                String name = file.getName().toLowerCase();
                for (String extension : VIDEO_EXTENSIONS) {
                    if (name.endsWith(extension) && file.isFile()) {
                        return true;
                    }
                }
                return false;
            }
        });
        // listFiles gives null when the folder is missing or can't be read; an empty array gives
        // an empty list instead.
        if (videos == null) {
            videos = new File[0];
        }
        // File compares by path, and every entry shares one parent, so this orders by name; the
        // names list is built from this order.
        Arrays.sort(videos);
        ArrayList<String> names = new ArrayList<String>();
        for (File video : videos) {
            names.add(video.getName());
        }
        ListView list = findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        videoUrl = videos[position].getAbsolutePath();
        currentpos = position;
        Intent intent = new Intent(this, serv.class);
        intent.putExtra("mode", "popup");
        startService(intent);
    }
}

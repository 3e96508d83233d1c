/*
 * Launcher screen with one list: its first rows are the idea categories from resources, and one
 * extra last row opens LocalVideoListActivity. A tapped position below categories.length starts
 * ideaGrid with that category string as "url_path". On Android 6 and later the write-storage
 * permission is requested at start when it isn't already held.
 */
package photography.video.tool.hdvideoplayer.mxplayerfolderdata.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import photography.video.tool.hdvideoplayer.R;
import photography.video.tool.hdvideoplayer.mxplayerfolderdata.dpstatus.Ideas.Utils;
import photography.video.tool.hdvideoplayer.mxplayerfolderdata.dpstatus.Ideas.ideaGrid;

/**
 * Launcher. Lists the idea categories, then one entry for the local video list.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    String[] categories;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        categories = getResources().getStringArray(R.array.idea_categories);
        // Copied into an ArrayList because the list from Arrays.asList is fixed-size and can't
        // take the extra row.
        ArrayList<String> items = new ArrayList<String>(Arrays.asList(categories));
        items.add(getString(R.string.video_list));
        ListView list = findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener(this);

        // Utils.CreateDir saves images only with this permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Utils.hasExternalStoragePermission(this)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        // Rows keep the order of items, so with four categories positions 0 to 3 open the grid and
        // position 4 opens the video list.
        if (position < categories.length) {
            intent = new Intent(this, ideaGrid.class);
            intent.putExtra("url_path", categories[position]);
        } else {
            intent = new Intent(this, LocalVideoListActivity.class);
        }
        startActivity(intent);
    }
}

/*
 * Robolectric tests that drive the app's two list screens and check what each tap launches. The
 * first builds MainActivity, checks its category list, then taps rows and reads the intents that
 * were started, in order. The second puts files in the public Movies folder before
 * LocalVideoListActivity is built, taps a row, and then checks the activity's static fields and
 * the started service.
 */
package photography.video.tool.hdvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import photography.video.tool.hdvideoplayer.mxplayerfolderdata.activity.LocalVideoListActivity;
import photography.video.tool.hdvideoplayer.mxplayerfolderdata.activity.MainActivity;
import photography.video.tool.hdvideoplayer.mxplayerfolderdata.dpstatus.Ideas.ideaGrid;
import photography.video.tool.hdvideoplayer.mxplayerfolderdata.popupvideo.service.serv;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Passes a null view and uses the position as the row id too, so a listener that reads either
     * value gets the row index.
     */
    static void tap(ListView list, int position) {
        list.performItemClick(null, position, position);
    }

    @Test
    public void launcherOpensCategoriesAndVideoList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.list);
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("love", list.getAdapter().getItem(3));

        tap(list, 3);
        // Each call takes the oldest intent not yet read, so the check after the second tap sees
        // only that tap's intent.
        Intent grid = shadowOf(main).getNextStartedActivity();
        assertEquals(ideaGrid.class.getName(), grid.getComponent().getClassName());
        assertEquals("love", grid.getStringExtra("url_path"));

        tap(list, 7);
        assertEquals(LocalVideoListActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void videoListStartsThePopupWithTheChosenFile() throws Exception {
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        movies.mkdirs();
        File first = new File(movies, "a.mp4");
        File second = new File(movies, "b.mkv");
        first.createNewFile();
        second.createNewFile();
        // The subtitle file sits beside the two videos, so the expected count of 2 means the list
        // leaves it out.
        new File(movies, "b.srt").createNewFile();

        LocalVideoListActivity activity = Robolectric.buildActivity(LocalVideoListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("b.mkv", list.getAdapter().getItem(1));

        tap(list, 1);
        // The tap's result is read from static fields, so a later test sees whatever was last
        // written here.
        assertEquals(second.getAbsolutePath(), LocalVideoListActivity.videoUrl);
        assertEquals(1, LocalVideoListActivity.currentpos);
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(serv.class.getName(), started.getComponent().getClassName());
        assertEquals("popup", started.getStringExtra("mode"));
    }
}

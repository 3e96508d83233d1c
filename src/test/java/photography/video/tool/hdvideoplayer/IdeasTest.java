/*
 * End-to-end Robolectric tests of the ideas gallery: launcher to grid to full-image viewer, paging
 * with wrap-around, zoom and drag, saving, deleting, sharing, wallpaper, offline dialogs, the
 * tinted loader and two Utils helpers. setUp writes 90 small JPEGs into a temporary "love" folder,
 * starts ImageHost on that folder and points the HTTP proxy at it. The app's image URLs are then
 * answered locally, and each request path is recorded. Glide's static singletons are cleared
 * first, so no test sees another's cache.
 */
package photography.video.tool.hdvideoplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.request.GenericRequest;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import imagehost.ImageHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import photography.video.tool.hdvideoplayer.mxplayerfolderdata.activity.MainActivity;
import photography.video.tool.hdvideoplayer.mxplayerfolderdata.dpstatus.Ideas.Constant;
import photography.video.tool.hdvideoplayer.mxplayerfolderdata.dpstatus.Ideas.IdeaWall;
import photography.video.tool.hdvideoplayer.mxplayerfolderdata.dpstatus.Ideas.LocalActivity;
import photography.video.tool.hdvideoplayer.mxplayerfolderdata.dpstatus.Ideas.Utils;
import photography.video.tool.hdvideoplayer.mxplayerfolderdata.dpstatus.Ideas.ideaGrid;
import photography.video.tool.hdvideoplayer.mxplayerfolderdata.dpstatus.progressview.MaterialProgressDialog;

/** The ideas gallery from the launcher on, its images served by the stand-in image host. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = IdeasTest.AnsweringScanner.class)
public class IdeasTest {
    /**
     * TILES[i] and SPINNERS[i] are the i-th grid slot's image and its loading spinner; assertTiles
     * pairs them by index.
     */
    static final int[] TILES = {R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05, R.id.image06};
    static final int[] SPINNERS = {R.id.progressBar01, R.id.progressBar02, R.id.progressBar03,
            R.id.progressBar04, R.id.progressBar05, R.id.progressBar06};
    /**
     * Image n's URL is PREFIX + n + ").jpg", where "%20(" is the encoded " (" of the file names "1
     * (n).jpg".
     */
    static final String PREFIX = "http://images.example/idea/love/1%20(";

    /** Plays the device's media scanner: records the path as Robolectric's does, then answers with a content Uri. */
    @Implements(MediaScannerConnection.class)
    public static class AnsweringScanner extends ShadowMediaScannerConnection {
        /**
         * The wallpaper test expects this Uri as the data of the ATTACH_DATA intent.
         */
        static final Uri SCANNED = Uri.parse("content://media/external/images/media/7");

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            // The parent call keeps getSavedPaths working; then the callback answers at once for
            // the first path only, since each test scans one file.
            ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, callback);
            callback.onScanCompleted(paths[0], SCANNED);
        }
    }

    @Rule
    public TemporaryFolder images = new TemporaryFolder();
    /**
     * Started in setUp and stopped in tearDown for each test; its requests list holds every path
     * asked for.
     */
    private ImageHost host;
    /**
     * The one application context whose permissions, connectivity and broadcasts the tests set and
     * read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Glide keeps its engine, its application-wide request manager and its disk cache in static
        // fields, which outlive a test: without this, later tests are served from the cache.
        clear(Glide.class, null, "glide");
        // applicationManager is an instance field, so it is cleared on the retriever singleton
        // rather than statically.
        clear(RequestManagerRetriever.class, RequestManagerRetriever.get(), "applicationManager");
        clear(DiskLruCacheWrapper.class, null, "wrapper");
        // Read once per sandbox, while each test gets its own external storage folder.
        Constant.storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File love = images.newFolder("love");
        // Ninety images make paging by six wrap exactly: previous from images 1 to 6 goes to 85 to
        // 90.
        for (int n = 1; n <= 90; n++) {
            BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            image.setRGB(0, 0, n * 0x101010);
            ImageIO.write(image, "jpg", new File(love, "1 (" + n + ").jpg"));
        }
        host = ImageHost.start(images.getRoot(), 0);
        // Java's HTTP stack reads these properties, so plain-HTTP image URLs reach the local host
        // whatever host name they carry.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + host.port());
    }

    @After
    public void tearDown() {
        // Cleared so that later tests in the same JVM don't send HTTP to a stopped host.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        host.stop();
    }

    /**
     * Sets a private field to null by reflection; instance is null when the field is static.
     */
    static void clear(Class<?> owner, Object instance, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(instance, null);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Fifteen-second limit; the final assert fails the test if done still isn't true then.
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // Runs queued main-thread work such as Glide's completion callbacks, while the sleep
            // lets background loading threads move on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The URL of the image that Glide put into the view (its request is the view's tag). */
    static String shown(View view) throws Exception {
        // Reads GenericRequest's private model, the object the load was asked for, here the URL
        // string.
        Field model = GenericRequest.class.getDeclaredField("model");
        model.setAccessible(true);
        return (String) model.get(view.getTag());
    }

    /**
     * Paths as the host records them, with a literal space, unlike the encoded PREFIX.
     */
    static Set<String> paths(int first, int last) {
        Set<String> paths = new HashSet<>();
        for (int n = first; n <= last; n++) {
            paths.add("/idea/love/1 (" + n + ").jpg");
        }
        return paths;
    }

    /** Waits until the six tiles hold images first..first+5 and their spinners are gone. */
    static void assertTiles(ideaGrid grid, int first) throws Exception {
        waitFor(() -> {
            for (int slot = 0; slot < 6; slot++) {
                if (((ImageView) grid.findViewById(TILES[slot])).getDrawable() == null
                        || grid.findViewById(SPINNERS[slot]).getVisibility() != View.GONE) return false;
            }
            return true;
        });
        for (int slot = 0; slot < 6; slot++) {
            // Slot k must show image first + k; for example first = 7 gives images 7 to 12.
            assertEquals(PREFIX + (first + slot) + ").jpg", shown(grid.findViewById(TILES[slot])));
        }
    }

    /** The launcher's "love" entry, then the grid from the intent it sends. */
    static ideaGrid openGrid() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.list);
        // Position 3 is the "love" category, the one whose folder setUp fills.
        list.performItemClick(null, 3, 3);
        // The grid is built from the launcher's started intent, so it gets exactly the extras the
        // launcher sent.
        return Robolectric.buildActivity(ideaGrid.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    static IdeaWall openViewer(ideaGrid grid, int tile) {
        grid.findViewById(tile).performClick();
        // The viewer likewise gets the intent the grid started, with its image number and URL
        // prefix.
        return Robolectric.buildActivity(IdeaWall.class, shadowOf(grid).getNextStartedActivity()).setup().get();
    }

    /** Opens image 3 in the viewer with the storage permission granted, then taps the button. */
    IdeaWall saveThird(int button) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        IdeaWall wall = openViewer(openGrid(), R.id.frmImage03);
        wall.findViewById(button).performClick();
        // The delete button becoming visible marks the save as finished.
        waitFor(() -> wall.findViewById(R.id.frmdelete).getVisibility() == View.VISIBLE);
        return wall;
    }

    File savedFile() {
        // Exactly one saved file is expected; if the folder is missing, listFiles gives null and
        // the test fails there.
        File[] saved = new File(Constant.storagePath, "fashionhub").listFiles();
        assertEquals(1, saved.length);
        return saved[0];
    }

    @Test
    public void gridShowsTheFirstSixImagesOfTheCategory() throws Exception {
        ideaGrid grid = openGrid();
        assertTiles(grid, 1);
        // Only the six shown images are fetched, with no prefetch of the next page; the comparison
        // is as sets, so order doesn't count.
        assertEquals(paths(1, 6), new HashSet<>(host.requests));

        grid.findViewById(R.id.llBack).performClick();
        assertTrue(grid.isFinishing());
        // Back finishes the grid with the push-right-in enter animation.
        assertEquals(R.anim.push_right_in_ac, shadowOf(grid).getPendingTransitionEnterAnimationResourceId());

        // A grid started without the launcher's extra finishes at once.
        assertTrue(Robolectric.buildActivity(ideaGrid.class).setup().get().isFinishing());
    }

    @Test
    public void gridPagesBySixAndWrapsAroundTheCategory() throws Exception {
        ideaGrid grid = openGrid();
        assertTiles(grid, 1);
        host.requests.clear();
        grid.findViewById(R.id.frm_next).performClick();
        assertTiles(grid, 7);
        // Next fetches exactly images 7 to 12, nothing more.
        assertEquals(paths(7, 12), new HashSet<>(host.requests));
        grid.findViewById(R.id.frm_previous).performClick();
        assertTiles(grid, 1);
        // Previous from the first page wraps to the last: images 85 to 90 of 90.
        grid.findViewById(R.id.frm_previous).performClick();
        assertTiles(grid, 85);
        // Next from the last page wraps back to images 1 to 6.
        grid.findViewById(R.id.frm_next).performClick();
        assertTiles(grid, 1);
    }

    @Test
    public void tileOpensTheViewerAtItsNumber() {
        ideaGrid grid = openGrid();
        grid.findViewById(R.id.frm_next).performClick();
        grid.findViewById(R.id.frmImage03).performClick();
        Intent viewer = shadowOf(grid).getNextStartedActivity();
        assertEquals(IdeaWall.class.getName(), viewer.getComponent().getClassName());
        // Third tile on the second page: 6 + 3 = 9.
        assertEquals(9, viewer.getIntExtra("imgposition", 0));
        // The viewer gets the prefix, not the tile's full URL, alongside the number.
        assertEquals(PREFIX, viewer.getStringExtra("imgurl_name"));
    }

    @Test
    public void viewerStepsToTheNeighboursAndZoomsAndDrags() throws Exception {
        IdeaWall wall = openViewer(openGrid(), R.id.frmImage03);
        ImageView photo = wall.findViewById(R.id.imgFullPhoto);
        waitFor(() -> photo.getDrawable() != null);
        assertEquals(PREFIX + "3).jpg", shown(photo));
        assertEquals(View.GONE, wall.findViewById(R.id.progress).getVisibility());
        wall.findViewById(R.id.img_next).performClick();
        waitFor(() -> photo.getDrawable() != null);
        assertEquals(PREFIX + "4).jpg", shown(photo));
        wall.findViewById(R.id.img_previous).performClick();
        wall.findViewById(R.id.img_previous).performClick();
        waitFor(() -> photo.getDrawable() != null);
        assertEquals(PREFIX + "2).jpg", shown(photo));
        // Images 2 to 4 were each fetched; the order of requests isn't checked.
        assertTrue(host.requests.containsAll(paths(2, 4)));
        // The category's ends wrap around.
        wall.findViewById(R.id.img_previous).performClick();
        wall.findViewById(R.id.img_previous).performClick();
        // Two steps back from image 2 reach 1 and then wrap to 90; only the requested model is
        // checked here, without waiting for the load.
        assertEquals(PREFIX + "90).jpg", shown(photo));
        wall.findViewById(R.id.img_next).performClick();
        waitFor(() -> photo.getDrawable() != null);
        assertEquals(PREFIX + "1).jpg", shown(photo));

        // Captured after loading settled, so the drag and zoom below are checked as changes on top
        // of the view's own matrix.
        Matrix expected = new Matrix(photo.getImageMatrix());
        touch(photo, MotionEvent.ACTION_DOWN, 10, 10);
        touch(photo, MotionEvent.ACTION_MOVE, 40, 50);
        touch(photo, MotionEvent.ACTION_UP, 40, 50);
        // Down at (10,10), then move to (40,50), gives a translation of (30,40).
        expected.postTranslate(30, 40);
        assertMatrix(expected, photo.getImageMatrix());
        touch(photo, MotionEvent.ACTION_DOWN, 100, 100);
        // A second pointer goes down at index 1; the fingers start 20 px apart with midpoint
        // (110,100).
        touch(photo, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 120, 100);
        touch(photo, MotionEvent.ACTION_MOVE, 100, 100, 140, 100);
        // The fingers end 40 px apart: scale 40 / 20 = 2 about that midpoint, applied after the
        // earlier drag.
        expected.postScale(2, 2, 110, 100);
        assertMatrix(expected, photo.getImageMatrix());
    }

    static void assertMatrix(Matrix expected, Matrix actual) {
        float[] want = new float[9];
        float[] got = new float[9];
        expected.getValues(want);
        actual.getValues(got);
        // All nine matrix values must agree within 0.001.
        assertArrayEquals(want, got, 0.001f);
    }

    /** Sends a touch with one pointer per (x, y) pair. */
    static void touch(View view, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Pointer ids equal their indexes; x and y precision are 1 and the meta, button, device,
        // edge, source and flag fields are 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void downloadSavesTheServedImageAndDeleteRemovesIt() throws Exception {
        IdeaWall wall = saveThird(R.id.frmDownload);
        File saved = savedFile();
        // The saved file must match the file on disk byte for byte, so nothing is re-encoded on
        // the way.
        assertArrayEquals(Files.readAllBytes(new File(images.getRoot(), "love/1 (3).jpg").toPath()),
                Files.readAllBytes(saved.toPath()));
        assertEquals("Downloaded successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, wall.findViewById(R.id.frmDownload).getVisibility());
        // Download alone starts no activity.
        assertEquals(null, shadowOf(wall).getNextStartedActivity());

        wall.findViewById(R.id.frmdelete).performClick();
        // Delete removes the file and swaps the two buttons back.
        assertFalse(saved.exists());
        assertEquals("Deleted successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, wall.findViewById(R.id.frmDownload).getVisibility());
        assertEquals(View.GONE, wall.findViewById(R.id.frmdelete).getVisibility());
    }

    @Test
    public void failedDownloadSaysSoAndSharesNothing() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        IdeaWall wall = openViewer(openGrid(), R.id.frmImage03);
        // Removing the file after the viewer opened makes the share button's fetch fail.
        new File(images.getRoot(), "love/1 (3).jpg").delete();
        wall.findViewById(R.id.action_bar_icon_downloand).performClick();
        // progress00 going GONE marks the end of the failed load.
        waitFor(() -> wall.findViewById(R.id.progress00).getVisibility() == View.GONE);
        assertEquals("Fail to load image", ShadowToast.getTextOfLatestToast());
        // The save folder exists but holds nothing, not even a partial file.
        assertEquals(0, new File(Constant.storagePath, "fashionhub").list().length);
        assertEquals(View.VISIBLE, wall.findViewById(R.id.frmDownload).getVisibility());
        assertEquals(null, shadowOf(wall).getNextStartedActivity());
    }

    @Test
    public void wallpaperScansTheSavedFileThenOpensTheSetAsChooser() throws Exception {
        IdeaWall wall = saveThird(R.id.frmSetAsWallpaper);
        // The saved file is scanned before the chooser opens, and the chooser's ATTACH_DATA intent
        // carries the Uri the scanner answered with.
        assertEquals(Collections.singleton(savedFile().getAbsolutePath()), ShadowMediaScannerConnection.getSavedPaths());
        Intent chooser = shadowOf(wall).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Set as:", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(AnsweringScanner.SCANNED, attach.getData());
        assertEquals("image/*", attach.getType());
    }

    @Test
    public void shareSavesTheImageThenOffersItToTheShareChooser() throws Exception {
        IdeaWall wall = saveThird(R.id.action_bar_icon_downloand);
        Intent chooser = shadowOf(wall).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The stream is the FileProvider content Uri of the saved file under its "fashionhub"
        // path, not a file path.
        assertEquals("content://photography.video.tool.hdvideoplayer.fileprovider/fashionhub/" + savedFile().getName(),
                String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    @Test
    public void offlineGridAndViewerShowTheNoConnectionDialogAndLoadNothing() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network info for mobile or wifi, the app sees no connection.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ideaGrid grid = openGrid();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No connection", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's positive button opens the system wireless settings.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(grid).getNextStartedActivity().getAction());

        IdeaWall wall = openViewer(grid, R.id.frmImage01);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        wall.findViewById(R.id.frmDownload).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Gives any background load time to reach the host, so an empty request list shows that
        // none was started.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.requests.isEmpty());
        assertFalse(new File(Constant.storagePath, "fashionhub").exists());
        assertEquals(View.GONE, wall.findViewById(R.id.frmdelete).getVisibility());
    }

    @Test
    public void loaderIsTintedFromTheThemePreference() {
        // The theme colour is stored as a hex string; "#FF0000" must reach the spinner as
        // Color.RED.
        Utils.setPref(app, "APP_COLOR_THEME", "#FF0000");
        LocalActivity activity = Robolectric.buildActivity(LocalActivity.class).setup().get();
        activity.setProgress(true);
        Dialog loader = ShadowDialog.getLatestDialog();
        assertTrue(loader instanceof MaterialProgressDialog);
        assertTrue(loader.isShowing());
        assertFalse(shadowOf(loader).isCancelableOnTouchOutside());
        ViewGroup content = loader.findViewById(android.R.id.content);
        PorterDuffColorFilter tint = (PorterDuffColorFilter)
                ((ProgressBar) content.getChildAt(0)).getIndeterminateDrawable().getCurrent().getColorFilter();
        assertEquals(Color.RED, tint.getColor());
        assertEquals(PorterDuff.Mode.SRC_IN, tint.getMode());
        activity.setProgress(false);
        assertFalse(loader.isShowing());

        // The static helpers work on one shared LocalActivity.progressDialog.
        LocalActivity.progressDialog(activity);
        assertTrue(LocalActivity.progressDialog.isShowing());
        LocalActivity.progressDialogDismiss();
        assertFalse(LocalActivity.progressDialog.isShowing());
    }

    @Test
    public void saveFolderNeedsTheStoragePermissionAndBadPatternsGiveEmpty() throws Exception {
        LocalActivity activity = Robolectric.buildActivity(LocalActivity.class).setup().get();
        File folder = new File(Constant.storagePath, "fashionhub");
        // Without the permission, CreateDir returns "" and makes no folder.
        assertEquals("", Utils.CreateDir(activity, true));
        assertFalse(folder.exists());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(folder.getAbsolutePath(), Utils.CreateDir(activity, true));
        assertTrue(folder.isDirectory());

        // A file stands where the storage folder should be, so the save folder can't be made.
        Constant.storagePath = new File(folder, "photo.jpg").getPath();
        new File(Constant.storagePath).createNewFile();
        assertEquals("", Utils.CreateDir(activity, true));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's positive button sends a media-scanner broadcast for the storage path.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Constant.storagePath, scan.getData().getPath());

        // format converts a date string between two patterns; an invalid pattern gives "".
        assertEquals("2020-01-31", Utils.format("31/01/2020", "dd/MM/yyyy", "yyyy-MM-dd"));
        assertEquals("", Utils.format("31/01/2020", "Q", "yyyy-MM-dd"));
        // The overload that takes a long gives "" on an invalid pattern too.
        assertEquals("", Utils.format(0L, "Q"));
    }
}

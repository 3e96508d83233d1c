/*
 * Drives the floating video popup service serv end to end under Robolectric. setUp clears serv's
 * static state, makes every media source report 65 s, and creates an empty clip.mp4 in Movies.
 * startPopup taps that file in LocalVideoListActivity and starts serv with the intent the list
 * sends; the popup is then found among the windows recorded by the shadow window manager. prepare
 * plays the device's part by firing the VideoView's prepared listener with a DevicePlayer of a
 * chosen size, after which tests click, touch, advance the main looper with idle, and check layout
 * params, drawables, texts and service state.
 */
package photography.video.tool.hdvideoplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import photography.video.tool.hdvideoplayer.mxplayerfolderdata.activity.LocalVideoListActivity;
import photography.video.tool.hdvideoplayer.mxplayerfolderdata.activity.MainActivity;
import photography.video.tool.hdvideoplayer.mxplayerfolderdata.popupvideo.SubtitleView;
import photography.video.tool.hdvideoplayer.mxplayerfolderdata.popupvideo.service.StartService;
import photography.video.tool.hdvideoplayer.mxplayerfolderdata.popupvideo.service.Utilities;
import photography.video.tool.hdvideoplayer.mxplayerfolderdata.popupvideo.service.serv;

@RunWith(RobolectricTestRunner.class)
public class PopupTest {
    Application app;
    File video;
    /**
     * These are replaced on each startService: popup is the first window that holds
     * R.id.videoView, and videoView is taken from it, so the helpers below read the latest popup.
     */
    serv service;
    View popup;
    VideoView videoView;

    /** The device's player: Robolectric's reports no video size and no tracks. */
    static class DevicePlayer extends MediaPlayer {
        final int width;
        final int height;
        /**
         * Empty until a test swaps in its own array before sending a metadata info event.
         */
        TrackInfo[] tracks = new TrackInfo[0];
        /**
         * Stays -1 unless the code under test calls selectTrack, which records the index here
         * instead of switching tracks.
         */
        int selectedTrack = -1;

        DevicePlayer(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public int getVideoWidth() {
            return width;
        }

        @Override
        public int getVideoHeight() {
            return height;
        }

        @Override
        public TrackInfo[] getTrackInfo() {
            return tracks;
        }

        @Override
        public void selectTrack(int index) {
            selectedTrack = index;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // These fields are static, so values left by a service in one test would otherwise carry
        // into the next.
        serv.start_service1 = 0;
        serv.pos = 0;
        serv.videoHeight = 0;
        serv.previous_url_service1 = null;
        // repeatCounter is reset by reflection because the test does not reach it as a plain
        // field.
        ReflectionHelpers.setStaticField(serv.class, "repeatCounter", 0);
        // Every data source reports a duration of 65000 ms and a preparation delay of 0, so
        // prepare() on a player returns without waiting.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        movies.mkdirs();
        video = new File(movies, "clip.mp4");
        // The file is empty; the tests use only its name and path.
        video.createNewFile();
    }

    /** Taps the video in the list and starts serv from the intent that the list sends. */
    void startPopup() {
        LocalVideoListActivity list = Robolectric.buildActivity(LocalVideoListActivity.class).setup().get();
        ((ListView) list.findViewById(R.id.list)).performItemClick(null, 0, 0);
        // Under Robolectric the list only records the service intent, so that intent is taken and
        // used here to build the service.
        startService(shadowOf(list).getNextStartedService());
    }

    void startService(Intent intent) {
        // Runs create() and then startCommand with flags 0 and start id 1; get(0) below throws if
        // that start added no popup window.
        service = Robolectric.buildService(serv.class, intent).create().startCommand(0, 1).get();
        popup = popups().get(0);
        videoView = popup.findViewById(R.id.videoView);
    }

    List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    List<View> popups() {
        // Popup windows are told apart from other added windows by containing R.id.videoView.
        return windows().stream().filter(view -> view.findViewById(R.id.videoView) != null).collect(Collectors.toList());
    }

    ShadowVideoView device() {
        return Shadow.extract(videoView);
    }

    /** Plays the device's part: the video of 65 s is prepared. */
    DevicePlayer prepare(int width, int height) throws Exception {
        DevicePlayer player = new DevicePlayer(width, height);
        player.setDataSource(video.getPath());
        player.prepare();
        device().setDuration(65000);
        device().getOnPreparedListener().onPrepared(player);
        return player;
    }

    void click(int id) {
        popup.findViewById(id).performClick();
    }

    int background(int id) {
        // The resource id that the view's background drawable was loaded from, for comparison with
        // R.drawable ids.
        return shadowOf(popup.findViewById(id).getBackground()).getCreatedFromResId();
    }

    String text(int id) {
        return ((TextView) popup.findViewById(id)).getText().toString();
    }

    int visibility(int id) {
        return popup.findViewById(id).getVisibility();
    }

    WindowManager.LayoutParams windowSize() {
        return (WindowManager.LayoutParams) popup.getLayoutParams();
    }

    void idle(long millis) {
        // Advances the paused main looper's clock and runs each posted task that falls due within
        // the given time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playbackShowsTheChosenVideoWithItsTimes() throws Exception {
        startPopup();
        assertEquals(1, popups().size());
        assertEquals(video.getAbsolutePath(), device().getVideoURIString());
        assertTrue(videoView.isPlaying());

        prepare(1280, 720);
        // The width is fixed at 250 and the height follows the video aspect: 250 × 720 / 1280 =
        // 140.625, kept as 140.
        assertEquals(250, windowSize().width);
        assertEquals(140, windowSize().height);
        idle(100);
        // 65000 ms shows as 1:05; the idle lets the posted time update run first.
        assertEquals("1:05", text(R.id.mplayer_maxpos));
        assertEquals("0:00", text(R.id.mplayer_curpos));

        videoView.seekTo(32500);
        idle(100);
        assertEquals("0:32", text(R.id.mplayer_curpos));
        // 32500 of 65000 ms is 50 % of the bar.
        assertEquals(50, ((SeekBar) popup.findViewById(R.id.mplayer_seekbar)).getProgress());
    }

    @Test
    public void playButtonPausesAndResumes() {
        startPopup();
        click(R.id.play_btn);
        assertFalse(videoView.isPlaying());
        assertEquals(R.drawable.play_1, background(R.id.play_btn));
        click(R.id.play_btn);
        assertTrue(videoView.isPlaying());
        assertEquals(R.drawable.pause_1, background(R.id.play_btn));
    }

    @Test
    public void seekBarMovesTheVideo() throws Exception {
        startPopup();
        prepare(1280, 720);
        SeekBar bar = popup.findViewById(R.id.mplayer_seekbar);
        // The touch-tracking callbacks wrap setProgress as a user's drag would, and the seek is
        // checked right after the stop.
        service.onStartTrackingTouch(bar);
        bar.setProgress(40);
        service.onStopTrackingTouch(bar);
        // Progress 40 of 100 maps to 40 % of 65000 ms, which is 26000.
        assertEquals(26000, videoView.getCurrentPosition());
        idle(100);
        assertEquals("0:26", text(R.id.mplayer_curpos));
    }

    @Test
    public void popupButtonTogglesMute() throws Exception {
        startPopup();
        prepare(1280, 720);
        videoView.seekTo(5000);
        click(R.id.popup_btn);
        // A fresh player stands for the one prepared after the toggle. The 5000 ms position
        // carries over, and mute shows as its left volume of 0.
        DevicePlayer muted = prepare(1280, 720);
        assertEquals(5000, videoView.getCurrentPosition());
        assertTrue(videoView.isPlaying());
        assertEquals(0f, shadowOf(muted).getLeftVolume(), 0);
        assertEquals(R.drawable.mute_blue_60, background(R.id.popup_btn));

        click(R.id.popup_btn);
        DevicePlayer loud = prepare(1280, 720);
        assertEquals(100f, shadowOf(loud).getLeftVolume(), 0);
        assertEquals(R.drawable.volume_icon, background(R.id.popup_btn));
    }

    @Test
    public void completionActsOnTheRepeatButton() throws Exception {
        startPopup();
        DevicePlayer player = prepare(1280, 720);
        MediaPlayer.OnCompletionListener completion = device().getOnCompletionListener();
        // At first the button shows popup_pause_one, and completion leaves the video stopped at
        // its end with the play icon.
        assertEquals(R.drawable.popup_pause_one, background(R.id.suffle_btn));
        // The device reaches the end of the video.
        videoView.seekTo(65000);
        // The video is paused before each completion, so a later isPlaying shows that completion
        // itself started playback.
        videoView.pause();
        completion.onCompletion(player);
        assertFalse(videoView.isPlaying());
        assertEquals(65000, videoView.getCurrentPosition());
        assertEquals(R.drawable.play_1, background(R.id.play_btn));

        // Both rounds click the button and both see repeat-one, with completion restarting the
        // video from 0. The seek back to 65000 sets up the next round's end.
        for (int step = 1; step <= 2; step++) {
            click(R.id.suffle_btn);
            assertEquals(R.drawable.popup_reapeat_one, background(R.id.suffle_btn));
            videoView.pause();
            completion.onCompletion(player);
            assertTrue(videoView.isPlaying());
            assertEquals(0, videoView.getCurrentPosition());
            videoView.seekTo(65000);
        }
    }

    @Test
    public void forwardPlaysTheFirstVideoAndBackwardHidesTheControls() throws Exception {
        startPopup();
        prepare(1280, 720);
        SeekBar bar = popup.findViewById(R.id.mplayer_seekbar);
        // Moving the bar to 70 makes the reset to 0 after forward visible.
        bar.setProgress(70);
        videoView.pause();
        click(R.id.forword_btn);
        assertEquals("First Video of Folder", ShadowToast.getTextOfLatestToast());
        // The same file is loaded again, and the toast says it is the first video of the folder.
        assertEquals(video.getAbsolutePath(), device().getVideoURIString());
        assertTrue(videoView.isPlaying());
        assertEquals(0, bar.getProgress());
        assertEquals(View.GONE, visibility(R.id.up_layout));

        // The reloaded video is prepared before backward is tried.
        prepare(1280, 720);
        click(R.id.backword_btn);
        assertEquals(View.GONE, visibility(R.id.up_layout));
        assertEquals(View.GONE, visibility(R.id.bottom_layout));
    }

    /**
     * True when any window, not only the popup, asks for sensor landscape.
     */
    boolean landscapeHeld() {
        return windows().stream().anyMatch(view -> ((WindowManager.LayoutParams) view.getLayoutParams()).screenOrientation
                == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Polls against wall time instead of idling once, since the awaited change may come after
        // work outside the main looper. Each round runs the due main-looper tasks and sleeps 10
        // ms, and the test fails after 10 s.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void fullScreenFillsTheScreenAtTheVideoAspect() throws Exception {
        startPopup();
        prepare(640, 480);
        click(R.id.fullscreenplayer);
        // Entering full screen also starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        waitUntil(() -> background(R.id.fullscreenplayer) == R.drawable.screen_zoomout2);
        // Full screen keeps the 4:3 aspect of 640 × 480: 320 × 640 / 480 = 426.67, kept as 426.
        assertEquals(426, windowSize().width);
        assertEquals(320, windowSize().height);
        // Measured with unspecified specs on both axes, the video view still reports 426.
        videoView.measure(0, 0);
        assertEquals(426, videoView.getMeasuredWidth());
        assertTrue(landscapeHeld());

        click(R.id.fullscreenplayer);
        assertEquals(250, windowSize().width);
        // Back in the popup, 250 × 480 / 640 = 187.5, which gives 187.
        assertEquals(187, windowSize().height);
        assertEquals(R.drawable.screen_zoomin_popup, background(R.id.fullscreenplayer));
        assertFalse(landscapeHeld());

        click(R.id.fullscreenplayer);
        waitUntil(() -> background(R.id.fullscreenplayer) == R.drawable.screen_zoomout2);
        // A home key press is sent as the system broadcast with reason homekey; after it the
        // window is back at popup width.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle(0);
        assertEquals(250, windowSize().width);
    }

    @Test
    public void dragIsClampedAndATapTogglesTheControlsThatHideAfter20Seconds() {
        startPopup();
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // The move of (+2000, −2000) goes far past the screen, and the window position stops at x
        // 160 and y −235.
        touch(MotionEvent.ACTION_MOVE, 2100, -1900);
        touch(MotionEvent.ACTION_UP, 2100, -1900);
        assertEquals(160, windowSize().x);
        assertEquals(-235, windowSize().y);

        // A single tap is confirmed once the double-tap time has passed.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);
        // 400 ms is longer than the 300 ms default double-tap timeout. The first tap hides the
        // shown controls and the second shows them again.
        idle(400);
        assertEquals(View.GONE, visibility(R.id.up_layout));
        assertEquals(View.GONE, visibility(R.id.bottom_layout));
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);
        idle(400);
        assertEquals(View.VISIBLE, visibility(R.id.up_layout));
        // The controls are still visible at 19 s and hide at 20 s after the tap.
        idle(19000);
        assertEquals(View.VISIBLE, visibility(R.id.up_layout));
        idle(1000);
        assertEquals(View.GONE, visibility(R.id.up_layout));
    }

    /** Sends a touch to the popup with one pointer per (x, y) pair. */
    void touch(int action, float... xy) {
        IdeasTest.touch(popup, action, xy);
    }

    @Test
    public void pinchResizesThePopup() throws Exception {
        startPopup();
        prepare(1280, 720);
        popup.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(140, View.MeasureSpec.EXACTLY));
        // Lays the popup out at its 250 × 140 window size before the pinch.
        popup.layout(0, 0, 250, 140);
        // The detector starts once the span has grown past its slop, then scales by 520 / 260.
        touch(MotionEvent.ACTION_DOWN, 50, 70);
        // The second finger goes down as pointer index 1, packed into the action. The fingers sit
        // at x 50 and 250, a span of 200, and the moves widen it to 260 and then 520.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 70, 250, 70);
        touch(MotionEvent.ACTION_MOVE, 20, 70, 280, 70);
        touch(MotionEvent.ACTION_MOVE, -110, 70, 410, 70);
        // 520 / 260 = 2 doubles 250 × 140 to 500 × 280, and the bottom controls are hidden after
        // the pinch.
        assertEquals(500, windowSize().width);
        assertEquals(280, windowSize().height);
        assertEquals(View.GONE, visibility(R.id.bottom_layout));
    }

    @Test
    public void minimizeWithBackgroundPlayingPlaysTheAudioOnAndRestoresAtItsPoint() throws Exception {
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean("backgroundplayingPopup", true).commit();
        startPopup();
        prepare(1280, 720);
        videoView.seekTo(20000);
        click(R.id.minimize);
        // Minimizing removes the popup window.
        assertTrue(popups().isEmpty());
        // Read by reflection from the service's audioPlayer field.
        MediaPlayer audio = ReflectionHelpers.getField(service, "audioPlayer");
        idle(0);
        assertTrue(audio.isPlaying());
        // The device seeks in some milliseconds.
        assertEquals(20000, audio.getCurrentPosition(), 100);
        Notification foreground = shadowOf(service).getLastForegroundNotification();
        // The foreground notification's text is the file name.
        assertEquals("clip.mp4", foreground.extras.getString(Notification.EXTRA_TEXT));
        assertFalse(shadowOf(service).isStoppedBySelf());

        // 5 s of background audio from 20000 ms puts playback near 25000 ms when it is restored
        // below.
        idle(5000);
        // The removed popup's times were not updated meanwhile; they are again once it is back.
        assertEquals("0:00", text(R.id.mplayer_curpos));
        Intent restore = openNotification(foreground);
        // The restore intent goes to the same running service as start id 2, not to a new one.
        service.onStartCommand(restore, 0, 2);
        assertEquals(1, popups().size());
        assertEquals(25000, videoView.getCurrentPosition(), 100);
        assertTrue(videoView.isPlaying());
        idle(100);
        assertEquals("0:25", text(R.id.mplayer_curpos));
    }

    @Test
    public void minimizeWithBackgroundPlayingOfAFileTheAudioPlayerCannotOpenFallsBackToTheNotification() throws Exception {
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean("backgroundplayingPopup", true).commit();
        startPopup();
        prepare(1280, 720);
        // From here on, setting this file as a data source throws IOException, so the audio player
        // cannot open it; the video view's player was prepared before this.
        ShadowMediaPlayer.addException(DataSource.toDataSource(video.getAbsolutePath()), new IOException());
        // Like a device's player, it refuses seekTo and start until it is prepared.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.ASSERT));
        click(R.id.minimize);
        assertEquals("Audio Format Not Supported in background for this video.", ShadowToast.getTextOfLatestToast());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Opening notification id 1 ends with the service stopped.
        openNotification(shadowOf(notifications).getNotification(1));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** Opens the notification's StartService and returns the intent that it starts serv with. */
    Intent openNotification(Notification notification) {
        // The PendingIntent's saved intent must target StartService, which is built as an
        // activity; the service intent it starts is returned.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(StartService.class.getName(), intent.getComponent().getClassName());
        return shadowOf(Robolectric.buildActivity(StartService.class, intent).create().get()).getNextStartedService();
    }

    @Test
    public void minimizeWithoutBackgroundPlayingStopsAndRestoresAtTheSavedPoint() throws Exception {
        startPopup();
        prepare(1280, 720);
        videoView.seekTo(20000);
        click(R.id.minimize);
        assertTrue(popups().isEmpty());
        // Without background playing, the service stops itself and leaves notification id 1 to
        // bring it back.
        assertTrue(shadowOf(service).isStoppedBySelf());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(1);

        // The stopped service is replaced by a new one built from the notification's intent.
        startService(openNotification(notification));
        assertEquals(1, popups().size());
        assertEquals(video.getAbsolutePath(), device().getVideoURIString());
        assertEquals(20000, videoView.getCurrentPosition());
        assertTrue(videoView.isPlaying());
    }

    @Test
    public void crossClosesThePopup() {
        startPopup();
        click(R.id.cross);
        assertTrue(popups().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // stopSelf under Robolectric does not destroy the service, so onDestroy is called by hand.
        // Seeking after that leaves the time text at 0:00.
        service.onDestroy();
        videoView.seekTo(20000);
        idle(100);
        assertEquals("0:00", text(R.id.mplayer_curpos));
    }

    @Test
    public void appButtonOpensTheAppOrAsksForTheOverlayPermission() {
        startPopup();
        // With the overlay permission granted, the app button opens MainActivity.
        ShadowSettings.setCanDrawOverlays(true);
        click(R.id.app);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        ShadowSettings.setCanDrawOverlays(false);
        click(R.id.app);
        // Without the permission, no activity starts and a dialog shows the permission message;
        // its negative button leads to the overlay settings for this package.
        assertNull(shadowOf(app).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.System_permission_dialog_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs what the button posts to the main looper before the started activity is read.
        idle(0);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void subtitleFileBesideTheVideoShowsInSync() throws Exception {
        File subtitles = new File(video.getParent(), "clip.srt");
        // One SubRip cue from 1.0 to 2.5 s; the position of 1.5 s lies inside it.
        Files.writeString(subtitles.toPath(), "1\n00:00:01,000 --> 00:00:02,500\nHello\n\n");
        startPopup();
        DevicePlayer player = prepare(1280, 720);
        shadowOf(player).setCurrentPosition(1500);
        idle(100);
        assertEquals(View.VISIBLE, visibility(R.id.subs_box));
        assertEquals("Hello", text(R.id.subs_box));

        subtitles.delete();
        // With the .srt file gone, a new preparation finds no subtitles, and the box stays hidden
        // and empty.
        player = prepare(1280, 720);
        shadowOf(player).setCurrentPosition(1500);
        idle(100);
        assertEquals(View.GONE, visibility(R.id.subs_box));
        assertEquals("", text(R.id.subs_box));
    }

    static MediaPlayer.TrackInfo track(int type, MediaFormat format) {
        // TrackInfo's (type, format) constructor is not public, so it is called by reflection.
        return ReflectionHelpers.callConstructor(MediaPlayer.TrackInfo.class,
                ClassParameter.from(int.class, type), ClassParameter.from(MediaFormat.class, format));
    }

    @Test
    public void timedTextTrackIsListedAndPicked() throws Exception {
        startPopup();
        DevicePlayer player = prepare(1280, 720);
        player.tracks = new MediaPlayer.TrackInfo[] {
                track(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO, new MediaFormat()),
                track(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO, new MediaFormat()),
                track(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT, MediaFormat.createSubtitleFormat("text/vtt", "eng"))};
        // The info listener that the service set on the video view is read from VideoView's
        // private field.
        MediaPlayer.OnInfoListener info = ReflectionHelpers.getField(videoView, "mOnInfoListener");
        // A metadata update makes the service look at the tracks; the timed-text track at index 2
        // is selected and the subtitle button is shown.
        info.onInfo(player, MediaPlayer.MEDIA_INFO_METADATA_UPDATE, 0);
        assertEquals(View.VISIBLE, visibility(R.id.subtitle_btn));
        assertEquals(2, player.selectedTrack);

        click(R.id.subtitle_btn);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The list offers Disable first, then each text track by number and language; picking item
        // 0 hides the subtitle text.
        assertArrayEquals(new CharSequence[] {"Disable", "Track 1 - [eng]"}, shadowOf(dialog).getItems());
        shadowOf(dialog).clickOnItem(0);
        assertEquals(View.GONE, visibility(R.id.SubtitleTextView));
    }

    @Test
    public void callsPauseAndIdleResumesWhileThePopupIsOpen() {
        startPopup();
        TelephonyManager telephony = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow delivers call-state changes to registered listeners at once: ringing pauses,
        // idle resumes with the pause icon, and off-hook pauses again.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(videoView.isPlaying());
        assertEquals(R.drawable.play_1, background(R.id.play_btn));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(videoView.isPlaying());
        assertEquals(R.drawable.pause_1, background(R.id.play_btn));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(videoView.isPlaying());

        // A call that ends after the popup closed plays nothing.
        click(R.id.cross);
        service.onDestroy();
        // After onDestroy, an idle call state no longer resumes playback.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(videoView.isPlaying());
    }

    @Test
    public void playbackErrorClosesThePopupUnlessTheVideoIs1080HighAndReloadsOnce() throws Exception {
        startPopup();
        // A 1920 × 1080 video survives its first error: the popup stays, and the video plays again
        // after a reload.
        DevicePlayer player = prepare(1920, 1080);
        videoView.pause();
        device().getOnErrorListener().onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(1, popups().size());
        assertTrue(videoView.isPlaying());
        // The reloaded video fails too.
        device().getOnErrorListener().onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertTrue(popups().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());

        startPopup();
        player = prepare(1280, 720);
        // At 1280 × 720, the first error closes the popup and stops the service.
        device().getOnErrorListener().onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertTrue(popups().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void utilitiesConvertTimesAndPercentages() {
        Utilities utilities = new Utilities();
        // Times are truncated to whole seconds, so 9999 ms is 0:09. Hours appear only when
        // present: 3725000 ms = 1 h 2 min 5 s gives 1:02:05.
        assertEquals("0:09", utilities.milliSecondsToTimer(9999));
        assertEquals("1:05", utilities.milliSecondsToTimer(65000));
        assertEquals("1:02:05", utilities.milliSecondsToTimer(3725000));
        assertEquals(25, utilities.getProgressPercentage(2500, 10000));
        // A total of 0 yields a percentage of 0.
        assertEquals(0, utilities.getProgressPercentage(2500, 0));
        assertEquals(2500, utilities.progressToTimer(25, 10000));
        // 100 % of a 10-hour duration, where progress × duration, 3.6e9, is past the int range.
        assertEquals(36000000, utilities.progressToTimer(100, 36000000));
    }

    @Test
    public void subtitleViewShowsTheCueAtThePlayersPosition() throws Exception {
        File subtitles = new File(video.getParent(), "cues.srt");
        // The first cue uses CRLF line ends and a comma before the milliseconds. The second uses
        // LF and a dot, starts at 1 h 0 min 0.2 s = 3600200 ms, and spans two text lines.
        Files.writeString(subtitles.toPath(), "1\r\n00:00:01,000 --> 00:00:02,500\r\nHello\r\n\r\n"
                + "2\n01:00:00.200 --> 01:00:03.000\nTwo\nlines\n");
        SubtitleView view = new SubtitleView(app, null);
        MediaPlayer player = new MediaPlayer();
        view.setSubSource(subtitles.getPath(), "application/x-subrip");
        view.setPlayer(player);
        String[] expected = {"", "Hello", "Hello", "", "Two\nlines"};
        // 999 lies just before the first cue, 1000 and 2500 are its inclusive start and end, 2501
        // is just after it, and 3600200 opens the second cue.
        int[] positions = {999, 1000, 2500, 2501, 3600200};
        for (int i = 0; i < positions.length; i++) {
            shadowOf(player).setCurrentPosition(positions[i]);
            // Called directly so that each position is applied before the check.
            view.run();
            assertEquals(expected[i], view.getText().toString());
        }
        // A null source clears the shown text.
        view.setSubSource(null, "application/x-subrip");
        view.run();
        assertEquals("", view.getText().toString());
    }
}

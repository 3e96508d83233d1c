/*
 * Runs a floating video player as a started service whose window is added straight to the
 * WindowManager, not hosted by an activity. onCreate builds the overlay, its controls and
 * listeners, a home-key watcher, a foreground notification and a call-state listener that pauses
 * playback during calls. onStartCommand then either restores a minimized session (when
 * start_service1 is 200, from pos and previous_url_service1) or loads
 * LocalVideoListActivity.videoUrl, and an OnPreparedListener sizes the window to the video's
 * aspect ratio. Minimizing either continues the same file as audio in a separate MediaPlayer or
 * posts a notification and stops. Several static fields carry state across service instances and
 * are read or written by other classes, so their values and the order in which they are set
 * matter.
 */
package photography.video.tool.hdvideoplayer.mxplayerfolderdata.popupvideo.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import photography.video.tool.hdvideoplayer.R;
import photography.video.tool.hdvideoplayer.mxplayerfolderdata.activity.LocalVideoListActivity;
import photography.video.tool.hdvideoplayer.mxplayerfolderdata.activity.MainActivity;
import photography.video.tool.hdvideoplayer.mxplayerfolderdata.popupvideo.HomeWatcher;
import photography.video.tool.hdvideoplayer.mxplayerfolderdata.popupvideo.OnHomePressedListener;
import photography.video.tool.hdvideoplayer.mxplayerfolderdata.popupvideo.SubtitleView;
import photography.video.tool.hdvideoplayer.mxplayerfolderdata.popupvideo.config.InputLibraryConfig;
import photography.video.tool.hdvideoplayer.mxplayerfolderdata.popupvideo.player.ScreenOrientationEnforcer;
import photography.video.tool.hdvideoplayer.mxplayerfolderdata.popupvideo.player.VodView;
import photography.video.tool.hdvideoplayer.mxplayerfolderdata.popupvideo.setting.AppSettings;

/**
 * Implements OnInfoListener so it can list a file's embedded subtitle tracks, and
 * OnSeekBarChangeListener so seek-bar drags reach the video view.
 */
public class serv extends Service implements MediaPlayer.OnInfoListener, SeekBar.OnSeekBarChangeListener {
    /**
     * These three statics are written by the minimize button and read back in inflateview when
     * start_service1 is 200. They are static because a restore may run in a new instance of the
     * service.
     */
    static boolean savedInternalSubtitle;
    static boolean savedSubtitle;
    static int savedSongIndex;
    public static AppSettings settings;
    /**
     * A Boolean object, so every reader checks for null first. It is set true when background
     * audio could not start. The restore path in onStartCommand clears it after reloading
     * backgroundPlayingPopup from settings.
     */
    static Boolean backgroundAudioFailed = false;
    private static int aux1;
    /**
     * Mode marker that other code compares. 200 selects the restore path in inflateview and
     * onStartCommand, 100 is set on minimize and means audio (if any) is the active player, and 3
     * is set once a restore finishes.
     */
    public static int start_service1;
    public static int app_flag;
    /**
     * URL of the current video. It is used to resume playback, as the audio data source, for the
     * notification text and to find a sibling .srt file. Closing paths set it to null.
     */
    public static String previous_url_service1;
    public static String url_service1 = "";
    /**
     * Holds the running instance while the popup is alive. Every path that stops the service sets
     * it back to null.
     */
    public static Context ConServ;
    /**
     * Set from the prepared player. videoHeight is also read by the error listener, where a value
     * of 1080 allows one reload.
     */
    public static int videoWidth;
    public static int videoHeight;
    /**
     * Playback position in milliseconds, handed from the video view to the audio player on
     * minimize and back again on restore. The restore path resets it to 0 after seeking.
     */
    public static int pos;
    /**
     * Repeat state 0, 1 or 2. The non-popup start path reads it from the "repeatCounter" intent
     * extra, defaulting to 0.
     */
    static int repeatCounter;
    int initialState = 1;
    /**
     * Taken from settings. When true, minimize keeps playing the file as audio. When false,
     * minimize posts a notification and stops the service.
     */
    boolean backgroundPlayingPopup = false;
    private int currentSongIndex = 0;
    InputLibraryConfig inputConfig;
    Utilities utilities;
    /**
     * Set by the volume button so that the next onPrepared flips the mute state instead of just
     * applying flag_volume again.
     */
    boolean volumeToggle = false;
    /**
     * True while the popup is muted. The volume button flips it, and a restore resets it to false.
     */
    public boolean flag_volume;
    public boolean Flag_show;
    /**
     * The "mode" intent extra. If the extra is missing, mode is null and the equals calls throw
     * inside their surrounding try blocks, so those steps are skipped.
     */
    String mode = "";
    Button minimizeButton;
    Button crossButton;
    TextView currentPosText;
    TextView maxPosText;
    SeekBar progressBar;
    Button repeatButton;
    Button playButton;

    Button appButton;
    LinearLayout bottomLayout;
    RelativeLayout videoFrame;
    MediaPlayer audioPlayer;
    Button subtitleButton;
    SubtitleView subtitleView;
    TextView subtitleTextView;
    Button fullscreenButton;
    Button forwardButton;
    Button backwardButton;
    Button popupButton;
    VodView videoView;
    RelativeLayout upLayout;
    private AudioManager mAudioManager;
    /**
     * Both handlers are created while the service object is constructed, which puts them on the
     * main thread. mHandler drives mUpdateTimeTask every 100 ms, and hideControlsHandler runs
     * hideControlsTask after 20 s.
     */
    private Handler mHandler = new Handler();
    private Handler hideControlsHandler = new Handler();
    Runnable hideControlsTask;
    /**
     * Background runnable thread
     */
    Thread backgroundThread;
    /**
     * Stop flag for backgroundThread's polling loop. It is volatile so the write in
     * minimizeMethod, made on the main thread, is seen by the polling thread.
     */
    volatile Boolean keepRunning = true;
    /**
     * A single layout-params object for the overlay. The drag handler keeps a reference to this
     * same instance, so dragging, pinch-resizing and fullscreen all edit one object.
     */
    private WindowManager.LayoutParams params;
    private WindowManager wm;
    private View myView;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * Width divided by height, for example 1920/1080 ≈ 1.778. Heights are derived as width / ratio
     * and fullscreen widths as height * ratio.
     */
    float videoAspectRatio;

    protected boolean pendingFlag = false;
    private Notification notification;
    // set to 2 once a playback error occurred
    int playbackState = 1;
    /**
     * The player whose tracks were last enumerated in onInfo. The subtitle dialog calls
     * selectTrack on it.
     */
    MediaPlayer trackPlayer;
    boolean fullscreenMode = false;
    ScreenOrientationEnforcer orientationEnforcer;
    /**
     * Set in onCreate so that screenWidth always holds the landscape width and screenHeight the
     * landscape height. For example, a 1080x1920 display in portrait gives screenWidth 1920 and
     * screenHeight 1080.
     */
    int screenWidth;
    int screenHeight;
    /**
     * Used both as the notification id and as the PendingIntent request code in buildNotification.
     */
    protected int notificationRequestCode = 1;
    boolean internalSubtitleEnabled = false;
    boolean subtitleEnabled = false;
    Notification currentNotification;
    private Intent intent;
    private PhoneStateListener phoneStateListener;
    // Set when a call paused playback, so that only that pause is undone when the call ends.
    private boolean pausedByCall = false;
    private boolean isShuffle = false;
    private String url1 = "";
    /**
     * Reposts itself every 100 ms until removeCallbacks is called (onDestroy, seek-bar touch,
     * minimize). The seek bar's max is 100, so getProgressPercentage's result is shown directly as
     * the position.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            long duration = videoView.getDuration();
            long currentDuration = videoView.getCurrentPosition();

            // Displaying Total Duration time
            maxPosText.setText("" + utilities.milliSecondsToTimer(duration));
            // Displaying time completed playing
            currentPosText.setText("" + utilities.milliSecondsToTimer(currentDuration));

            // Updating progress bar
            int progress = utilities.getProgressPercentage(currentDuration, duration);
            progressBar.setProgress(progress);

            // Running this thread after 100 milliseconds
            mHandler.postDelayed(this, 100);
        }
    };

    /**
     * Returns null because the service is only ever started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        utilities = new Utilities();
        serv.ConServ = this;
        // settings and inputConfig must be loaded before inflateview, which reads settings for the
        // subtitle and background-playback flags.
        settings = AppSettings.getSettings(this);
        inputConfig = InputLibraryConfig.getSettings(this);
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // In portrait the display's width and height are swapped, so both fields describe the
        // landscape screen whatever the orientation was at creation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = windowManager.getDefaultDisplay().getWidth();
            screenHeight = windowManager.getDefaultDisplay().getHeight();
        } else {
            screenHeight = windowManager.getDefaultDisplay().getWidth();
            screenWidth = windowManager.getDefaultDisplay().getHeight();
        }

        orientationEnforcer = new ScreenOrientationEnforcer(this);
        // TYPE_PHONE lets the view float over other apps. FLAG_NOT_FOCUSABLE sends key input to
        // whatever is underneath, and FLAG_LAYOUT_NO_LIMITS allows the window to be dragged partly
        // off screen. WRAP_CONTENT is only a start value, since onPrepared sets exact pixel sizes.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER;
        wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Must run after params and wm are set, because inflateview ends by adding the view to the
        // window manager with them.
        inflateview();
        startHomeWatcher();
        mGestureDetector = new GestureDetector(this, new MySimpleOnGestureListener());

        // Runs as a foreground service with id 400 from Ice Cream Sandwich on.
        // startForegroundNotification later replaces this with a notification under id 11.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Notification notification = new NotificationCompat.Builder(this.getApplicationContext())
                    .setSmallIcon(R.drawable.notification)
                    .setContentTitle("Video Popup player").build();
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            startForeground(400, notification);
        }


        //======== CALL RELATED =============//

        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {

                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    if (start_service1 == 100) {
                        // The null check comes before unboxing, and playback counts as audio only
                        // if background audio did not fail.
                        if (backgroundAudioFailed != null) {
                            if (!backgroundAudioFailed) {
                                if (audioPlayer != null && audioPlayer.isPlaying()) {
                                    audioPlayer.pause();
                                    pausedByCall = true;
                                }
                            }
                        }
                    } else {
                        if (videoView != null && videoView.isPlaying()) {
                            videoView.pause();
                            playButton.setBackgroundResource(R.drawable.play_1);
                            pausedByCall = true;
                        }
                    }
                } else if (state == TelephonyManager.CALL_STATE_IDLE && pausedByCall) {
                    pausedByCall = false;
                    if (start_service1 == 100) {
                        if (backgroundAudioFailed != null) {
                            if (!backgroundAudioFailed) {
                                if (audioPlayer != null) {
                                    audioPlayer.start();
                                }
                            }
                        }
                    } else {
                        // No null check is needed here, because pausedByCall can only have been
                        // set after videoView was found non-null and playing.
                        videoView.start();
                        playButton.setBackgroundResource(R.drawable.pause_1);
                    }
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    if (start_service1 == 100) {
                        if (backgroundAudioFailed != null) {
                            if (!backgroundAudioFailed) {
                                if (audioPlayer != null && audioPlayer.isPlaying()) {
                                    audioPlayer.pause();
                                    pausedByCall = true;
                                }
                            }
                        }
                    } else {
                        if (videoView != null && videoView.isPlaying()) {
                            playButton.setBackgroundResource(R.drawable.play_1);
                            videoView.pause();
                            pausedByCall = true;
                        }
                    }
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        // Registered for call-state changes only. onDestroy unregisters the same listener with
        // LISTEN_NONE.
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

    }


    /**
     * Stops the home watcher, the progress updates and the call listener. The window itself is
     * removed by the close, minimize and error paths before they call stopSelf.
     */
    @Override
    public void onDestroy() {

        //Stop receiving Home button press events
        if (homeWatcher != null)
            homeWatcher.stopWatch();
        mHandler.removeCallbacks(mUpdateTimeTask);
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        super.onDestroy();
        // Only logs, and only if the system still lists this service among the running services.
        if (isMyServiceRunning(serv.class, getApplicationContext())) {
            Log.i("serv", "onStartCommand: " + isMyServiceRunning(serv.class, getApplicationContext()));
        }
    }


    /**
     * Returns START_NOT_STICKY, so the system does not recreate the service with a null intent
     * after killing it. The in.getStringExtra call therefore always sees a real intent.
     */
    @Override
    public int onStartCommand(Intent in, int flag, int startId) {
        // Detaches and hides any subtitle from the previous video before a new source is loaded.
        if (subtitleView != null) {
            subtitleView.setText("");
            subtitleView.setVisibility(View.GONE);
            subtitleView.setPlayer(null);
        }

        mode = in.getStringExtra("mode");

        try {
            // Schedules the controls to auto-hide after 20 seconds. The try guards against a
            // missing task.
            hideControlsHandler.postDelayed(hideControlsTask, 20000);
        } catch (Exception e) {
        }

        try {
            // Restore path: the popup was minimized, and the video is resumed at pos from
            // previous_url_service1.
            if (start_service1 == 200) {
                if (backgroundPlayingPopup) {

                    //popup view will be again added to windowmanager with audio pos in pos (videopos=audiopos)
                    try {
                        // Minimizing removed the view, so it is added again here. A
                        // BadTokenException stops the service, and the later calls fail into the
                        // outer catch.
                        wm.addView(myView, params);
                    } catch (WindowManager.BadTokenException e) {
                        ConServ = null;
                        serv.this.stopSelf();
                    }
                    // The position is read before stop and release, because a released player can
                    // no longer report it. This becomes the video's resume point.
                    pos = audioPlayer.getCurrentPosition();
                    audioPlayer.stop();
                    audioPlayer.release();
                    // A restore always comes back unmuted, so the mute flag and its icon are
                    // reset.
                    if (flag_volume) {
                        popupButton.setBackgroundResource(R.drawable.volume_icon);
                        flag_volume = false;
                    }

                    if (fullscreenMode) {
                        minimizeMethod();
                    }
                }

                // The player is started here, so the second try block only does bookkeeping for
                // this path.
                videoView.setVideoURI(Uri.parse(previous_url_service1));
                videoView.seekTo(pos);
                playButton.setBackgroundResource(R.drawable.pause_1);
                videoView.start();
                // Reset so that a later restore without a fresh minimize does not seek to a stale
                // position.
                pos = 0;
                updateProgressBar();
            } else if (mode.equals("popup")) {
                // Same as the branch below except that repeatCounter is left as it was.
                String videoUrl = LocalVideoListActivity.videoUrl;
                previous_url_service1 = videoUrl;
                url_service1 = videoUrl;
                videoView.setVideoURI(Uri.parse(videoUrl));
            } else {
                String videoUrl = LocalVideoListActivity.videoUrl;
                previous_url_service1 = videoUrl;
                url_service1 = videoUrl;
                repeatCounter = in.getIntExtra("repeatCounter", 0);
                Log.i("serv", "onStartCommand: " + videoUrl);
                videoView.setVideoURI(Uri.parse(videoUrl));
            }
        } catch (Exception e) {
        }

        try {
            // Finishes a restore. If background audio failed before, the background-playback
            // setting is reloaded and the failure flag cleared. start_service1 is then set to 3 so
            // later commands take the normal path.
            if (start_service1 == 200) {
                if (backgroundAudioFailed != null) {
                    if (backgroundAudioFailed) {
                        backgroundPlayingPopup = settings.getbackgroundplayingPopup();
                        backgroundAudioFailed = false;
                    }
                }
                start_service1 = 3;
            } else if (mode.equals("popup")) {
                // The progress task is posted once per start. A second start command while one
                // chain is still running adds another chain.
                videoView.start();
                progressBar.setProgress(0);
                progressBar.setMax(100);
                updateProgressBar();
            } else {
                videoView.start();
                progressBar.setProgress(0);
                progressBar.setMax(100);
                updateProgressBar();
            }
        } catch (Exception e) {
        }

        // Track enumeration in onInfo uses TrackInfo, which needs API 16+. The listener is
        // attached only on 17+.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            videoView.setOnInfoListener(this);
        }
        // Replaces any earlier prepared listener, including the one set by the volume button, so
        // every prepare after a start command resizes the window again.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                // subtitles
                if (internalSubtitleEnabled) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        serv.this.attachTimedTextListener(player);
                    }
                }
                if (subtitleEnabled) {
                    if (previous_url_service1 != null) {
                        // For example, /sdcard/Movies/clip.mp4 looks for /sdcard/Movies/clip.srt.
                        // If that file is missing, the view is still given the player with a null
                        // source.
                        if ((StaaticVariable.isFileExist(subtitlePathFor(previous_url_service1)))) {
                            subtitleView.setVisibility(View.VISIBLE);
                            subtitleView.setPlayer(player);
                            subtitleView.setSubSource(subtitlePathFor(previous_url_service1), "application/x-subrip");
                        } else {
                            subtitleView.setText("");
                            subtitleView.setVisibility(View.GONE);
                            subtitleView.setPlayer(player);
                            subtitleView.setSubSource(null, "application/x-subrip");
                        }
                    }
                }
                // Fullscreen fits the video to the landscape screen, for example screenHeight 1080
                // with ratio 1.778 gives width 1920, which is kept if it is not over screenWidth.
                // Otherwise the width is clamped and the height derived from it. The windowed
                // popup uses a fixed dp width for portrait or landscape videos and derives its
                // height from the ratio.
                videoHeight = player.getVideoHeight();
                videoWidth = player.getVideoWidth();
                videoAspectRatio = (float) (videoWidth) / videoHeight;
                if (fullscreenMode) {
                    params.x = 0;
                    params.y = 0;
                    params.gravity = Gravity.CENTER;
                    params.height = screenHeight;
                    params.width = (int) (params.height * videoAspectRatio);
                    if (params.width > screenWidth) {
                        params.width = screenWidth;
                        params.height = (int) (params.width / videoAspectRatio);
                    }
                    videoView.setFixedVideoSize(params.width, params.height);
                    fullscreenButton.setBackgroundResource(R.drawable.screen_zoomout2);
                    wm.updateViewLayout(myView, params);
                } else if (videoHeight > videoWidth) {
                    params.width = dpToPx(StaaticVariable.Portrait_Width);
                    params.height = (int) (params.width / videoAspectRatio);
                    videoView.setFixedVideoSize(params.width, params.height);
                    wm.updateViewLayout(myView, params);
                } else {
                    params.width = dpToPx(StaaticVariable.Landscape_width);
                    params.height = (int) (params.width / videoAspectRatio);
                    videoView.setFixedVideoSize(params.width, params.height);
                    wm.updateViewLayout(myView, params);
                }
                // Shows the unmuted icon and volume on every prepare from this listener.
                // flag_volume itself is not changed here.
                popupButton.setBackgroundResource(R.drawable.volume_icon);
                player.setVolume(100, 100);
                bottomLayout.setVisibility(View.VISIBLE);
                upLayout.setVisibility(View.VISIBLE);
            }
        });
        // Shows the icon for the repeat state, which may just have come from the intent extra.
        setRepeatButton();
        return START_NOT_STICKY;
    }

    /**
     * Inflates the popup, looks up its views, wires all listeners and adds the view to the window
     * manager last. Called once, from onCreate.
     */
    public void inflateview() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        myView = inflater.inflate(R.layout.pop_xml, null);
        mScaleGestureDetector = new ScaleGestureDetector(this, new MyScaleGestureListener());
        videoView = myView.findViewById(R.id.videoView);
        progressBar = myView.findViewById(R.id.mplayer_seekbar);
        currentPosText = myView.findViewById(R.id.mplayer_curpos);
        maxPosText = myView.findViewById(R.id.mplayer_maxpos);
        repeatButton = myView.findViewById(R.id.suffle_btn);
        popupButton = myView.findViewById(R.id.popup_btn);
        playButton = myView.findViewById(R.id.play_btn);
        bottomLayout = myView.findViewById(R.id.bottom_layout);
        upLayout = myView.findViewById(R.id.up_layout);
        forwardButton = myView.findViewById(R.id.forword_btn);
        backwardButton = myView.findViewById(R.id.backword_btn);
        videoFrame = myView.findViewById(R.id.video_frame);
        fullscreenButton = myView.findViewById(R.id.fullscreenplayer);
        subtitleView = myView.findViewById(R.id.subs_box);
        subtitleTextView = myView.findViewById(R.id.SubtitleTextView);
        subtitleButton = myView.findViewById(R.id.subtitle_btn);
        progressBar.setOnSeekBarChangeListener(this);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        appButton = myView.findViewById(R.id.app);

        // Fills the time labels before any source is set, so they show whatever Utilities formats
        // for the view's initial values.
        long duration = videoView.getDuration();
        currentPosText.setText("" + utilities.milliSecondsToTimer(videoView.getCurrentPosition()));
        maxPosText.setText("" + utilities.milliSecondsToTimer(duration));

        // Hides the controls only when both bars are visible, so this timer can never make them
        // appear.
        hideControlsTask = new Runnable() {

            public void run() {
                if (upLayout.isShown() && bottomLayout.isShown()) {
                    togglevisibility();
                }
            }
        };

        // A restore takes its index and subtitle flags from the statics saved at minimize. A fresh
        // start reads them from settings and from the list activity's current position.
        if (start_service1 == 200) {
            currentSongIndex = savedSongIndex;
            subtitleEnabled = savedSubtitle;
            internalSubtitleEnabled = savedInternalSubtitle;
        } else {
            backgroundPlayingPopup = settings.getbackgroundplayingPopup();
            subtitleEnabled = settings.getSubtitle();
            currentSongIndex = LocalVideoListActivity.currentpos;
            internalSubtitleEnabled = settings.getInternalSubtitle();
        }
        if (subtitleEnabled) {
            subtitleView.setVisibility(View.VISIBLE);
        }

        // In fullscreen, a click shrinks back to the popup. Otherwise it opens the app, disables
        // and dims every control, and starts a thread that waits for the app to reach the
        // foreground before switching to fullscreen.
        fullscreenButton.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                if (fullscreenMode) {
                    minimizeMethod();
                } else {
                    // Every button, minimizeButton and crossButton included, is assigned before
                    // this can run, since it only runs on a click after inflateview has finished.
                    StaaticVariable.OpenApp(ConServ);

                    fullscreenButton.setClickable(false);
                    appButton.setClickable(false);
                    minimizeButton.setClickable(false);
                    backwardButton.setClickable(false);
                    forwardButton.setClickable(false);
                    playButton.setClickable(false);
                    repeatButton.setClickable(false);
                    popupButton.setClickable(false);
                    crossButton.setClickable(false);

                    fullscreenButton.setAlpha(0.5f);
                    appButton.setAlpha(0.5f);
                    minimizeButton.setAlpha(0.5f);
                    backwardButton.setAlpha(0.5f);
                    forwardButton.setAlpha(0.5f);
                    playButton.setAlpha(0.5f);
                    repeatButton.setAlpha(0.5f);
                    popupButton.setAlpha(0.5f);
                    crossButton.setAlpha(0.5f);

                    keepRunning = true;
                    // Polls every 100 ms. The thread cannot touch views, so the fullscreen layout
                    // is posted to the main looper. The loop ends after one post, or when
                    // minimizeMethod clears keepRunning.
                    backgroundThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (keepRunning) {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                if (!StaaticVariable.isAppIsInBackground(getApplicationContext())) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @SuppressLint("NewApi")
                                        public void run() {
                                            // Applies the same screen-fit calculation as
                                            // onPrepared, and also starts orientationEnforcer,
                                            // which minimizeMethod and the close buttons stop
                                            // again.
                                            fullscreenMode = true;
                                            orientationEnforcer.start();
                                            videoFrame.setBackgroundResource(R.color.popup_background_transparent);
                                            params.x = 0;
                                            params.y = 0;
                                            params.gravity = Gravity.CENTER;
                                            params.height = screenHeight;
                                            params.width = (int) (params.height * videoAspectRatio);
                                            if (params.width > screenWidth) {
                                                params.width = screenWidth;
                                                params.height = (int) (params.width / videoAspectRatio);
                                            }
                                            fullscreenButton.setBackgroundResource(R.drawable.screen_zoomout2);
                                            wm.updateViewLayout(myView, params);
                                            videoView.setFixedVideoSize(params.width, params.height);
                                            fullscreenButton.setClickable(true);
                                            appButton.setClickable(true);
                                            minimizeButton.setClickable(true);
                                            backwardButton.setClickable(true);
                                            forwardButton.setClickable(true);
                                            playButton.setClickable(true);
                                            repeatButton.setClickable(true);
                                            popupButton.setClickable(true);
                                            crossButton.setClickable(true);

                                            fullscreenButton.setAlpha(1f);
                                            appButton.setAlpha(1f);
                                            minimizeButton.setAlpha(1f);
                                            backwardButton.setAlpha(1f);
                                            forwardButton.setAlpha(1f);
                                            playButton.setAlpha(1f);
                                            repeatButton.setAlpha(1f);
                                            popupButton.setAlpha(1f);
                                            crossButton.setAlpha(1f);
                                        }
                                    });
                                    keepRunning = false;
                                    break;
                                }
                            }
                        }
                    });
                    backgroundThread.start();

                }
            }
        });

        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener. playbackState 2 is what the backward button checks.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                playbackState = 2;
                // A video last prepared at 1080 rows gets one reload from
                // LocalVideoListActivity.videoUrl. Any other error closes the popup and the
                // service.
                if (videoHeight == 1080) {
                    // Cleared until the next prepare, so a reload that fails too closes the popup.
                    videoHeight = 0;
                    try {
                        url1 = LocalVideoListActivity.videoUrl;

                        Uri video = Uri.parse(url1);
                        previous_url_service1 = url1;
                        videoView.setVideoURI(video);
                        progressBar.setProgress(0);
                        progressBar.setMax(100);
                        videoView.start();
                        updateProgressBar();
                    } catch (Exception e) {
                    }
                } else {
                    previous_url_service1 = null;
                    serv.this.stopSelf();
                    ConServ = null;

                    wm.removeView(myView);
                }
                return true;
            }
        });

        // Hides the controls and clears subtitles, then plays LocalVideoListActivity.videoUrl and
        // records index 0.
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomLayout.setVisibility(View.GONE);
                upLayout.setVisibility(View.GONE);
                if (subtitleView != null) {
                    subtitleView.setText("");
                    subtitleView.setVisibility(View.GONE);
                    subtitleView.setPlayer(null);
                }
                Toast.makeText(serv.this, "First Video of Folder", Toast.LENGTH_LONG)
                        .show();
                playVideobyItsPosition(0);
            }
        });

        // Hides the controls and clears subtitles. The index is decremented only after a playback
        // error has set playbackState to 2.
        backwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                bottomLayout.setVisibility(View.GONE);
                upLayout.setVisibility(View.GONE);

                if (subtitleView != null) {
                    subtitleView.setText("");
                    subtitleView.setVisibility(View.GONE);
                    subtitleView.setPlayer(null);
                }

                if (playbackState == 2) {
                    --currentSongIndex;
                }
            }
        });

        // Steps the repeat state from 0 to 1 to 2 and then stays at 2, and updates the icon for
        // it.
        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeRepeatCounter();
                setRepeatButton();
            }
        });

        subtitleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSubtitleTrackDialog();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer arg0) {
                // Repeat states 1 and 2 play the video again from its start; 0 leaves it stopped.
                if (repeatCounter == 1 || repeatCounter == 2) {
                    videoView.seekTo(0);
                    videoView.start();
                } else {
                    playButton.setBackgroundResource(R.drawable.play_1);
                }
            }
        });


        // App button opens the main activity if overlays are allowed
        appButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Before Android M, overlay permission is granted at install. From M on,
                // canDrawOverlays is checked and a dialog offers the settings screen if it is
                // missing. FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    intent = new Intent(serv.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("flag", inputConfig.get_Videocount_Type());
                    intent.putExtra("inputType", inputConfig.get_Input_Type());
                    intent.putExtra("fullscreenmode", "popumode");
                    startActivity(intent);
                } else {
                    if (Settings.canDrawOverlays(serv.this)) {
                        intent = new Intent(serv.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("flag", inputConfig.get_Videocount_Type());
                        intent.putExtra("inputType", inputConfig.get_Input_Type());
                        intent.putExtra("fullscreenmode", "popumode");
                        startActivity(intent);
                    } else {
                        showAlertDialog(serv.this, "Permission needed", getString(R.string.System_permission_dialog_message));
                    }
                }


            }
        });

        /*
         * Popup Button Click Event
         */
        popupButton.setOnClickListener(new View.OnClickListener()

        {
            // Mute is applied in onPrepared, which receives the MediaPlayer. The video is
            // therefore reloaded at its current position so that callback fires, with volumeToggle
            // telling it to flip the state.
            @Override
            public void onClick(View v) {

                volumeToggle = true;
                try {

                    // This local shadows the static pos, so the saved minimize position is not
                    // touched.
                    int pos = videoView.getCurrentPosition();
                    Uri video = Uri.parse(previous_url_service1);
                    if (subtitleView != null) {
                        subtitleView.setPlayer(null);
                    }
                    videoView.setVideoURI(video);
                    videoView.seekTo(pos);
                    playButton.setBackgroundResource(R.drawable.pause_1);
                    videoView.start();
                } catch (Exception e1) {
                }
                // This listener replaces the one from onStartCommand. Later prepares keep the
                // current window size and only apply subtitles and the mute state, until the next
                // start command installs that listener again.
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {

                        if (subtitleEnabled) {
                            if (previous_url_service1 != null) {
                                if ((StaaticVariable.isFileExist(subtitlePathFor(previous_url_service1)))) {
                                    subtitleView.setVisibility(View.VISIBLE);
                                    subtitleView.setPlayer(mp);
                                    subtitleView.setSubSource(subtitlePathFor(previous_url_service1), "application/x-subrip");
                                } else {
                                    subtitleView.setText("");
                                    subtitleView.setVisibility(View.GONE);
                                    subtitleView.setPlayer(mp);
                                    subtitleView.setSubSource(null, "application/x-subrip");
                                }
                            }
                        }

                        // A prepare caused by the button flips the state. Any other prepare
                        // applies flag_volume as it stands, so a mute survives a reload.
                        if (volumeToggle) {
                            volumeToggle = false;
                            if (flag_volume) {
                                popupButton.setBackgroundResource(R.drawable.volume_icon);
                                mp.setVolume(100, 100);
                                flag_volume = false;
                            } else {
                                mp.setVolume(0, 0);
                                popupButton.setBackgroundResource(R.drawable.mute_blue_60);
                                flag_volume = true;
                            }
                        } else {
                            if (flag_volume) {
                                mp.setVolume(0, 0);
                                popupButton.setBackgroundResource(R.drawable.mute_blue_60);
                            } else {
                                popupButton.setBackgroundResource(R.drawable.volume_icon);
                                mp.setVolume(100, 100);
                            }
                        }
                    }
                });
            }
        });

        /***
         * Play Button click event plays a video and changes button to pause
         * image, pauses a video and changes button to play image
         */
        playButton.setOnClickListener(new View.OnClickListener() {

            // The icon always shows the action the next click will take: play while paused, pause
            // while playing.
            @Override
            public void onClick(View arg0) {

                if (videoView.isPlaying()) {
                    playButton.setBackgroundResource(R.drawable.play_1);
                    videoView.pause();

                } else {
                    playButton.setBackgroundResource(R.drawable.pause_1);
                    videoView.start();
                }
            }
        });

        // These two are looked up only here. The fullscreen handler that uses them can only run on
        // a later click, by which time both are set.
        minimizeButton = myView.findViewById(R.id.minimize);
        crossButton = myView.findViewById(R.id.cross);

        // Minimizing saves the position, index and subtitle flags in statics and sets
        // start_service1 to 100 so a later restore can pick them up. The hide and update tasks
        // are removed first so they never run against a removed window.
        minimizeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                hideControlsHandler.removeCallbacks(hideControlsTask);
                mHandler.removeCallbacks(mUpdateTimeTask);

                try {
                    if (fullscreenMode) {
                        orientationEnforcer.stop();
                    }
                    // The position and flags are saved before the view is removed, while the video
                    // view can still report its position.
                    pos = videoView.getCurrentPosition();
                    start_service1 = 100;
                    savedSongIndex = currentSongIndex;
                    savedSubtitle = subtitleEnabled;
                    savedInternalSubtitle = internalSubtitleEnabled;
                    if (subtitleView != null) {
                        subtitleView.setPlayer(null);
                    }

                    // With background playback on, the window is removed and the same file
                    // continues as audio. Otherwise a notification lets the user reopen the popup,
                    // and the service stops.
                    if (backgroundPlayingPopup) {
                        wm.removeView(myView);
                        startAudioPlayback();
                    } else {
                        Toast.makeText(getApplicationContext(), "You can reopen the Popup From Notifications", Toast.LENGTH_LONG).show();
                        buildNotification(1);
                        wm.removeView(myView);
                        ConServ = null;
                        serv.this.stopSelf();
                    }
                } catch (Exception e) {
                }

            }
        });

        // Closes for good. previous_url_service1 is cleared, and popupClosed tells
        // LocalVideoListActivity the popup is gone, before the view is removed and the service
        // stops.
        crossButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                hideControlsHandler.removeCallbacks(hideControlsTask);
                try {
                    if (fullscreenMode) {
                        orientationEnforcer.stop();
                    }
                    if (subtitleView != null) {
                        subtitleView.setPlayer(null);
                    }
                    LocalVideoListActivity.popupClosed = true;
                    previous_url_service1 = null;
                    wm.removeView(myView);
                    ConServ = null;
                    serv.this.stopSelf();
                } catch (Exception e) {
                }
            }
        });

        /*
         * Moving Popup Window
         */
        LocalVideoListActivity.popupClosed = false;
        // Each event goes to the scale and tap detectors first. A drag moves the window by the raw
        // finger offset since ACTION_DOWN, clamped to ± half the screen.
        myView.setOnTouchListener(new View.OnTouchListener() {
            private WindowManager.LayoutParams layoutParams = params;
            private double touchStartRawX;
            private double touchStartRawY;
            private double initialX;
            private double initialY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mScaleGestureDetector.onTouchEvent(event);
                mGestureDetector.onTouchEvent(event);
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        initialX = layoutParams.x;
                        initialY = layoutParams.y;
                        touchStartRawX = event.getRawX();
                        touchStartRawY = event.getRawY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        layoutParams.x = (int) (initialX + (event.getRawX() - touchStartRawX));
                        layoutParams.y = (int) (initialY + (event.getRawY() - touchStartRawY));

                        // Fullscreen clamps y by screenHeight and x by screenWidth, while the
                        // popup uses the swapped pair. For example, with screenWidth 1920 the
                        // popup's y stays within ±960.
                        if (fullscreenMode) {
                            if (layoutParams.y > screenHeight / 2) {
                                layoutParams.y = screenHeight / 2;
                            }
                            if (layoutParams.y < -screenHeight / 2) {
                                layoutParams.y = -screenHeight / 2;
                            }
                            if (layoutParams.x > screenWidth / 2) {
                                layoutParams.x = screenWidth / 2;
                            }
                            if (layoutParams.x < -screenWidth / 2) {
                                layoutParams.x = -screenWidth / 2;
                            }

                        } else {
                            if (layoutParams.y > screenWidth / 2) {
                                layoutParams.y = screenWidth / 2;
                            }
                            if (layoutParams.y < -screenWidth / 2) {
                                layoutParams.y = -screenWidth / 2;
                            }
                            if (layoutParams.x > screenHeight / 2) {
                                layoutParams.x = screenHeight / 2;
                            }
                            if (layoutParams.x < -screenHeight / 2) {
                                layoutParams.x = -screenHeight / 2;
                            }
                        }

                        wm.updateViewLayout(myView, layoutParams);
                        break;
                }
                return false;
            }
        });

        // The same params object used for all later updateViewLayout calls is registered here.
        try {
            // The view is added only after every listener is wired. If addView fails, the service
            // stops rather than run without a visible window.
            wm.addView(myView, params);
        } catch (WindowManager.BadTokenException e1) {
            ConServ = null;
            serv.this.stopSelf();
        }
    }

    /**
     * "Cancel" is wired as the positive button and "Open Settings" as the negative one. The dialog
     * cannot be dismissed with back or an outside tap, so one of the two buttons must be used.
     */
    public void showAlertDialog(Context context, String title, CharSequence message) {

        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.MyAlertDialogStyle));

        if (title != null) {
            alertDialog.setTitle(title);
        }
        alertDialog.setMessage(message);

        alertDialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.setNegativeButton("Open Settings",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        requestManageOverlayPermission();
                    }
                });

        // Showing Alert Message
        alertDialog.setCancelable(false);
        alertDialog.show();
    }



    /**
     * Opens the overlay-permission screen for this package. FLAG_ACTIVITY_NEW_TASK is needed
     * because a service has no activity task.
     */
    public void requestManageOverlayPermission() {
        Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(settingsIntent);
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Each call starts another self-reposting chain, so callers that may already have one running
     * remove it first, as onStopTrackingTouch does.
     */
    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Posts an ongoing notification whose tap opens StartService through a PendingIntent. The
     * notificationId argument is not used; notificationRequestCode is the id.
     * previous_url_service1 must be non-null, or new File throws.
     */
    @SuppressLint("NewApi")
    protected Notification buildNotification(int notificationId) {
        currentNotification = new NotificationCompat.Builder(this)
                .setContentTitle("Video Popup Player")
                .setContentText(new File(serv.previous_url_service1).getName())
                .setTicker("Notification!")
                .setWhen(System.currentTimeMillis())
                .setContentIntent(PendingIntent.getActivity(this, notificationRequestCode, new Intent(this, StartService.class), PendingIntent.FLAG_UPDATE_CURRENT))
                .setOngoing(true)
                .setAutoCancel(false)
                .setSmallIcon(R.drawable.notification)
                .build();
        currentNotification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(notificationRequestCode, currentNotification);
        return currentNotification;
    }

    /**
     * Builds the same notification with request code 5 and makes the service foreground under
     * notificationId, which replaces the id-400 notification from onCreate.
     */
    @SuppressLint("NewApi")
    protected Notification startForegroundNotification(int notificationId) {
        Intent notificationIntent = new Intent(this, StartService.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        currentNotification = new NotificationCompat.Builder(this)
                .setContentTitle("Video Popup Player")
                .setContentText(new File(serv.previous_url_service1).getName())
                .setTicker("Notification!")
                .setWhen(System.currentTimeMillis())
                .setContentIntent(PendingIntent.getActivity(this, 5, notificationIntent, 0))
                .setOngoing(true)
                .setAutoCancel(false)
                .setSmallIcon(R.drawable.notification)
                .build();
        startForeground(notificationId, currentNotification);
        return currentNotification;
    }

    /**
     * 0 goes to 1 and 1 goes to 2. Once at 2, the value stays there.
     */
    private void changeRepeatCounter() {
        if (repeatCounter == 0) {
            repeatCounter = 1;
        } else if (repeatCounter == 1) {
            repeatCounter = 2;
        }
        Log.e("DefaultServ", "repeatCounter==" + repeatCounter);
    }

    /**
     * Only states 0 and 1 change the icon, so at 2 the state-1 icon remains.
     */
    private void setRepeatButton() {
        if (repeatCounter == 0) {
            repeatButton.setBackgroundResource(R.drawable.popup_pause_one);
        } else if (repeatCounter == 1) {
            repeatButton.setBackgroundResource(R.drawable.popup_reapeat_one);
        }
    }

    /**
     * When user starts moving the progress handler
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    /**
     * When user stops moving the progress handler
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Progress 0..100 is turned into milliseconds of the total duration, the video seeks
        // there, and a single update chain is restarted.
        mHandler.removeCallbacks(mUpdateTimeTask);
        int totalDuration = videoView.getDuration();
        int currentPosition = utilities.progressToTimer(seekBar.getProgress(), totalDuration);

        // forward or backward to certain seconds
        videoView.seekTo(currentPosition);

        // update timer progress again
        updateProgressBar();
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel. For example, 300 dp at density
     * 2.0 gives 600.5, which becomes 600.
     */
    public int dpToPx(int value) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (value * scale + 0.5f);
    }

    /**
     * Required by the interface. Seeking happens only when the touch ends, in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
    }

    /**
     * If both bars are showing, both are hidden. Any other case, including only one bar showing,
     * shows both.
     */
    public void togglevisibility() {
        if (upLayout.isShown() && bottomLayout.isShown()) {
            upLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            upLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            upLayout.invalidate();
            bottomLayout.invalidate();
        }
    }


    HomeWatcher homeWatcher;

    /**
     * A home press shrinks fullscreen back to the popup, or cancels a pending switch, unless the
     * popup is already minimized (state 100).
     */
    private void startHomeWatcher() {
        homeWatcher = new HomeWatcher(this);
        homeWatcher.setOnHomePressedListener(new OnHomePressedListener() {

            @Override
            public void onHomePressed() {
				/* Process home key , disregard other keys */

                if (start_service1 != 100)
                    minimizeMethod();

            }

            @Override
            public void onHomeLongPressed() {
            }
        });
        homeWatcher.startWatch();
    }

    /**
     * In fullscreen this returns to the popup size, chosen by the video's orientation, and centers
     * it. IllegalArgumentException is ignored in case the view is no longer attached. Outside
     * fullscreen it undoes the fullscreen button's waiting state: controls are re-enabled and the
     * polling thread is stopped.
     */
    @SuppressLint("NewApi")
    public void minimizeMethod() {
        if (fullscreenMode) {
            fullscreenMode = false;
            orientationEnforcer.stop();
            videoFrame.setBackgroundResource(R.color.popup_background_transparent);
            fullscreenButton.setBackgroundResource(R.drawable.screen_zoomin_popup);
            if (videoHeight > videoWidth) {
                params.x = 0;
                params.y = 0;
                params.gravity = Gravity.CENTER;
                params.width = dpToPx(StaaticVariable.Portrait_Width);
                params.height = (int) (params.width / videoAspectRatio);
                videoView.setFixedVideoSize(params.width, params.height);
                try {
                    wm.updateViewLayout(myView, params);
                } catch (IllegalArgumentException e) {
                }

            } else {
                params.x = 0;
                params.y = 0;
                params.gravity = Gravity.CENTER;
                params.width = dpToPx(StaaticVariable.Landscape_width);
                params.height = (int) (params.width / videoAspectRatio);
                videoView.setFixedVideoSize(params.width, params.height);
                try {
                    wm.updateViewLayout(myView, params);
                } catch (IllegalArgumentException e) {
                }
            }
        } else {

            fullscreenButton.setClickable(true);
            appButton.setClickable(true);
            minimizeButton.setClickable(true);
            backwardButton.setClickable(true);
            forwardButton.setClickable(true);
            playButton.setClickable(true);
            repeatButton.setClickable(true);
            popupButton.setClickable(true);
            crossButton.setClickable(true);

            fullscreenButton.setAlpha(1f);
            appButton.setAlpha(1f);
            minimizeButton.setAlpha(1f);
            backwardButton.setAlpha(1f);
            forwardButton.setAlpha(1f);
            playButton.setAlpha(1f);
            repeatButton.setAlpha(1f);
            popupButton.setAlpha(1f);
            crossButton.setAlpha(1f);

            if (backgroundThread != null && backgroundThread.isAlive()) {
                keepRunning = false;
            }
        }
    }

    /**
     * Audio is prepared synchronously. Preparation exceptions are only logged and skip the seek
     * and start, and isPlaying() afterwards decides whether background audio worked.
     */
    protected void startAudioPlayback() {
        // A new player is created on every minimize. The restore path in onStartCommand stops and
        // releases it.
        audioPlayer = new MediaPlayer();
        try {
            audioPlayer.setDataSource(previous_url_service1);
            audioPlayer.prepare();
            audioPlayer.seekTo(pos);
            audioPlayer.start();
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (SecurityException e1) {
            e1.printStackTrace();
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // isPlaying is the success test, because every preparation error above was only logged.
        if (audioPlayer.isPlaying()) {
            try {
                if (flag_volume) {
                    audioPlayer.setVolume(0, 0);
                }
                // If the video was paused at minimize, the audio is paused too, so the paused
                // state carries over.
                if (!videoView.isPlaying()) {
                    audioPlayer.pause();
                }
            } catch (Exception e) {
            }
            startForegroundNotification(11);
            Toast.makeText(getApplicationContext(), "You can reopen the Popup From Notifications", Toast.LENGTH_LONG).show();
            audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer arg0) {
                }
            });
        } else {
            // The failure flag makes the next restore reload backgroundPlayingPopup from settings.
            // The notification still lets the user reopen the popup.
            backgroundAudioFailed = true;
            buildNotification(1);
            Toast.makeText(getApplicationContext(), "Audio Format Not Supported in background for this video.", Toast.LENGTH_LONG).show();
            ConServ = null;
            serv.this.stopSelf();
        }

    }

    //subtitles
    protected String subtitlePathFor(String url1) {
        // Replaces everything from the last dot with .srt. A URL without a dot gives lastIndexOf
        // -1, and substring then throws.
        int dotIndex = url1.lastIndexOf(".");
        String basePath = url1.substring(0, dotIndex);
        return basePath + ".srt";
    }


    /**
     * A single confirmed tap toggles the controls and restarts the 20-second auto-hide timer.
     */
    private class MySimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener

    {

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return super.onDoubleTapEvent(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent ev) {
            hideControlsHandler.removeCallbacks(hideControlsTask);
            hideControlsHandler.postDelayed(hideControlsTask, 20000);
            togglevisibility();
            return true;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.i("serv", "onLowMemory: ");
    }

    /**
     * On each scale step, the size captured at scale begin is multiplied by the scale factor,
     * truncated to int, and applied only while the width is above the base popup width and the
     * height below screenWidth. For example, width 600 with factor 1.1 becomes 660.
     */
    private class MyScaleGestureListener implements
            ScaleGestureDetector.OnScaleGestureListener {
        private int mW;
        private int mH;

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            /** Capture new width and height */
            mW *= detector.getScaleFactor();
            mH *= detector.getScaleFactor();
            bottomLayout.setVisibility(View.GONE);
            upLayout.setVisibility(View.GONE);
            if (videoHeight > videoWidth) {
                if (mW > dpToPx(StaaticVariable.Portrait_Width) && mH < screenWidth) {
                    params.width = mW;
                    params.height = mH;
                    videoView.setFixedVideoSize(params.width, params.height);
                    videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(params.width, params.height));
                    videoFrame.requestLayout();
                    videoFrame.invalidate();
                    wm.updateViewLayout(myView, params);
                }
            } else {
                if (mW > dpToPx(StaaticVariable.Landscape_width) && mH < screenWidth) {
                    params.width = mW;
                    params.height = mH;
                    videoView.setFixedVideoSize(params.width, params.height);
                    videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(params.width, params.height));
                    videoFrame.requestLayout();
                    videoFrame.invalidate();
                    wm.updateViewLayout(myView, params);
                }
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {

            videoFrame.setBackgroundResource(R.color.popup_background_transparent);
            bottomLayout.setVisibility(View.GONE);
            upLayout.setVisibility(View.GONE);
            mW = videoView.getWidth();
            mH = videoView.getHeight();
            return true;
        }
    }

    /**
     * Runs on every info event while internal subtitles are enabled, and rebuilds the track list
     * each time. Index 0 is "Disable". Each timed-text track i goes to list position i - (base -
     * 1), where base counts the audio and video tracks seen so far. The first text track found is
     * selected.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (internalSubtitleEnabled) {
            trackPlayer = mp;
            MediaPlayer.TrackInfo[] trackInfo = mp.getTrackInfo();

            if (!subtitleTrackNames.isEmpty()) {
                subtitleTrackNames.clear();
            }

            selectedSubtitleTrack = 0;
            subtitleTrackNames.add(0, "Disable");
            subtitleTrackBase = 0;
            boolean captionEnabled = true;
            // Trace for tracks [video, audio, text, text]: base is 1 after index 0 and 2 after
            // index 1. Text track 2 goes to position 1 as "Track 1" and is selected. Text track 3
            // goes to position 2.
            for (int i = 0; i < trackInfo.length; i++) {
                if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    subtitleTrackBase++;
                }
                if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_UNKNOWN) {
                } else if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                    subtitleTrackNames.add(i - (subtitleTrackBase - 1), "Track " + (i - (subtitleTrackBase - 1)) + " - " + "[" + trackInfo[i].getLanguage() + "]");
                    if (captionEnabled) {
                        mp.selectTrack(i);
                        selectedSubtitleTrack = i;
                        captionEnabled = false;
                    }
                } else {
                }
                if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
                    subtitleTrackBase++;
                }
            }
            // The subtitle button is shown only when a text track was selected.
            if (selectedSubtitleTrack != 0) {
                subtitleTextView.setVisibility(View.VISIBLE);
                subtitleButton.setVisibility(View.VISIBLE);
            } else {
                subtitleTextView.setVisibility(View.GONE);
                subtitleButton.setVisibility(View.GONE);
            }
        }
        return true;
    }

    /**
     * subtitleTrackBase and selectedSubtitleTrack map between dialog positions and player track
     * indexes, as set up in onInfo.
     */
    protected boolean internalSubtitleShown = false;
    int subtitleTrackBase = 0;
    ArrayList<String> subtitleTrackNames = new ArrayList<String>();
    int selectedSubtitleTrack = 0;


    /**
     * Copies each timed-text cue into subtitleTextView. A null cue is ignored, and a cue with no
     * text clears the view.
     */
    @SuppressLint("NewApi")
    protected void attachTimedTextListener(MediaPlayer mp) {
        mp.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
            @Override
            public void onTimedText(MediaPlayer player, TimedText data) {
                if (data == null) {
                    return;
                }
                if (data.getText() != null) {
                    subtitleTextView.setText(data.getText());
                } else {
                    subtitleTextView.setText("");
                }

            }
        });
    }

    /**
     * The checked item is the selected track minus (base - 1), and a pick maps back with base - 1
     * + item. With base 2, item 2 selects track 3. Item 0 only hides the text view. The
     * TYPE_SYSTEM_ALERT window type is set because the dialog is shown from a service, not an
     * activity.
     */
    @SuppressLint("InlinedApi")
    protected void showSubtitleTrackDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(this, R.style.AlertDialogCustom));

        builder.setTitle("Subtitle track");
        String[] trackNames = new String[subtitleTrackNames.size()];
        subtitleTrackNames.toArray(trackNames);
        builder.setSingleChoiceItems(trackNames, selectedSubtitleTrack
                        - (subtitleTrackBase - 1),
                new DialogInterface.OnClickListener() {

                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        selectedSubtitleTrack = subtitleTrackBase - 1 + item;
                        if (item == 0) {
                            subtitleTextView.setVisibility(View.GONE);
                        } else {
                            subtitleTextView.setVisibility(View.VISIBLE);
                            trackPlayer.selectTrack(subtitleTrackBase - 1 + item);
                        }
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    /*
     * Playing Video by its position
     */
    private void playVideobyItsPosition(int index) {
        // The index is only recorded. The URL always comes from LocalVideoListActivity.videoUrl.
        try {
            this.url1 = LocalVideoListActivity.videoUrl;


            currentSongIndex = index;
            previous_url_service1 = this.url1;
            Uri video = Uri.parse(this.url1);
            videoView.setVideoURI(video);
            progressBar.setProgress(0);
            progressBar.setMax(100);
            videoView.start();
            updateProgressBar();
            playButton.setBackgroundResource(R.drawable.pause_1);
        } catch (Exception e) {
        }
    }

    /**
     * Reuses audioPlayer through reset, so audioPlayer must already exist, as created by
     * startAudioPlayback. Success is judged by isPlaying, as in startAudioPlayback.
     */
    private void playAudiobyItsPosition(int index) {
        this.url1 = LocalVideoListActivity.videoUrl;


        currentSongIndex = index;
        previous_url_service1 = this.url1;
        try {
            audioPlayer.reset();
            audioPlayer.setDataSource(previous_url_service1);
            audioPlayer.prepare();
            audioPlayer.start();
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (SecurityException e1) {
            e1.printStackTrace();
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        if (audioPlayer.isPlaying()) {
            try {
                if (flag_volume) {
                    audioPlayer.setVolume(0, 0);
                }
            } catch (Exception e) {
            }
            startForegroundNotification(11);
        } else {
            backgroundAudioFailed = true;
            buildNotification(1);
            Toast.makeText(getApplicationContext(), "Audio Format Not Supported in background for this video.", Toast.LENGTH_LONG).show();
            ConServ = null;
            serv.this.stopSelf();
        }
    }

    /**
     * Compares class names against every running service the ActivityManager reports, with no
     * limit on how many are listed.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass, Context ctx) {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}

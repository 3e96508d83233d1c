/*
 * Full-screen viewer that pages through a numbered series of remote JPEGs and loads each one into
 * the photo view with Glide. Each URL is the prefix from the intent, then the position, then
 * ").jpg". The series size is picked from substrings of the prefix and bounds the position, which
 * wraps from the last image to 1 and back. The download, set-as-wallpaper and share buttons all
 * start the same background download into a new timestamped file. pendingAction records which
 * follow-up onDownloaded runs once the file is written, and after a download the download button
 * gives way to a delete button for that file.
 */
package photography.video.tool.hdvideoplayer.mxplayerfolderdata.dpstatus.Ideas;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

import photography.video.tool.hdvideoplayer.R;
import photography.video.tool.hdvideoplayer.mxplayerfolderdata.dpstatus.ZoomIN.ImageMatrixTouchHandler;

/**
 * Extends LocalActivity for its alert manager and getActivity(). It is the click listener for the
 * bottom buttons, the action-bar download icon and the two arrows.
 */
public class IdeaWall extends LocalActivity implements View.OnClickListener {
    ImageView fullPhoto;
    ImageView setWallpaperImage, downloadImage, shareImage, previousImage, nextImage;
    /**
     * Name picked by the latest SaveImage call; it is passed to the share dialog.
     */
    String fileName;
    ProgressBar progressBar;
    FrameLayout wallpaperFrame, downloadFrame, deleteFrame;
    /**
     * Target written by the download task. SaveImage sets it just before the task starts, and the
     * task deletes it when copying fails.
     */
    File outputFile;
    String dirPath;
    /**
     * Path of the latest save target, null until the first save; the delete button and the
     * follow-up actions work on it.
     */
    String filePath;
    /**
     * Everything before the position number in each image URL, read from the imgurl_name extra.
     */
    String imageUrlPrefix;
    String currentUrl;
    ImageView downloadIcon;
    int unusedFlag = 0;
    /**
     * Follow-up after a download: 0 none, 1 set as wallpaper, 2 share. onDownloaded resets it to 0
     * before acting.
     */
    int pendingAction = 0;
    private LinearLayout llroot, llBottom;
    /**
     * 1-based index of the shown image; Checkposition pulls it back into 1..categorySize when it
     * steps outside.
     */
    int imagePosition = 0;
    /**
     * Number of images in the series; 90 stays when no substring test in onCreate matches.
     */
    int categorySize = 90;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idea_wall);

        LinearLayout llBack = findViewById(R.id.llBack);
        llBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                // Slides the screen out to the right as it closes.
                overridePendingTransition(R.anim.push_right_in_ac, R.anim.push_right_out_ac);
            }
        });
        llroot = findViewById(R.id.llroot);
        llBottom = findViewById(R.id.llBottom);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing position defaults to 0, which Checkposition then wraps to the last image.
            imagePosition = extras.getInt("imgposition", 0);
            imageUrlPrefix = extras.getString("imgurl_name");
        }

        // The first substring found sets the image count, so the order of these tests decides the
        // result when a prefix holds more than one. The imgurl_name extra is required: without it
        // imageUrlPrefix is null and contains throws.
        if (imageUrlPrefix.contains("English")) {
            categorySize = 144;

        } else if (imageUrlPrefix.contains("Hindi")) {
            categorySize = 60;
        } else if (imageUrlPrefix.contains("hug")) {
            categorySize = 144;
        } else if (imageUrlPrefix.contains("love")) {
            categorySize = 90;
        } else if (imageUrlPrefix.contains("whatsup")) {
            categorySize = 606;
        } else if (imageUrlPrefix.contains("gujrati_romance")) {
            categorySize = 180;
        } else if (imageUrlPrefix.contains("importent_things")) {
            categorySize = 300;
        }


        fullPhoto = findViewById(R.id.imgFullPhoto);
        // Pinch and drag on the photo go to the matrix touch handler.
        fullPhoto.setOnTouchListener(new ImageMatrixTouchHandler(IdeaWall.this));
        setWallpaperImage = findViewById(R.id.imgSetAsWallpaper);
        downloadImage = findViewById(R.id.imgDownload);
        shareImage = findViewById(R.id.imgShare);
        previousImage = findViewById(R.id.img_previous);
        nextImage = findViewById(R.id.img_next);
        downloadIcon = findViewById(R.id.action_bar_icon_downloand);
        downloadIcon.setOnClickListener(this);

        wallpaperFrame = findViewById(R.id.frmSetAsWallpaper);
        downloadFrame = findViewById(R.id.frmDownload);
        deleteFrame = findViewById(R.id.frmdelete);
        deleteFrame.setOnClickListener(this);
        // Delete stays hidden until a download succeeds.
        deleteFrame.setVisibility(View.GONE);

        nextImage.setOnClickListener(this);
        previousImage.setOnClickListener(this);
        wallpaperFrame.setOnClickListener(this);
        downloadFrame.setOnClickListener(this);
        progressBar = findViewById(R.id.progress00);


        // Runs after categorySize is set, so wrapping uses this series' count. For example, with
        // 60 images a position of 61 becomes 1 and a position of 0 becomes 60.
        Checkposition(imagePosition);
        currentUrl = imageUrlPrefix + imagePosition + ").jpg";
        if (Utils.isInternetConnected(getActivity())) {
            currentUrl = imageUrlPrefix + imagePosition + ").jpg";
            SetImage(currentUrl);
        } else {
            alert.showNointernetSettingDialog(IdeaWall.this,
                    getString(R.string.connection_title),
                    getString(R.string.connection_not_available));
        }
        // No file has been saved yet, so the delete button does nothing until a download sets
        // filePath.
        filePath = null;
    }

    /**
     * Wraps only positions one step outside the range: below 1 goes to categorySize and above it
     * goes to 1, while values in range are left alone. It writes the field, not the parameter, so
     * callers rebuild the URL from imagePosition afterwards.
     */
    private void Checkposition(int imagePosition) {
        if (imagePosition < 1) {
            this.imagePosition = categorySize;
        } else if (imagePosition > categorySize) {
            this.imagePosition = 1;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Drops Glide's in-memory cache of the viewed images on leaving.
        Glide.get(getApplicationContext()).clearMemory();

        finish();
    }

    /**
     * Shows the spinner, then lets Glide fetch url into fullPhoto. Both listener callbacks hide
     * the spinner and return false, so Glide still handles the result itself.
     */
    private void SetImage(String url) {
        // This spinner is separate from progressBar, which tracks downloads.
        final ProgressBar imageSpinner = findViewById(R.id.progress);
        imageSpinner.setVisibility(View.VISIBLE);

        Glide.with(getApplicationContext()).load(url)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        imageSpinner.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        imageSpinner.setVisibility(View.GONE);
                        return false;
                    }
                }).into(fullPhoto);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.frmDownload:
                if (Utils.isInternetConnected(getActivity())) {
                    currentUrl = imageUrlPrefix + imagePosition + ").jpg";
                    SaveImage(currentUrl);
                    // Setting the flag after execute still works: onPostExecute runs on the main
                    // thread only after this click handler returns, so the flag is in place when
                    // the result arrives. Here 0 means save only.
                    pendingAction = 0;
                } else {
                    alert.showNointernetSettingDialog(IdeaWall.this,
                            getString(R.string.connection_title),
                            getString(R.string.connection_not_available));
                }
                break;

            case R.id.action_bar_icon_downloand:
                if (Utils.isInternetConnected(getActivity())) {
                    currentUrl = imageUrlPrefix + imagePosition + ").jpg";
                    SaveImage(currentUrl);
                    // 2 makes onDownloaded open the share dialog for the saved file.
                    pendingAction = 2;

                } else {
                    alert.showNointernetSettingDialog(IdeaWall.this,
                            getString(R.string.connection_title),
                            getString(R.string.connection_not_available));
                }
                break;
            case R.id.frmSetAsWallpaper:
                if (Utils.isInternetConnected(getActivity())) {
                    currentUrl = imageUrlPrefix + imagePosition + ").jpg";
                    SaveImage(currentUrl);
                    // 1 makes onDownloaded offer the saved file as wallpaper.
                    pendingAction = 1;
                } else {
                    alert.showNointernetSettingDialog(IdeaWall.this,
                            getString(R.string.connection_title),
                            getString(R.string.connection_not_available));
                }
                break;

            case R.id.frmdelete:
                // Null until the first save, so a tap before any download does nothing.
                if (filePath != null) {

                    File file = new File(filePath);
                    file.delete();
                    // Swaps back so the same image can be downloaded again.
                    downloadFrame.setVisibility(View.VISIBLE);
                    deleteFrame.setVisibility(View.GONE);
                    alert.showAlertToast(getActivity(), getString(R.string.Deleted_successfully));
                }
                break;

            case R.id.img_next:
                // A new image has no saved file yet, so the download button comes back.
                downloadFrame.setVisibility(View.VISIBLE);
                deleteFrame.setVisibility(View.GONE);
                imagePosition++;
                // For example, with 144 images, next from 144 gives 145, which wraps to 1.
                Checkposition(imagePosition);
                currentUrl = imageUrlPrefix + imagePosition + ").jpg";
                SetImage(currentUrl);
                break;

            case R.id.img_previous:
                downloadFrame.setVisibility(View.VISIBLE);
                deleteFrame.setVisibility(View.GONE);
                imagePosition--;
                // Going back from 1 gives 0, which wraps to categorySize.
                Checkposition(imagePosition);
                currentUrl = imageUrlPrefix + imagePosition + ").jpg";
                SetImage(currentUrl);
                break;

            default:
                break;
        }
    }

    /**
     * Chooses a new target file and starts the download. The task reads outputFile, and
     * onDownloaded later reads filePath and fileName, so all three must be set before execute.
     */
    private void SaveImage(String url) {
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        dirPath = Utils.CreateDir(getActivity(), true);

        // Fixed prefix, second-resolution timestamp, "_0" and the position; position 12 ends in
        // "_012.jpg". The timestamp keeps repeat saves of one image apart unless two start in the
        // same second.
        fileName = "fashionhub_" + timeStamp + "_0" + imagePosition + ".jpg";
        outputFile = new File(dirPath + "/" + fileName);
        filePath = dirPath + "/" + fileName;
        new DownloadFileFromURL().execute(url);
    }

    /**
     * Does nothing when the path is not an existing regular file. Otherwise the media scanner
     * indexes the file and returns a content Uri, which goes to a chooser of apps that accept
     * attached image data.
     */
    public void setAsWallPaper(String selectedImagePath) {

        try {
            File file = new File(selectedImagePath);
            if (file.isFile()) {
                MediaScannerConnection.scanFile(getActivity(), new String[]{selectedImagePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, final Uri uri) {
                        try {

                            // The scan callback arrives off the main thread, so the intent is
                            // started on the UI thread.
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {

                                    try {
                                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                        intent.setDataAndType(uri, "image/*");
                                        intent.putExtra("mimeType", "image/*");
                                        // If the chooser cannot start, the catch below falls back
                                        // to a plain view intent for the same Uri.
                                        startActivity(Intent.createChooser(intent, "Set as:"));
                                    } catch (Exception e) {
                                        System.out.println("" + e.toString());
                                        try {

                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            intent.setDataAndType(uri, "image/*");
                                            startActivity(intent);
                                        } catch (Exception e3) {
                                            System.out.println("" + e.toString());
                                        }

                                    }
                                }
                            });

                        } catch (Exception e) {
                            System.out.println("" + e.toString());
                            alert.showAlertToast(getActivity(), getString(R.string.Fail_to_load_image));
                        }
                    }
                });
            }
        } catch (Exception e) {
            System.out.println("" + e.toString());
            alert.showAlertToast(getActivity(), getString(R.string.Fail_to_load_image));
        }

    }


    /**
     * Copies one URL to outputFile on a background thread while progressBar shows. It then hands
     * the URL, or null on failure, to onDownloaded on the main thread.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Returns the URL once the file is written, or null after a caught error.
         */
        protected String doInBackground(String... f_url) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(f_url[0]);
                // This connection serves only to read the content length; the bytes come from a
                // second stream opened on the same URL.
                URLConnection connection = url.openConnection();
                connection.connect();
                int lengthOfFile = connection.getContentLength();
                input = new BufferedInputStream(url.openStream(), 8192);
                output = new FileOutputStream(outputFile);
                byte data[] = new byte[1024];
                long total = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Percent so far: 2048 of 4096 bytes gives 50. A reported length of 0 makes
                    // this long division throw, which ends in the catch with null.
                    publishProgress("" + (int) ((total * 100) / lengthOfFile));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                return f_url[0];
            } catch (Exception e) {
                Log.e("Error: ", "" + e.getMessage());
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (Exception e2) {
                }
                // Removes the partial file so a failed download leaves nothing behind.
                outputFile.delete();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }

        @Override
        protected void onPostExecute(String file_url) {
            onDownloaded(file_url);

        }

        /**
         * Hides the bar and reports failure or success. On success it shows the delete button and
         * runs the pending follow-up on filePath. Each branch resets pendingAction to 0 first, so
         * at most one follow-up runs per download.
         */
        protected void onDownloaded(String link) {
            progressBar.setVisibility(View.GONE);
            if (link == null) {
                alert.showAlertToast(IdeaWall.this, getString(R.string.Fail_to_load_image));
                return;
            }
            alert.showAlertToast(IdeaWall.this, getString(R.string.Downloaded_successfully));
            downloadFrame.setVisibility(View.GONE);
            deleteFrame.setVisibility(View.VISIBLE);
            if (filePath != null) {
                if (pendingAction == 1) {
                    pendingAction = 0;
                    setAsWallPaper(filePath);
                }
                if (pendingAction == 2) {
                    pendingAction = 0;
                    ChangeConstants.shareImageDialog(getActivity(), filePath, fileName);
                }
            }
        }
    }


}

/*
 * Shows a category's remote images six at a time and opens a tapped image in IdeaWall. The
 * category name comes from the "url_path" extra. onCreate sets the category's highest image
 * number, turns the name into a URL prefix, binds the views and loads images 1..6 through
 * SetImages when a connection is reported. onClick shifts a window of six consecutive image
 * numbers forward or back by step, wrapping at either end, and reloads all six cells with Glide.
 * The six imagePosition fields are the shared state: onClick changes them, passes them to
 * SetImages and hands one of them to IdeaWall when a cell is tapped.
 */
package photography.video.tool.hdvideoplayer.mxplayerfolderdata.dpstatus.Ideas;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import photography.video.tool.hdvideoplayer.R;

/**
 * The six slots are parallel sets of a frame, an image view, a progress bar and a position field
 * with the same number, so frameImage0N and image0N always show imagePositionN.
 */
public class ideaGrid extends LocalActivity implements View.OnClickListener {

    FrameLayout frameImage01;
    FrameLayout frameImage02;
    FrameLayout frameImage03;
    FrameLayout frameImage04;
    FrameLayout frameImage05;
    FrameLayout frameImage06;

    ImageView image01;
    ImageView image02;
    ImageView image03;
    ImageView image04;
    ImageView image05;
    ImageView image06;

    /**
     * progressBar00 sits outside the six slots: onCreate hides it at the end and SetImages never
     * touches it, while progressBar01..06 each track the load of their own slot.
     */
    ProgressBar progressBar00;
    ProgressBar progressBar01;
    ProgressBar progressBar02;
    ProgressBar progressBar03;
    ProgressBar progressBar04;
    ProgressBar progressBar05;
    ProgressBar progressBar06;

    // Category name from the intent, then the URL prefix of its images
    String baseUrl;
    int initialOffset = 0;
    int initialStep = 1;

    /**
     * Highest image number of the category, where the last page ends. It stays 90 when the name
     * matches none of the branches in onCreate. Every listed value is a multiple of step, so pages
     * starting at 1 end exactly on it.
     */
    int maxPosition=90;
    /**
     * Page size and the distance next and previous move the window, equal to the number of slots.
     */
    int step = 6;

    FrameLayout nextFrame;
    FrameLayout previousFrame;

    /**
     * 1-based image numbers now shown. Every path that assigns them leaves six consecutive values,
     * lowest in imagePosition1.
     */
    int imagePosition1;
    int imagePosition2;
    int imagePosition3;
    int imagePosition4;
    int imagePosition5;
    int imagePosition6;

    private LinearLayout llroot;
    private TextView imgNoMedia;

    /**
     * finish() only schedules the close, so when the extra is missing the rest of this method
     * still binds views and may start loads.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.idea_grid);

        // overridePendingTransition is called after finish() so the push-right animation replaces
        // the default exit transition.
        LinearLayout llBack = findViewById(R.id.llBack);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in_ac,R.anim.push_right_out_ac);
            }
        });
        llroot = findViewById(R.id.llroot);


        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("url_path")) {
                baseUrl = getIntent().getExtras().getString("url_path");
                // Names are matched exactly and case-sensitively; for example "whatsup" allows
                // numbers up to 606, which is 101 pages of six.
                if (baseUrl.equals("English")) {
                    maxPosition=144;
                } else if (baseUrl.equals("Hindi")) {
                    maxPosition = 60;
                } else if (baseUrl.equals("hug")) {
                    maxPosition = 144;
                } else if (baseUrl.equals("love")) {
                    maxPosition = 90;
                } else if (baseUrl.equals("whatsup")) {
                    maxPosition = 606;
                } else if (baseUrl.equals("gujrati_romance")) {
                    maxPosition = 180;
                } else if (baseUrl.equals("importent_things")) {
                    maxPosition = 300;
                }
                // The prefix ends in "1%20(" so SetImages only appends the number and ").jpg"; for
                // "love" and image 7 the URL ends in /love/1%20(7).jpg, where %20 is an encoded
                // space.
                baseUrl = "http://images.example/idea/" + baseUrl + "/1%20(";
            } else {
                finish();
            }
        } else {
            finish();
        }

        imagePosition1 = 1;
        imagePosition2 = 2;
        imagePosition3 = 3;
        imagePosition4 = 4;
        imagePosition5 = 5;
        imagePosition6 = 6;

        imgNoMedia = findViewById(R.id.imgNoMedia);

        nextFrame = findViewById(R.id.frm_next);
        previousFrame = findViewById(R.id.frm_previous);

        frameImage01 = findViewById(R.id.frmImage01);
        frameImage02 = findViewById(R.id.frmImage02);
        frameImage03 = findViewById(R.id.frmImage03);
        frameImage04 = findViewById(R.id.frmImage04);
        frameImage05 = findViewById(R.id.frmImage05);
        frameImage06 = findViewById(R.id.frmImage06);

        progressBar00 = findViewById(R.id.progressBar00);
        progressBar01 = findViewById(R.id.progressBar01);
        progressBar02 = findViewById(R.id.progressBar02);
        progressBar03 = findViewById(R.id.progressBar03);
        progressBar04 = findViewById(R.id.progressBar04);
        progressBar05 = findViewById(R.id.progressBar05);
        progressBar06 = findViewById(R.id.progressBar06);


        image01 = findViewById(R.id.image01);
        image02 = findViewById(R.id.image02);
        image03 = findViewById(R.id.image03);
        image04 = findViewById(R.id.image04);
        image05 = findViewById(R.id.image05);
        image06 = findViewById(R.id.image06);

        // The activity handles next, previous and all six frames itself, and onClick tells them
        // apart by view id.
        nextFrame.setOnClickListener(this);
        previousFrame.setOnClickListener(this);


        frameImage01.setOnClickListener(this);
        frameImage02.setOnClickListener(this);
        frameImage03.setOnClickListener(this);
        frameImage04.setOnClickListener(this);
        frameImage05.setOnClickListener(this);
        frameImage06.setOnClickListener(this);

        // Without a connection only the dialog appears and no image is requested; next and
        // previous still call SetImages later without checking the connection again.
        if (Utils.isInternetConnected(getActivity())) {
            SetImages(imagePosition1, imagePosition2, imagePosition3, imagePosition4, imagePosition5, imagePosition6);
        } else {
            alert.showNointernetSettingDialog(getActivity(),
                    getString(R.string.connection_title),
                    getString(R.string.connection_not_available));
        }
        // Hidden once setup ends, whether or not images were requested.
        progressBar00.setVisibility(View.GONE);
    }


    /**
     * A tap on a slot opens IdeaWall with that slot's image number and the full URL prefix, not
     * the category name, so IdeaWall gets the same prefix SetImages used. Next and previous move
     * all six numbers together and reload.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.frmImage01:

                Intent i = new Intent(getBaseContext(), IdeaWall.class);
                i.putExtra("imgposition", imagePosition1);
                i.putExtra("imgurl_name", baseUrl);
                startActivity(i);
                break;

            case R.id.frmImage02:
                Intent j = new Intent(getBaseContext(), IdeaWall.class);
                j.putExtra("imgposition", imagePosition2);
                j.putExtra("imgurl_name", baseUrl);
                startActivity(j);
                break;

            case R.id.frmImage03:
                Intent k = new Intent(getBaseContext(), IdeaWall.class);
                k.putExtra("imgposition", imagePosition3);
                k.putExtra("imgurl_name", baseUrl);
                startActivity(k);
                break;

            case R.id.frmImage04:
                Intent l = new Intent(getBaseContext(), IdeaWall.class);
                l.putExtra("imgposition", imagePosition4);
                l.putExtra("imgurl_name", baseUrl);
                startActivity(l);
                break;

            case R.id.frmImage05:
                Intent m = new Intent(getBaseContext(), IdeaWall.class);
                m.putExtra("imgposition", imagePosition5);
                m.putExtra("imgurl_name", baseUrl);
                startActivity(m);
                break;

            case R.id.frmImage06:
                Intent n = new Intent(getBaseContext(), IdeaWall.class);
                n.putExtra("imgposition", imagePosition6);
                n.putExtra("imgurl_name", baseUrl);
                startActivity(n);
                break;

            case R.id.frm_next:
                // Moves forward while the last shown number is below maxPosition. With maxPosition
                // 90, 79..84 becomes 85..90; from 85..90, 90 is not below 90, so the else branch
                // goes back to 1..6.
                if (imagePosition6<maxPosition) {
                    imagePosition1 += step;
                    imagePosition2 += step;
                    imagePosition3 += step;
                    imagePosition4 += step;
                    imagePosition5 += step;
                    imagePosition6 += step;
                    SetImages(imagePosition1, imagePosition2, imagePosition3, imagePosition4, imagePosition5, imagePosition6);
                }else{
                    // The window goes back to the first page, 1..6, counting on from imagePosition1.
                    imagePosition1 =1;
                    // Each later slot is offset from imagePosition1, so the six numbers stay
                    // consecutive.
                    imagePosition2 =imagePosition1+1;
                    imagePosition3 =imagePosition1+2;
                    imagePosition4 =imagePosition1+3;
                    imagePosition5 =imagePosition1+4;
                    imagePosition6 =imagePosition1+5;
                    SetImages(imagePosition1, imagePosition2, imagePosition3, imagePosition4, imagePosition5, imagePosition6);
                }
                break;

            case R.id.frm_previous:
                // Paging back is done only while the first page, 1..6, is not shown. From 7..12 it
                // gives 1..6.
                if (imagePosition1>1) {
                    // With maxPosition 90, 13..18 becomes 7..12.
                    imagePosition1 -= step;
                    imagePosition2 -= step;
                    imagePosition3 -= step;
                    imagePosition4 -= step;
                    imagePosition5 -= step;
                    imagePosition6 -= step;
                    SetImages(imagePosition1, imagePosition2, imagePosition3, imagePosition4, imagePosition5, imagePosition6);
                }else{
                    // From the first page the window wraps to the last six numbers, for example
                    // 85..90 for maxPosition 90 or 601..606 for "whatsup".
                    imagePosition1 =maxPosition-5;
                    imagePosition2 =maxPosition-4;
                    imagePosition3 =maxPosition-3;
                    imagePosition4 =maxPosition-2;
                    imagePosition5 =maxPosition-1;
                    imagePosition6 =maxPosition;
                    SetImages(imagePosition1, imagePosition2, imagePosition3, imagePosition4, imagePosition5, imagePosition6);
                }
                break;

            default:
                break;
        }
    }


    /**
     * The parameters hide the position fields of the same names, so the URLs use the passed
     * values; every caller here passes the fields. All six slot bars are shown first, then six
     * separate asynchronous Glide loads start, and each one hides only its own bar when it ends.
     */
    private void SetImages(int imagePosition1, int imagePosition2, int imagePosition3, int imagePosition4, int imagePosition5, int imagePosition6) {

        progressBar01.setVisibility(View.VISIBLE);
        progressBar02.setVisibility(View.VISIBLE);
        progressBar03.setVisibility(View.VISIBLE);
        progressBar04.setVisibility(View.VISIBLE);
        progressBar05.setVisibility(View.VISIBLE);
        progressBar06.setVisibility(View.VISIBLE);

        // Requests are bound to the application context, so the activity's lifecycle does not
        // pause or cancel them. Loading into the same ImageView again replaces any earlier request
        // on that view, so fast paging shows only the latest page.
        Glide.with(getApplicationContext())
                .load(baseUrl + imagePosition1 + ").jpg")
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        progressBar01.setVisibility(View.GONE);
                        // Returning false leaves the outcome to Glide's default handling, which
                        // puts the image or the failure into image01. The bar is hidden on both
                        // paths so it never stays on after a failed load.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar01.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(image01);

        Glide.with(getApplicationContext())
                .load(baseUrl + imagePosition2 + ").jpg")
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        progressBar02.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The same pattern repeats for slots 2 to 6, each hiding its own numbered
                        // bar on success or failure.
                        progressBar02.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(image02);

        Glide.with(getApplicationContext())
                .load(baseUrl + imagePosition3 + ").jpg")
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        progressBar03.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar03.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(image03);

        Glide.with(getApplicationContext())
                .load(baseUrl + imagePosition4 + ").jpg")
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        progressBar04.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar04.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(image04);

        Glide.with(getApplicationContext())
                .load(baseUrl + imagePosition5 + ").jpg")
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        progressBar05.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar05.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(image05);

        // The sixth slot loads imagePosition6, which onClick compares with maxPosition to decide
        // when to wrap.
        Glide.with(getApplicationContext())
                .load(baseUrl + imagePosition6 + ").jpg")
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        progressBar06.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar06.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(image06);

    }


    /**
     * super.onBackPressed() already finishes the activity by default, so the later finish()
     * repeats the request.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears Glide's in-memory cache of decoded images; this has to run on the main thread,
        // where onBackPressed is called.
        Glide.get(getApplicationContext()).clearMemory();
        finish();
    }
}

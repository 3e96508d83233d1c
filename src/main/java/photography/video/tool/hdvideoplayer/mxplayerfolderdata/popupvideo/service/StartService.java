package photography.video.tool.hdvideoplayer.mxplayerfolderdata.popupvideo.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by the minimize notification: brings the popup back at the saved position.
 */
public class StartService extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 100 marks a minimized popup; serv restores it on 200.
        if (serv.start_service1 == 100) {
            serv.start_service1 = 200;
            startService(new Intent(this, serv.class));
        }
        finish();
    }
}

/*
 * Streams one video in a VideoView with standard media controls. onCreate takes the address from
 * the VideoPath extra, keeping the built-in default only when there are no extras. It then shows a
 * notice that only its button can close, puts up a loading dialog and calls PlayVideo. PlayVideo
 * sets the URI and starts playback once the player reports that the video is prepared.
 */
package ir.eltevan.app.chidane.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import ir.eltevan.app.chidane.custom.BaseAppCompactActivity;

import www.photonsec.ir.R;

public class ShopVideoActivity extends BaseAppCompactActivity {
    /**
     * The dialog is shown in onCreate and dismissed either when playback is prepared or when
     * PlayVideo fails.
     */
    private static ProgressDialog progressDialog;
    VideoView videoView1;
    String videourl;
    private String videoPath = "http://hn13.asset.aparat.com/aparat-video/ca0a001093f45f845635aee1ba91471c1336535__78674.mp4" ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_video);


        Bundle extera = getIntent().getExtras();
        if (extera != null) {
            // If the extras lack VideoPath, this becomes null and replaces the default.
            videoPath = extera.getString("VideoPath");
        }

        AlertDialog.Builder Dialog = new AlertDialog.Builder(this);
        Dialog.setMessage("برای مشاهده ویدیو حتما باید به اینترنت متصل باشید...");
        Dialog.setIcon(R.drawable.ic_logo);
        Dialog.setTitle("Internet");
        // Back presses and taps outside the notice do not close it; only the button does.
        Dialog.setCancelable(false);
        Dialog.setNegativeButton("فهمیدم", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = Dialog.create();
        alert.show();

        videoView1 = (VideoView) findViewById(R.id.videoViewShopVideo);

        progressDialog =ProgressDialog.show(this,"","درحال بارگذاری....",true);
        // The user may cancel the loading dialog, and playback still starts once the video is
        // prepared.
        progressDialog.setCancelable(true);
        PlayVideo();
    }

    private void PlayVideo(){
        try{
            getWindow().setFormat(PixelFormat.TRANSLUCENT);
            MediaController mediaController = new MediaController(this);
            mediaController.setAnchorView(videoView1);
            Uri video = Uri.parse(videoPath);
            videoView1.setMediaController(mediaController);
            videoView1.setVideoURI(video);
            videoView1.requestFocus();
            // start is called from this callback, which also removes the loading dialog once the
            // stream is ready.
            videoView1.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                public void onPrepared(MediaPlayer mp) {
                    progressDialog.dismiss();

                    videoView1.start();
                }
            });
        } catch (Exception e) {
            // Any exception during setup closes the dialog, logs to standard output and finishes
            // the activity.
            progressDialog.dismiss();
            System.out.println("Video Play Error :"+e.toString());
            finish();
        }
    }


}

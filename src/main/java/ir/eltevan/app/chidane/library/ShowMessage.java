/*
 * Shows short messages from any thread by posting to G.currentActivity's UI thread. A String gets
 * a styled SuperToast; an int goes to a plain Toast.
 */
package ir.eltevan.app.chidane.library;

import android.widget.Toast;

import com.github.johnpersano.supertoasts.SuperToast;

import www.photonsec.ir.R;

public class ShowMessage {

    public static void show(final String msg) {
        G.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SuperToast superToast = new SuperToast(G.context);
                // Cancels any SuperToasts already showing, so only the latest message stays on
                // screen.
                SuperToast.cancelAllSuperToasts();
                superToast.setAnimations(SuperToast.Animations.POPUP);
                superToast.setDuration(2000);
                superToast.setBackground(SuperToast.Background.GRAY);
                superToast.setTextSize(16);
                superToast.setIcon(R.drawable.icon_dark_info, SuperToast.IconPosition.RIGHT);
                superToast.setText(msg);
                superToast.show();
            }
        });
    }

    /**
     * msg is taken as a string resource id by Toast.makeText's int overload, not as a number to
     * display.
     */
    public static void show(final int msg) {
        G.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(G.context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

}

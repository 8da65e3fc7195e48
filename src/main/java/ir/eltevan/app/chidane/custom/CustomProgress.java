/*
 * Shows a centered, untitled, cancelable loading dialog with a spinning circular progress view as
 * soon as it is constructed. The dialog is kept in a static field, so Stop can dismiss it from
 * anywhere without the instance. Each new instance replaces that reference, so Stop acts on the
 * most recent dialog only.
 */
package ir.eltevan.app.chidane.custom;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.pkmmte.circularimageview.CircularProgressView;

import ir.eltevan.app.chidane.library.G;

import www.photonsec.ir.R;

public class CustomProgress {
    public Activity activity;
    public static Dialog dialogProgress;

    public CustomProgress(android.app.Activity _activity) {
        this.activity = _activity;
        Show();
    }
    /**
     * Uses G.currentActivity as the dialog's owner, so that field must be set before this is
     * called.
     */
    public CustomProgress() {
        this.activity = G.currentActivity;

        Show();
    }

    public void Show() {
        dialogProgress = new Dialog(activity);
        // Window features must be requested before setContentView, so this order is required.
        dialogProgress.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialogProgress.setContentView(R.layout.dialog_progress);
        dialogProgress.setCancelable(true);
        // Color 0 is fully transparent, so only the layout's own content shows.
        dialogProgress.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        Window window = dialogProgress.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        final CircularProgressView circularProgressViewFragmentProduct;
        circularProgressViewFragmentProduct = (CircularProgressView) dialogProgress.findViewById(R.id.circularProgressViewFragmentProduct);
        circularProgressViewFragmentProduct.setColor(G.context.getResources().getColor(R.color.background_action_bar));
        try {
            circularProgressViewFragmentProduct.startAnimation();
        } catch (Exception e) {
        }
        dialogProgress.show();
    }

    public static void Stop() {
        try {
            if (dialogProgress != null) {
                dialogProgress.dismiss();
            }
        } catch (Exception e) {

        }
    }

}

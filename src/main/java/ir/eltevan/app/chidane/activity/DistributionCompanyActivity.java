/*
 * Lists distribution companies and opens a dialog with one company's details when its row is
 * tapped. onCreate clears the shared G.item_brands list, then asks CompanyService for the
 * companies. The success callback attaches a DistributionAdapter over the returned list, the error
 * callback shows a failure message, and both stop the progress indicator. Rows are read back from
 * the adapter, so taps can only reach items after the success callback has run.
 */
package ir.eltevan.app.chidane.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ir.eltevan.app.chidane.Models.DistributionCompany;
import ir.eltevan.app.chidane.adapter.DistributionAdapter;
import ir.eltevan.app.chidane.anim.ExplodeAnimation;
import ir.eltevan.app.chidane.anim.ScaleInAnimation;
import ir.eltevan.app.chidane.custom.BaseAppCompactActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.helper.ApiHandler;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.HelperUi;
import ir.eltevan.app.chidane.library.SetActionBar;
import ir.eltevan.app.chidane.library.ShowMessage;
import ir.eltevan.app.chidane.service.CompanyService;

import java.util.ArrayList;

import www.photonsec.ir.R;

public class DistributionCompanyActivity extends BaseAppCompactActivity {


    @Override
    protected void onResume() {
        // Reassigned on every resume because dialogQuestion builds its dialog on
        // G.currentActivity.
        G.currentActivity = this;
        ActionBar actionBar = getSupportActionBar();
        SetActionBar setActionBar = new SetActionBar(this, actionBar, null);
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_companies);
        G.currentActivity = this;
        final Ui ui = new Ui(getWindow().getDecorView());
        CustomProgress mCustomProgress = new CustomProgress(this);
        G.item_brands.clear();

        // The handler is built first and handed to the service. getApi then starts the call, and
        // its outcome arrives in handle or handleError.
        CompanyService service = new CompanyService(new ApiHandler<ArrayList<DistributionCompany>>() {
            @Override
            public void handle(ArrayList<DistributionCompany> model) {
                ui.lstCompanies.setAdapter(new DistributionAdapter(model));
                CustomProgress.Stop();
            }

            // An error leaves the list without an adapter; the progress indicator is stopped and
            // the user is told the load failed.
            @Override
            public void handleError(int statusCode) {
                CustomProgress.Stop();
                ShowMessage.show(getString(R.string.fail_service));
            }
        });

        service.getApi();

        ui.lstCompanies.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast relies on DistributionAdapter's items being DistributionCompany objects
                // from the list given to it in handle.
                DistributionCompany company = (DistributionCompany) ui.lstCompanies.getAdapter().getItem(position);
                dialogQuestion(company);
            }
        });

    }

    /**
     * Static, so it takes its context from G.currentActivity. It fills the name, code, address,
     * phone and description views from the company's public fields.
     */
    private static void dialogQuestion(final DistributionCompany company) {
        final Dialog dialog = new Dialog(G.currentActivity);
        // This call must come before setContentView, because Android refuses window feature
        // requests after content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.item_company);
        // Cancelable, so a back press cancels the dialog and triggers the cancel listener below.
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        final LinearLayout lnr_main_dialog_question = (LinearLayout) dialog
                .findViewById(R.id.mainLayout);

        TextView tvName = (TextView) dialog.findViewById(R.id.txtName);

        TextView code = (TextView) dialog.findViewById(R.id.txtCode);

        TextView address = (TextView) dialog.findViewById(R.id.txtAddress);

        TextView phone = (TextView) dialog.findViewById(R.id.txtphone);

        TextView description = (TextView) dialog.findViewById(R.id.txtDescription);


        ScaleInAnimation mScaleInAnimation = new ScaleInAnimation(lnr_main_dialog_question);
        mScaleInAnimation.animate();
        description.setText(company.Description);

        tvName.setText(company.Name);

        code.setText(company.Code);

        phone.setText(company.Phone);

        address.setText(company.Address);


        // The explode animation is started from the cancel callback, after cancellation has begun.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                ExplodeAnimation mAnim = new ExplodeAnimation(
                        lnr_main_dialog_question);
                mAnim.animate();
            }
        });
        dialog.show();
    }

    /**
     * The constructor passes the root view to parseUi, inherited from HelperUi, to set
     * lstCompanies.
     */
    public static class Ui extends HelperUi {

        public ListView lstCompanies;

        public Ui(View v) {
            parseUi(v);
        }

    }
}

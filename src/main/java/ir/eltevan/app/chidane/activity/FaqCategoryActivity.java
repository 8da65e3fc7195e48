/*
 * Lists FAQ categories and opens FaqActivity for the tapped one. loadCategories asks
 * FaqService.getCategories for the list through an ApiHandler. On success, handle stops progress
 * and installs a new ListAdapter over the returned model. On error, handleError shows a snackbar
 * whose action shows progress and calls loadCategories again. The screen reuses the activity_faq
 * layout of FaqActivity.
 */
package ir.eltevan.app.chidane.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;

import ir.eltevan.app.chidane.Models.FaqCategory;
import ir.eltevan.app.chidane.custom.BaseAppCompactActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.helper.ApiHandler;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SetActionBar;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.service.FaqService;

import java.util.ArrayList;

import www.photonsec.ir.R;

public class FaqCategoryActivity extends BaseAppCompactActivity {

    /**
     * Static views assigned by the most recent onCreate; the ApiHandler callbacks read them.
     */
    public static ListView lstFaq;
    public static TextView Newsempty;
    public static ListAdapter adapter;

    @Override
    protected void onResume() {
        // G.currentActivity is refreshed on return because showSnackBar shows its snackbar on that
        // activity.
        ActionBar actionBar = getSupportActionBar();
        new SetActionBar(FaqCategoryActivity.this, actionBar, null);
        G.currentActivity = this;
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        G.currentActivity = this;
        lstFaq = (ListView) findViewById(R.id.lstFaq);
        Newsempty = (TextView) findViewById(R.id.Newsempty);

        // No progress is shown before this first request, but CustomProgress.Stop() in handle and
        // showSnackBar still runs.
        loadCategories();
    }

    private void loadCategories() {
        // A new FaqService is created on each call, so a retry starts a fresh request.
        FaqService faqService = new FaqService();
        faqService.getCategories(new ApiHandler<ArrayList<FaqCategory>>() {
            @Override
            public void handle(ArrayList<FaqCategory> model) {
                CustomProgress.Stop();
                // Each success replaces the adapter, which keeps the model list by reference
                // rather than copying it.
                lstFaq.setAdapter(new ListAdapter(FaqCategoryActivity.this, model));
            }

            @Override
            public void handleError(int statusCode) {
                // Every error status leads to the same retry snackbar, anchored on the list.
                showSnackBar(lstFaq);
            }
        });
    }

    /**
     * Rows show category names; tapping a row opens that category's FAQ list.
     */
    public class ListAdapter extends BaseAdapter {

        private final Context context;
        ArrayList<FaqCategory> faqCategories;
        LayoutInflater inflater;

        public ListAdapter(Context context, ArrayList<FaqCategory> items) {
            this.context = context;
            this.faqCategories = items;
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater inflater = LayoutInflater.from(G.context);
                v = inflater.inflate(R.layout.item_list_menu, null);
            }

            final FaqCategory p = faqCategories.get(position);
            TextView txtQuestion = (TextView) v.findViewById(R.id.txtTitle);
            // A null entry leaves the title text of the recycled row as it was.
            if (p != null) {
                txtQuestion.setText(p.getName());
            }

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent inInfo = new Intent(G.context, FaqActivity.class);
                    // FaqActivity reads this extra with getLong("id", 0) into CatId and filters
                    // its request by it.
                    inInfo.putExtra("id", p.getId());
                    startActivity(inInfo);
                }
            });
            return v;
        }

        @Override
        public int getCount() {
            return faqCategories.size();
        }

        @Override
        public Object getItem(int position) {
            return faqCategories.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the category ids instead of list positions.
            return faqCategories.get(position).getId();
        }

    }

    /**
     * Indefinite error snackbar; its action shows progress and repeats getCategories.
     */
    public void showSnackBar(View view) {
        // Stops any progress that a retry started before the message is shown again.
        CustomProgress.Stop();
        Snackbar snackbar = Snackbar
                .with(G.context)
                .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                .text(G.context.getResources().getString(
                        R.string.error_connecting_to_the_internet))
                .actionLabel(
                        G.context.getResources().getString(R.string.refresh))
                .actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        new CustomProgress(G.currentActivity);
                        loadCategories();
                    }
                });

        snackbar.setTextDirection(4);
        snackbar.actionColor(G.context.getResources().getColor(
                R.color.title_color_button));
        snackbar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // Placement index passed to show: 0 for the left-to-right setting, 1 otherwise.
        boolean isLeftToRight = SharedPanel.ReadLeftToRight();
        if (isLeftToRight) {
            SnackbarManager.show(snackbar, G.currentActivity, 0);
        } else {
            SnackbarManager.show(snackbar, G.currentActivity, 1);
        }
    }
}

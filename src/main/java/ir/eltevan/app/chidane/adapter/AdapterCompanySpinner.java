/*
 * Feeds a Spinner with one row per DistributionCompany, showing the company's Name in both the
 * closed view and the dropdown. Each mode inflates its own layout and keeps the row's TextView in
 * a holder stored in the view tag, so recycled rows skip the lookup. Item ids are company Ids, not
 * positions.
 */
package ir.eltevan.app.chidane.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import ir.eltevan.app.chidane.Models.DistributionCompany;
import ir.eltevan.app.chidane.library.G;

import java.util.ArrayList;

import www.photonsec.ir.R;

public class AdapterCompanySpinner extends BaseAdapter {

    private LayoutInflater inflater;
    private DisplayImageOptions options;
    /**
     * Public and read on every call, so a caller that edits this list must call
     * notifyDataSetChanged before the Spinner redraws.
     */
    public ArrayList<DistributionCompany> companies;

    public AdapterCompanySpinner(ArrayList<DistributionCompany> companies) {
        this.companies = companies;
        inflater = LayoutInflater.from(G.context);
    }

    @Override
    public int getCount() {
        return companies.size();
    }

    @Override
    public Object getItem(int i) {
        return companies.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns the company's Id, so a Spinner's selected item id is that Id: for a company with
        // Id 7 at position 0, getItemId(0) is 7.
        return companies.get(i).Id;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Inflates and builds the holder only when no recycled view is offered, because a recycled
        // view already carries its holder in the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.item_company_spinner, viewGroup, false);
            holder = new ViewHolder();
            holder.textSpinnerLayout = (TextView) view.findViewById(R.id.txtCompanySpinner);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }


        Log.d("ppooos", "getView: "  +  i);

        DistributionCompany company = companies.get(i);
        holder.textSpinnerLayout.setText(company.Name);
        return view;
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        ViewHolder2 holder;
        // The dropdown uses a second layout, and the tag cast assumes any recycled view was made
        // by this method.
        if (view == null) {
            view = inflater.inflate(R.layout.item_company_spinner2, viewGroup, false);
            holder = new ViewHolder2();
            holder.textSpinnerLayout = (TextView) view.findViewById(R.id.txtCompanySpinner);
            view.setTag(holder);
        } else {
            holder = (ViewHolder2) view.getTag();
        }

        DistributionCompany company = companies.get(i);

        holder.textSpinnerLayout.setText(company.Name);
        Log.d("ccoclo", "getDropDownView: "  +  company.Name );
        return view;
    }

    class ViewHolder {
        TextView textSpinnerLayout;

    }

    class ViewHolder2 {
        TextView textSpinnerLayout;

    }
}

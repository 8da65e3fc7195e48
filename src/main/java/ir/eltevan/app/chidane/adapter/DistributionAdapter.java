/*
 * Lists DistributionCompany rows showing each company's name and phone. A row's products label
 * starts ProductsCompanyActivity for that company from G.currentActivity, passing its Id and Name
 * as extras. Row views are inflated from G.context and reused when the list hands one back.
 */
package ir.eltevan.app.chidane.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ir.eltevan.app.chidane.Models.DistributionCompany;
import ir.eltevan.app.chidane.activity.ProductsCompanyActivity;
import ir.eltevan.app.chidane.library.G;

import java.util.ArrayList;

import www.photonsec.ir.R;

/**
 * Distribution companies; a row tap shows the details (the activity's dialog), the products
 * link opens ProductsCompanyActivity.
 */
public class DistributionAdapter extends BaseAdapter {

    private final ArrayList<DistributionCompany> companies;

    public DistributionAdapter(ArrayList<DistributionCompany> companies) {
        this.companies = companies;
    }

    @Override
    public int getCount() {
        return companies.size();
    }

    @Override
    public Object getItem(int position) {
        return companies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the companies' own Id values, not their positions.
        return companies.get(position).Id;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(G.context).inflate(R.layout.item_distribution, parent, false);
        }
        final DistributionCompany company = companies.get(position);
        ((TextView) view.findViewById(R.id.txtNameDistribution)).setText(company.Name);
        ((TextView) view.findViewById(R.id.txtPhoneDistribution)).setText(company.Phone);
        // A new listener is set on every bind, so a reused row opens the company now shown at this
        // position, not the one it was first built for.
        view.findViewById(R.id.txtProductsDistribution).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(G.context, ProductsCompanyActivity.class);
                intent.putExtra("IdParentProduct", company.Id);
                intent.putExtra("Title", company.Name);
                // G.currentActivity must be the showing activity when the label is tapped, since
                // it starts the intent.
                G.currentActivity.startActivity(intent);
            }
        });
        return view;
    }
}

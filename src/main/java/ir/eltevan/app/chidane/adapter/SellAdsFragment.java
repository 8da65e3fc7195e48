/*
 * Shows an ad form whose layout depends on an int type passed through the fragment arguments.
 * getInstance stores the type, and onCreateView reads it back. For type 1 it fills the location
 * spinner from a string array. For any other type it hides the spinner and the size field and
 * picks a different title hint. onClick checks the quantity and title fields and, when both hold
 * text, copies every field into a new RoomAds, marking it as a sale only for type 1.
 */
package ir.eltevan.app.chidane.adapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import fr.ganfra.materialspinner.MaterialSpinner;

import ir.eltevan.app.chidane.Models.RoomAds;
import ir.eltevan.app.chidane.helper.Utils;
import ir.eltevan.app.chidane.service.RoomAdsService;

import www.photonsec.ir.R;

public class SellAdsFragment extends Fragment implements View.OnClickListener {

    Button saveBtn;
    MaterialSpinner mts;
    ArrayAdapter<String> adapter;
    RoomAdsService service;
    int type;
    EditText etTitle,etPrice,etDesc,etQuantity,etSize;
    TextInputLayout tilTitle,tilSize;
    String titleHint;


    /**
     * The type goes into the arguments Bundle rather than a field, because Android keeps the
     * arguments when it re-creates the fragment through its no-argument constructor.
     */
    public static SellAdsFragment getInstance(int type){
        SellAdsFragment f = new SellAdsFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        f.setArguments(args);
        return f;
    }

    public void setService(RoomAdsService service) {
        this.service = service;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getArguments() is null when the fragment was built without getInstance, so this line
        // needs the fragment to come from the factory.
        type  = getArguments().getInt("type");
        View v = inflater.inflate(R.layout.ads_add_view , container , false);
        tilTitle = (TextInputLayout) v.findViewById(R.id.tilTitle);
        etTitle = (EditText) v.findViewById(R.id.etTitle);
        etDesc = (EditText) v.findViewById(R.id.etDesc);
        etPrice = (EditText) v.findViewById(R.id.etPrice);
        mts = (MaterialSpinner) v.findViewById(R.id.mdsLoc);
        etQuantity = (EditText) v.findViewById(R.id.etQuantity);
        etSize = (EditText) v.findViewById(R.id.etSize);
        tilSize = (TextInputLayout) v.findViewById(R.id.tilSize);
        // Type 1 is the only case that shows the location picker and the size field. Every other
        // value takes the else branch.
        if (type == 1){
            String[] locs = getContext().getResources().getStringArray(R.array.locations);
            adapter = new ArrayAdapter<String>(getContext(),android.R.layout.simple_spinner_dropdown_item,locs);
            mts.setAdapter(adapter);
            // titleHint is set in both branches because onClick reuses it to build the title error
            // text.
            titleHint = "\u0646\u0627\u0645 \u06a9\u0627\u0644\u0627";
        }else {
            mts.setVisibility(View.GONE);
            titleHint = "\u0646\u0648\u0639 \u062c\u0646\u0633";
            tilSize.setVisibility(View.GONE);
        }
        tilTitle.setHint(titleHint);

        saveBtn = (Button) v.findViewById(R.id.btnSave);
        saveBtn.setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View view) {
        // The checks run in order and only the first failing one sets an error. The RoomAds branch
        // runs only when both the quantity and the title contain something other than whitespace.
        if(Utils.isNullOrWhitespace(String.valueOf(etQuantity.getText())))
            tilTitle.setError("\u0645\u0642\u062f\u0627\u0631 \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f.");
        else if (Utils.isNullOrWhitespace((String.valueOf(etTitle.getText()))))
            tilTitle.setError(titleHint + "\u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f.");
        else{
            RoomAds ads = new RoomAds();
            // An empty price is saved as 0; the field takes only decimal numbers.
            if (etPrice.getText().length() > 0)
                ads.setPrice(Double.parseDouble(String.valueOf(etPrice.getText())));
            else ads.setPrice(0);
            // String.valueOf turns a null selection into the text null instead of throwing.
            ads.setLocation(String.valueOf(mts.getSelectedItem()));
            ads.setTitle(String.valueOf(etTitle.getText()));
            ads.setDescription(String.valueOf(etDesc.getText()));
            ads.setSize(String.valueOf(etSize.getText()));
            ads.setQuantity(String.valueOf(etQuantity.getText()));
            // Only type 1 counts as a sale. Any other value, such as 0 or 2, stores false.
            ads.setSell(type == 1);
        }

    }
}

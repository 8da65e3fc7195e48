/*
 * Full-screen dialog form for posting a buy or sell ad. The type from getInstance picks the
 * starting mode, and the sell and buy buttons switch type and show or hide the location spinner,
 * size field and image area. A picked gallery image has its file path stored in filePath by
 * onActivityResult. The save button validates the title, the quantity and, for a sell ad, the
 * location, then builds a RoomAds and hands it to RoomAdsService.postAds. It passes along the
 * handler given through setHandler, which must be set before saving.
 */
package ir.eltevan.app.chidane.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import fr.ganfra.materialspinner.MaterialSpinner;

import ir.eltevan.app.chidane.Models.RoomAds;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.helper.ApiHandler;
import ir.eltevan.app.chidane.helper.Utils;
import ir.eltevan.app.chidane.library.ShowMessage;
import ir.eltevan.app.chidane.service.RoomAdsService;

import java.io.File;

import www.photonsec.ir.R;

public class AdsFragment extends DialogFragment implements View.OnClickListener
{
    String titleHint;
    ApiHandler<RoomAds> handler;
    Button saveBtn, sellBtn, buyBtn;
    EditText etTitle,etDesc,etPrice,etSize,etQuantity;
    MaterialSpinner mts;
    /**
     * 1 means sell and any other value buy; the mode buttons change it and onClick reads it when
     * building the ad.
     */
    int type;
    ImageView upimg,disimg;
    LinearLayout llimg;
    TextInputLayout tilTitle,tilQuantity,tilSize;
    ArrayAdapter<String> adapter;
    /**
     * Path of the picked image; cleared when buy is chosen and after each post, so an image is
     * sent only once per pick.
     */
    String filePath;


    /**
     * Request code that onActivityResult matches to recognise the gallery result.
     */
    private static final int SELECT_PHOTO = 100;

    /**
     * Puts the initial type in the arguments so it survives the fragment being recreated.
     * onCreateView reads it back.
     */
    public static AdsFragment getInstance(int type)
    {
        AdsFragment f = new AdsFragment();
        Bundle bd = new Bundle();
        bd.putInt("type",type);
        f.setArguments(bd);
        return f;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        Dialog dialog = getDialog();

        // getDialog is null when the fragment is not shown as a dialog; otherwise the window,
        // which exists by onStart, is stretched to fill the screen both ways.
        if (dialog != null) {

            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    public void setHandler(ApiHandler<RoomAds> handler) {
        this.handler = handler;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requested before any content is set on the window, since requestFeature must come first.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setTitle("افزودن آگهی");
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Requires the arguments set by getInstance; without them getArguments returns null and
        // this line throws.
        type = getArguments().getInt("type");
        View v = inflater.inflate(R.layout.ads_add_view3,container,false);

        sellBtn = (Button)v.findViewById(R.id.sellBtn);
        buyBtn = (Button)v.findViewById(R.id.buyBtn);

        tilTitle = (TextInputLayout)v.findViewById(R.id.tilTitle);
        etTitle = (EditText)v.findViewById(R.id.etTitle);
        etDesc = (EditText)v.findViewById(R.id.etDesc);
        etPrice = (EditText)v.findViewById(R.id.etPrice);
        mts = (MaterialSpinner)v.findViewById(R.id.mdsLoc);
        etQuantity = (EditText)v.findViewById(R.id.etQuantity);
        etSize = (EditText)v.findViewById(R.id.etSize);
        tilSize = (TextInputLayout)v.findViewById(R.id.tilSize);
        tilQuantity = (TextInputLayout)v.findViewById(R.id.tilQuantity);

        upimg = (ImageView)v.findViewById(R.id.upimg);
        disimg = (ImageView)v.findViewById(R.id.disimg);

        llimg = (LinearLayout)v.findViewById(R.id.llimg);


        upimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
               selectImg();
            }
        });

        // The locations array feeds the spinner; onClick treats position 0 as no location chosen.
        String[] locs = getContext().getResources().getStringArray(R.array.locations);

        adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, locs);
        mts.setAdapter(adapter);

        // type 1 = sell, type 0 = buy
        if (type != 1)
        {
            mts.setVisibility(View.GONE);
            tilSize.setVisibility(View.GONE);
        }

        // Sell mode shows the location spinner, size field and image area and marks the sell
        // button as selected.
        sellBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                mts.setVisibility(View.VISIBLE);
                tilSize.setVisibility(View.VISIBLE);
                sellBtn.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.selectBtn));
                buyBtn.setBackground(getResources().getDrawable(R.drawable.registerbtnselector));
                type = 1;
                llimg.setVisibility(View.VISIBLE);
            }
        });

        // Buy mode hides the sell-only fields and drops any picked image, resetting the preview to
        // the no-picture drawable, so a buy ad is posted without a file.
        buyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mts.setVisibility(View.GONE);
                tilSize.setVisibility(View.GONE);
                type = 0;
                llimg.setVisibility(View.GONE);
                buyBtn.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.selectBtn));
                sellBtn.setBackground(getResources().getDrawable(R.drawable.registerbtnselector));

                filePath = null;
                disimg.setImageResource(R.drawable.no_pic);
            }
        });

        // Once the save button is wired, the mode button matching the initial type is clicked in
        // code, so the starting screen goes through the same setup as a tap; any type other than 1
        // is reset to 0 there.
        saveBtn = (Button)v.findViewById(R.id.btnSave);
        saveBtn.setOnClickListener(this);
        (type == 1 ? sellBtn : buyBtn).callOnClick();
        return v;
    }

    /**
     * Fades the view out and sets it GONE only when the animation ends, so it keeps its space
     * while fading.
     */
    private void hide(final View v)
    {
        v.animate().translationY(0).alpha(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                v.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sets the view VISIBLE only when the fade-in ends, so a view that starts GONE stays hidden
     * throughout the animation.
     */
    private void show(final View v)
    {
        v.animate().translationY(1).alpha(1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                v.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Checks run in order: title, then quantity, then location for a sell ad; the first failure
     * shows its message and nothing is posted. An empty price becomes 0, and price text that isn't
     * a number makes parseDouble throw.
     */
    @Override
    public void onClick(View view) {
        RoomAdsService service = new RoomAdsService();

        if (Utils.isNullOrWhitespace(String.valueOf(etTitle.getText()))) {
            tilTitle.setError("نوع جنس را وارد کنید.");
            CustomProgress.Stop();
        }
        else {
            // Clears an error left by an earlier failed save.
            tilTitle.setErrorEnabled(false);

            if (Utils.isNullOrWhitespace(String.valueOf(etQuantity.getText()))) {
                tilQuantity.setError("مقدار را وارد کنید.");
                CustomProgress.Stop();
            }
            else {

                tilQuantity.setErrorEnabled(false);
                RoomAds ads = new RoomAds();
                if (etPrice.getText().length() > 0)
                    ads.setPrice(Double.parseDouble(String.valueOf(etPrice.getText())));
                else ads.setPrice(0);
                if (type == 1 && mts.getSelectedItemPosition() == 0)
                    ShowMessage.show("موقعیت خود را انتخاب کنید.");
                else {
                    // Only sell ads carry a location; buy ads send an empty string.
                    ads.setLocation(type == 1 ? String.valueOf(mts.getSelectedItem()) : "");
                    ads.setTitle(String.valueOf(etTitle.getText()));
                    ads.setDescription(String.valueOf(etDesc.getText()));
                    ads.setSize(String.valueOf(etSize.getText()));
                    ads.setQuantity(String.valueOf(etQuantity.getText()));
                    ads.setSell(type == 1);

                    // A file is attached only when an image path is set.
                    if (!Utils.isNullOrWhitespace(filePath))
                    ads.file = new File(filePath);

                    // The progress indicator starts just before posting and the result goes to
                    // handler; clearing filePath means the next save won't resend the image unless
                    // one is picked again.
                    new CustomProgress();
                    service.postAds(ads, handler);
                    filePath = null;
                }
            }
        }
    }

    public void selectImg()
    {
        // Opens the image picker; its result comes back to onActivityResult under SELECT_PHOTO.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, SELECT_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SELECT_PHOTO) {
            if (data != null) {
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = getActivity().getContentResolver().query(
                        selectedImage, filePathColumn, null, null, null);
                // A provider with no cursor, no row or no DATA column leaves the current image
                // unchanged, as a cancelled pick does.
                if (cursor == null)
                    return;
                String picturePath;
                try {
                    if (!cursor.moveToFirst())
                        return;

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    if (columnIndex < 0)
                        return;
                    // Resolves the picked URI to a file path through the MediaStore DATA column.
                    picturePath = cursor.getString(columnIndex);
                } finally {
                    cursor.close();
                }

                // The path is kept for onClick and decoded for the preview; a path that can't be
                // decoded gives a null bitmap, which clears the preview.
                filePath = picturePath;
                disimg.setImageBitmap(BitmapFactory.decodeFile(picturePath));
            }
        }
    }
}

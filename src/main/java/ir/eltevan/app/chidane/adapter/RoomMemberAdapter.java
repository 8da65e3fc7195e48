/*
 * Lists room members in a RecyclerView, showing each dealer's name and real user name.
 * onBindViewHolder passes the dealer at the bound position, from a list kept by reference, to the
 * holder's setData.
 */
package ir.eltevan.app.chidane.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.eltevan.app.chidane.Models.RoomAds;

import java.util.ArrayList;

import www.photonsec.ir.R;

public class RoomMemberAdapter extends RecyclerView.Adapter<RoomMemberAdapter.Holder> {
    Context context;
    LayoutInflater inflater;
    ArrayList<RoomAds.Dealer> dealers;

    public RoomMemberAdapter(Context context, ArrayList<RoomAds.Dealer> dealers) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.dealers = dealers;
    }

    @Override
    public RoomMemberAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RoomMemberAdapter.Holder(inflater.inflate(R.layout.item_member, parent, false));
    }

    @Override
    public void onBindViewHolder(RoomMemberAdapter.Holder holder, int position) {
        // The holder reads nothing from the adapter; each bind hands it the one Dealer it should
        // show.
        holder.setData(dealers.get(position));
    }

    @Override
    public int getItemCount() {
        return dealers.size();
    }


    class Holder extends RecyclerView.ViewHolder {
        TextView tvName, tvUn;

        public Holder(View v) {
            super(v);
            tvName = v.findViewById(R.id.tvName);
            tvUn = v.findViewById(R.id.tvusername);
        }

        /**
         * Both text fields are overwritten on each call, so a recycled holder never keeps a
         * previous dealer's values.
         */
        public void setData(RoomAds.Dealer data) {
            tvName.setText(data.getName());
            tvUn.setText(data.getRealUserName());
        }
    }
}

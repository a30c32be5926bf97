/*
 * Shows the payment-method icons of one OTC advert as a RecyclerView list, one image per entry,
 * with each entry's icon URL loaded through GlideUtils.loadCoinIcon.
 */
package com.selvolio.chainup.otc.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selvolio.chainup.R;
import com.selvolio.chainup.bean.otc.OTCCommdityBean;
import com.selvolio.chainup.util.GlideUtils;

import java.util.ArrayList;

public class OTCPayiconAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    public Context context;
    /**
     * Holds the caller's list reference, so later changes to it show only after the caller
     * notifies the adapter.
     */
    private ArrayList<OTCCommdityBean.AdvertListBean.PaymentsList> arrayList;

    public OTCPayiconAdapter(Context context, ArrayList<OTCCommdityBean.AdvertListBean.PaymentsList> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        return new ViewHolder(inflater.inflate(R.layout.item_otc_pay_icon_adapter, viewGroup, false), context);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only creates this ViewHolder type, so the check never skips a holder
        // in practice.
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).setImageView(arrayList.get(position).getIcon());
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never called to index into it.
        return arrayList == null ? 0 : arrayList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private Context context;

        /**
         * Keeps the adapter's context because Glide needs one to load the image.
         */
        public ViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            imageView = itemView.findViewById(R.id.item_otc_icon);
        }

        public void setImageView(String url) {
            GlideUtils.loadCoinIcon(context, url, imageView);
        }
    }
}

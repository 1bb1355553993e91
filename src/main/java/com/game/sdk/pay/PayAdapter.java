/*
 * Rows bind lazily, so selection is worked out during binding. selectedPosition holds the chosen
 * row, and currentViewHolder holds the holder now showing it. On the first binds, the remembered
 * pay mode can set the selection. A tap moves it and reports the position to the listener.
 * setOpenDiscount rebinds every row to show or hide the discount mark.
 */
package com.game.sdk.pay;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.game.sdk.domain.GamePayResult;
import com.game.sdk.util.Constants;
import com.game.sdk.util.MResource;

import java.util.List;

/**
 * The pay channels in a row. The channel named by the remembered pay mode is selected until
 * another is tapped; each item's tag is its channel's parent_key.
 */
public class PayAdapter extends RecyclerView.Adapter<PayAdapter.ViewHolder> {

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    private final Context mContext;
    private final List<GamePayResult.PayConfig> mList;
    private OnItemClickLitener mListener;
    /**
     * Holders are recycled, so this field is kept in step during binding; otherwise a tap could
     * clear the selection on a row that now shows another channel.
     */
    private ViewHolder currentViewHolder;
    /**
     * -1 means nothing is selected yet, which lets the remembered pay mode pick a row.
     */
    private int selectedPosition = -1;
    private boolean openDiscount;

    public PayAdapter(Context context, List<GamePayResult.PayConfig> list) {
        mContext = context;
        mList = list;
    }

    public void setOnItemClickLitener(OnItemClickLitener listener) {
        mListener = listener;
    }

    /** While the discount is on, every channel is marked as discounted. */
    public void setOpenDiscount(boolean open) {
        openDiscount = open;
        notifyDataSetChanged();
    }

    /** The holder of the selected channel, or null when none is. */
    public ViewHolder getCurrentViewHolder() {
        return currentViewHolder;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(MResource.getIdByName(mContext, "layout", "item_pay_channel"), parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GamePayResult.PayConfig config = mList.get(position);
        holder.textView.setText(config.getName());
        holder.key = config.getKey();
        holder.parent_key = config.getParent_key();
        holder.clent_flag = config.getClent_flag();
        holder.callbackurl = config.getCallbackurl();
        holder.itemView.setTag(config.getParent_key());
        holder.tvDiscount.setVisibility(openDiscount ? View.VISIBLE : View.GONE);
        // This runs only while nothing is selected, and it reads SharedPreferences on each such
        // bind. With rows [A, B] and "B" remembered, binding position 1 selects it. A remembered
        // row that is off screen is selected only once it is bound.
        if (selectedPosition < 0 && config.getName().equals(mContext.getSharedPreferences(Constants.CONFIG, Context.MODE_PRIVATE).getString(Constants.PAY_MODEL, ""))) {
            selectedPosition = position;
        }
        holder.itemView.setSelected(position == selectedPosition);
        if (position == selectedPosition) {
            currentViewHolder = holder;
        } else if (currentViewHolder == holder) {
            currentViewHolder = null;
        }
        holder.itemView.setOnClickListener(v -> {
            // The old row is cleared before the new one is marked, so at most one visible row is
            // selected.
            if (currentViewHolder != null) currentViewHolder.itemView.setSelected(false);
            // The position is read when the row is tapped, not when it was bound, because later
            // changes can shift rows.
            selectedPosition = holder.getAdapterPosition();
            currentViewHolder = holder;
            v.setSelected(true);
            if (mListener != null) mListener.onItemClick(v, selectedPosition);
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of failing.
        return mList == null ? 0 : mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public TextView tvDiscount;
        public String key;
        public String parent_key;
        public String clent_flag;
        public String callbackurl;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(MResource.getIdByName(mContext, "id", "textView"));
            tvDiscount = itemView.findViewById(MResource.getIdByName(mContext, "id", "tv_pay_discount"));
        }
    }
}

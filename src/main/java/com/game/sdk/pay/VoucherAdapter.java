/*
 * Binds a voucher list to a RecyclerView in which each entry is either a voucher row or, for an
 * entry of type -1, a title row. The title row counts a nested list of unusable vouchers and
 * expands that list in place when tapped. Voucher rows are drawn by type: 3, 1 and 2 get a
 * checkbox, 10 and 11 a get button, and 12 neither. Single selection is tracked through
 * selectedVoucher plus each voucher's select flag, and changes are reported to the
 * GameVoucherChoiceListener. notifyItemData and notifyAllData let the caller change entries after
 * construction.
 */
package com.game.sdk.pay;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.sdk.domain.GameVoucher;
import com.game.sdk.util.MResource;

import java.util.List;

public class VoucherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Serves both as the Voucher type that marks a title entry and as its view type. It differs
     * from the default view type 0 that every other entry gets.
     */
    public static final int TITLE_HOLDER = -1;

    /**
     * Set once the title row is tapped; nothing in this adapter resets it, not even notifyAllData.
     */
    private boolean isExpand;
    /**
     * The constructor keeps the caller's list object itself, so expanding the title and
     * notifyAllData change that same list.
     */
    List<GameVoucher.Voucher> mlist;
    /**
     * Set during binding from any voucher whose select flag is true, and by the checkbox listener
     * when a box is checked.
     */
    public GameVoucher.Voucher selectedVoucher;
    /**
     * Index of the row last deselected because another voucher was checked; it is -1 until that
     * happens and keeps its value until the next such deselection.
     */
    private int notifyPosition = -1;

    @Override
    public int getItemViewType(int position) {
        // Only the type field decides: -1 gives a title row, and anything else gives the default
        // view type handled as a voucher row.
        GameVoucher.Voucher bean = mlist.get(position);
        if (bean.getType() == TITLE_HOLDER) {
            return TITLE_HOLDER;
        }
        return super.getItemViewType(position);
    }

    public boolean isExpand() {
        return isExpand;
    }

    private final GameVoucherChoiceListener mListener;


    public VoucherAdapter(List<GameVoucher.Voucher> list, GameVoucherChoiceListener listener) {
        this.mlist = list;
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewtype) {
        if (viewtype == TITLE_HOLDER) {
            View titleView = LayoutInflater.from(viewGroup.getContext()).inflate(MResource.getIdByName(viewGroup.getContext(), "layout", "item_invlide_game_voucher_title"), viewGroup, false);
            return new TitleViewHolder(titleView);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(MResource.getIdByName(viewGroup.getContext(), "layout", "item_game_voucher_list"), viewGroup, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder srcholder, int position) {
        if (srcholder instanceof ItemViewHolder) {
            ItemViewHolder holder = (ItemViewHolder) srcholder;

            GameVoucher.Voucher voucher = mlist.get(position);

            holder.tvVoucherMoney.setText(voucher.getMoney() + "");
            holder.tvName.setText(voucher.getName());
            String code = voucher.getCode();

            int type = voucher.getType();
            // Holders are recycled, so the flag is hidden first and only the branches that need it
            // show it again.
            holder.imgFlag.setVisibility(View.INVISIBLE);
            // The tag carries this row's voucher to the checkbox listener, which reads it instead
            // of a captured variable.
            holder.checkBox.setTag(voucher);
            // The previous bind's listener is cleared so that setting the box below reports nothing.
            holder.checkBox.setOnCheckedChangeListener(null);

            // Type 3 is selectable and always flagged; its badge depends on agent_id, where 2
            // picks the VIP flag and any other value the saving flag.
            if (type == 3) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.tvGet.setVisibility(View.GONE);
                holder.imgFlag.setVisibility(View.VISIBLE);

                if (voucher.getAgent_id() == 2)
                    holder.imgFlag.setImageResource(MResource.getIdByName(srcholder.itemView.getContext(), "drawable", "swsdk_vip_voucher_flag"));
                else
                    holder.imgFlag.setImageResource(MResource.getIdByName(srcholder.itemView.getContext(), "drawable", "swsdk_save_money_voucher_flag"));
                holder.parentLL.setSelected(true);

                // Binding a voucher whose select flag is set overwrites selectedVoucher, so the
                // last selected row bound wins.
                if (voucher.isSelect()) {
                    selectedVoucher = voucher;
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.tvExpireTime.setText(voucher.getEnd_time() + "前有效");
                holder.tvVoucherDesc.setText("无门槛");
            } else if (type == 10) {
                holder.checkBox.setVisibility(View.GONE);
                holder.tvGet.setVisibility(View.VISIBLE);
                holder.imgFlag.setVisibility(View.VISIBLE);
                holder.imgFlag.setImageResource(MResource.getIdByName(srcholder.itemView.getContext(), "drawable", "swsdk_save_money_voucher_flag"));
                holder.parentLL.setSelected(true);

                holder.tvExpireTime.setText("开通后生效");
                holder.tvVoucherDesc.setText("无门槛");
            } else if (type == 2 || type == 1) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.tvGet.setVisibility(View.GONE);
                holder.parentLL.setSelected(false);
                if (voucher.isSelect()) {
                    selectedVoucher = voucher;

                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                if (voucher.isRecommend()) {
                    holder.imgFlag.setVisibility(View.VISIBLE);
                    holder.imgFlag.setImageResource(MResource.getIdByName(srcholder.itemView.getContext(), "drawable", "swsdk_voucher_recom"));
                }
                // A limit of 0 shows "no threshold", and a positive limit names the minimum spend;
                // for example, limit_pay 50 shows 满50元可用.
                if (voucher.getLimit_pay() == 0) {
                    holder.tvVoucherDesc.setText("无门槛");
                }
                if (voucher.getLimit_pay() > 0) {
                    holder.tvVoucherDesc.setText("满" + voucher.getLimit_pay() + "元可用");
                }
                holder.tvExpireTime.setText(voucher.getEnd_time() + "前有效");
            } else if (type == 11) {
                holder.checkBox.setVisibility(View.GONE);
                holder.tvGet.setVisibility(View.VISIBLE);
                if (voucher.getLimit_pay() == 0) {
                    holder.tvVoucherDesc.setText("无门槛");
                }
                if (voucher.getLimit_pay() > 0) {
                    holder.tvVoucherDesc.setText("满" + voucher.getLimit_pay() + "元可用");
                }
                holder.tvExpireTime.setText(voucher.getEnd_time() + "前有效");
            } else if (type == 12) {
                holder.checkBox.setVisibility(View.GONE);
                holder.tvGet.setVisibility(View.GONE);
                if (voucher.getLimit_pay() == 0) {
                    holder.tvVoucherDesc.setText("无门槛");
                }
                if (voucher.getLimit_pay() > 0) {
                    holder.tvVoucherDesc.setText("满" + voucher.getLimit_pay() + "元可用");
                }
                holder.tvExpireTime.setText(voucher.getEnd_time() + "前有效");
            }
            // Colours and background are applied after the branches, so they follow the type
            // alone.
            setStyle(holder, type);
            // A new listener is set on every bind; it reads the voucher from the tag.
            holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (mListener != null) {

                    GameVoucher.Voucher voucherBean = (GameVoucher.Voucher) buttonView.getTag();
                    // Checking a different voucher deselects the old one and redraws its row;
                    // notifyPosition records that row.
                    if (selectedVoucher != null && !selectedVoucher.equals(voucherBean) && isChecked) {
                        selectedVoucher.setSelect(false);
                        notifyPosition = mlist.indexOf(selectedVoucher);
                        notifyItemChanged(mlist.indexOf(selectedVoucher));
                        selectedVoucher = voucherBean;
                    } else if (selectedVoucher == null) {
                        selectedVoucher = voucherBean;
                        voucherBean.setSelect(isChecked);
                    }
                    // The listener is told unless this row is the one just deselected. Trace: A at
                    // 0 is selected and B at 2 is checked, so A is cleared, notifyPosition becomes
                    // 0, and 2 != 0 makes B selected and reported. Unchecking B later matches
                    // neither branch above, passes this test and reports null.
                    int indexOf = mlist.indexOf(voucherBean);
                    if (indexOf != notifyPosition || selectedVoucher == null) {
                        voucherBean.setSelect(isChecked);
                        mListener.onVoucherChoice(isChecked ? voucherBean : null);
                    }
                }


            });

            // The get button hands over its voucher without touching any checkbox or the selection
            // state.
            holder.tvGet.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onVoucherChoice(voucher);
                }
            });

            holder.itemView.setOnClickListener(v -> {
                // Tapping anywhere on a row with a checkbox toggles it, which then runs the same
                // listener as a direct tap.
                if (holder.checkBox.getVisibility() == View.VISIBLE)
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
            });
        } else if (srcholder instanceof TitleViewHolder) {
            ((TitleViewHolder) srcholder).tvTitle.setText(mlist.get(position).getUnUselist().size() + "张不可用代金券");
            ((TitleViewHolder) srcholder).tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the title at its bound position and appends its nested vouchers at
                    // the end of the list, then redraws everything. For example, [A, B, T] with
                    // three unusable vouchers x, y, z becomes [A, B, x, y, z].
                    GameVoucher.Voucher title = mlist.remove(position);
                    mlist.addAll(title.getUnUselist());
                    isExpand = true;
                    notifyDataSetChanged();
                }
            });
        }

    }

    /**
     * Colours are ARGB. Types 3 and 10 use one palette and background; 1, 2 and 11 use another; 12
     * repeats the second palette at alpha 0x80.
     */
    private void setStyle(ItemViewHolder holder, int type) {
        if (type == 3 || type == 10) {
            holder.tvSymbol.setTextColor(0xFFC25A00);
            holder.tvVoucherMoney.setTextColor(0xFFC25A00);
            holder.tvVoucherDesc.setTextColor(0xFF999999);
            holder.tvExpireTime.setTextColor(0xFF999999);
            holder.tvName.setTextColor(0xFF333333);
            holder.parentLL.setBackgroundResource(MResource.getIdByName(holder.parentLL.getContext(), "drawable", "shape_circle_8dp_border_ffedcd"));
        } else if (type == 1 || type == 2 || type == 11) {
            holder.tvSymbol.setTextColor(0xFFFF7500);
            holder.tvVoucherMoney.setTextColor(0xFFFF7500);
            holder.tvVoucherDesc.setTextColor(0xFF999999);
            holder.tvExpireTime.setTextColor(0xFF999999);
            holder.tvName.setTextColor(0xFF333333);
            holder.parentLL.setBackgroundResource(MResource.getIdByName(holder.parentLL.getContext(), "drawable", "shape_circle_border_ffffff"));
        } else if (type == 12) {
            // same colours as above at half opacity
            holder.tvSymbol.setTextColor(0x80FF7500);
            holder.tvVoucherMoney.setTextColor(0x80FF7500);
            holder.tvVoucherDesc.setTextColor(0x80999999);
            holder.tvExpireTime.setTextColor(0x80999999);
            holder.tvName.setTextColor(0x80333333);
            holder.parentLL.setBackgroundResource(MResource.getIdByName(holder.parentLL.getContext(), "drawable", "shape_circle_border_ffffff"));
        }

    }

    @Override
    public int getItemCount() {
        return mlist == null ? 0 : mlist.size();
    }

    /**
     * Every voucher whose id equals voucherId takes the response's code and becomes type 2, so it
     * rebinds with a checkbox instead of a get button. voucherId must be non-null, since equals is
     * called on it.
     */
    public void notifyItemData(GameVoucher.Voucher response, String voucherId) {
        for (GameVoucher.Voucher bean : mlist) {
            if (voucherId.equals(bean.getId())) {
                bean.setCode(response.getCode());
                bean.setType(2);
                notifyItemChanged(mlist.indexOf(bean));
            }
        }
    }

    /**
     * A null list is ignored. Otherwise the held list is cleared and refilled in place, then fully
     * redrawn.
     */
    public void notifyAllData(List<GameVoucher.Voucher> list) {
        if (list != null) {
            mlist.clear();
            mlist.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Each view is found by id name in the app package, so the item layout must define every one
     * of these ids.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public View parentLL;
        public TextView tvSymbol;
        public TextView tvVoucherMoney, tvVoucherDesc, tvName, tvExpireTime;
        public TextView tvGet;
        public CheckBox checkBox;
        public ImageView imgFlag;

        public ItemViewHolder(View itemView) {
            super(itemView);
            Context context = itemView.getContext();
            tvVoucherMoney = itemView.findViewById(context.getResources().getIdentifier("tv_voucher_money", "id", context.getPackageName()));
            tvVoucherDesc = itemView.findViewById(context.getResources().getIdentifier("tv_voucher_desc", "id", context.getPackageName()));
            tvName = itemView.findViewById(context.getResources().getIdentifier("tv_voucher_name", "id", context.getPackageName()));
            tvExpireTime = itemView.findViewById(context.getResources().getIdentifier("tv_voucher_expire_time", "id", context.getPackageName()));
            tvGet = itemView.findViewById(context.getResources().getIdentifier("tv_get_voucher", "id", context.getPackageName()));
            checkBox = itemView.findViewById(context.getResources().getIdentifier("checkBox_voucher", "id", context.getPackageName()));
            imgFlag = itemView.findViewById(context.getResources().getIdentifier("sw_img_flag", "id", context.getPackageName()));
            parentLL = itemView.findViewById(context.getResources().getIdentifier("item_layout", "id", context.getPackageName()));
            tvSymbol = itemView.findViewById(context.getResources().getIdentifier("tv_money_symbol", "id", context.getPackageName()));
        }
    }

    /**
     * Holds the single text view that shows the unusable-voucher count and expands the list on
     * tap.
     */
    public class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;

        public TitleViewHolder(View itemView) {
            super(itemView);
            Context context = itemView.getContext();
            tvTitle = itemView.findViewById(context.getResources().getIdentifier("tv_sw_invalid_voucher_title", "id", context.getPackageName()));
        }
    }


}

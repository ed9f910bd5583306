/*
 * Shows menu items as a RecyclerView list and reports taps on rows to an optional listener. The
 * adapter reads titles and selected flags from the caller's list, which it keeps by reference.
 * Callers that change those flags must notify the adapter before the rows are recoloured. Each
 * Holder captures the parent RecyclerView at creation so that a click can hand it to the listener
 * together with the row's current adapter position.
 */
package com.sohu.kuaizhan.wrapper.navi.scrollable;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.R;

import java.util.List;

import lib.kuaizhan.sohu.com.baselib.navimode.MenuItem;

/**
 * Horizontal menu adapter: each row shows a MenuItem title, in the caller's selected color when
 * the item is selected and in the divider grey otherwise.
 */
public class KZRecycleViewAdapter extends RecyclerView.Adapter<KZRecycleViewAdapter.Holder> {
    private Context mContext;
    private OnItemClickListener mItemClickListener;
    private List<MenuItem> mMenuItemList;
    private int mNormalColor;
    private int mSelectedColor;
    public KZRecycleViewAdapter(Context context, List<MenuItem> list, int selectedColor) {
        mContext = context;
        mMenuItemList = list;
        // The grey is resolved once here, so a later change of theme resources will not reach an
        // existing adapter.
        mNormalColor = context.getResources().getColor(R.color.color_divider_grey);
        mSelectedColor = selectedColor;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycleritem_menu_navi, null);
        // The parent is cast to RecyclerView so the holder can pass it to the click listener; this
        // adapter is therefore only usable inside a RecyclerView.
        return new Holder((RecyclerView) parent, view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The list is the caller's own, so a selected flag changed elsewhere appears on the next
        // bind.
        MenuItem menuItem = mMenuItemList.get(position);
        if (menuItem.selected) {
            holder.textView.setTextColor(mSelectedColor);
        } else {
            holder.textView.setTextColor(mNormalColor);
        }
        // A null or empty title is written as an empty string, so a recycled row never keeps the
        // previous item's text.
        holder.textView.setText(TextUtils.isEmpty(menuItem.title) ? "" : menuItem.title);
    }

    @Override
    public int getItemCount() {
        // The count always follows the current size of the shared list.
        return mMenuItemList.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        public TextView textView;
        public Holder(final RecyclerView recyclerView, View itemView) {
            super(itemView);
            // The listener is attached once per holder, not per bind, and the position is read at
            // click time, so it stays correct after items move.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, a tap does nothing.
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(recyclerView, getAdapterPosition());
                    }
                }
            });
            textView = (TextView) itemView.findViewById(R.id.tv_menu);
        }
    }
}

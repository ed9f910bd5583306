/*
 * Supplies the views for a flow layout of tags: one TextView per tag, inflated only when no child
 * view is passed in to reuse.
 */
package com.sohu.kuaizhan.wrapper.community.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.community.widget.CommFlowAdapter;

import java.util.List;

import lib.kuaizhan.sohu.com.baselib.communitymode.Tag;

/**
 * 标签流式布局的适配器：每个标签一个TextView，选中状态由tag.selected决定
 */
public class FlowTagAdapter extends CommFlowAdapter {

    private Context mContext;
    private List<Tag> mTagList;

    public FlowTagAdapter(Context context, List<Tag> tagList) {
        mContext = context;
        mTagList = tagList;
    }

    @Override
    public View getView(View child, int position, ViewGroup parent) {
        // The passed child may be a recycled tag view, so its text and selected state are set
        // again on every call, not only on inflation.
        if (child == null) {
            child = LayoutInflater.from(mContext).inflate(R.layout.item_flow_tag, parent, false);
        }
        // The title is shown when it is not empty; otherwise the tag's name is shown.
        Tag tag = mTagList.get(position);
        ((TextView) child).setText(TextUtils.isEmpty(tag.title) ? tag.name : tag.title);
        // 背景和文字颜色随选中状态变化（selector）
        child.setSelected(tag.selected);
        return child;
    }

    @Override
    public int getCount() {
        return mTagList.size();
    }
}

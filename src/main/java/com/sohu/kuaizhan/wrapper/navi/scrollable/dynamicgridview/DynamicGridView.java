/*
 * GridView for the top grid menu that only forwards the XML constructor; the column count comes
 * from the layout.
 */
package com.sohu.kuaizhan.wrapper.navi.scrollable.dynamicgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 顶部宫格菜单使用的GridView，列数在布局中设置
 */
public class DynamicGridView extends GridView {

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

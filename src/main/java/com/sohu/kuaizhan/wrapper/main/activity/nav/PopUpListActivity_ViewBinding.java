/*
 * Binds the list menu activity's parent frame by resource id after the parent binding has bound
 * the shared fields; unbind releases the parent first, then nulls this field.
 */
package com.sohu.kuaizhan.wrapper.main.activity.nav;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.internal.Utils;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.main.activity.BaseMainActivity_ViewBinding;

public class PopUpListActivity_ViewBinding<T extends PopUpListActivity> extends BaseMainActivity_ViewBinding<T> {
  @UiThread
  public PopUpListActivity_ViewBinding(T target, View source) {
    super(target, source);

    // Fails with the quoted field description if the id is missing or the view is not a
    // FrameLayout.
    target.mParentFrame = Utils.findRequiredViewAsType(source, R.id.parent_frame, "field 'mParentFrame'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;

    super.unbind();

    target.mParentFrame = null;
  }
}

/*
 * An ImageView that adds nothing; its two-argument constructor lets layouts inflate it from XML.
 */
package lib.kuaizhan.sohu.com.livemodule.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 用户资料弹窗里的头像视图
 */
public class EaseImageView extends ImageView {

    public EaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package lib.kuaizhan.sohu.com.baselib;

import lib.kuaizhan.sohu.com.baselib.ui.BaseActivity;

/**
 * 直播等模块页面的基类，行为与BaseActivity一致
 */
public class KuaizhanBaseActivity extends BaseActivity {
}

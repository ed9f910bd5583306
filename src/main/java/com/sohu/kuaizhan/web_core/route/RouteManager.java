package com.sohu.kuaizhan.web_core.route;

import com.sohu.kuaizhan.web_core.api.WardenApiHelper;
import com.tencent.smtt.sdk.WebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 网页内跳转的路由：依次交给已注册的路由，第一个处理了的为准
 */
public class RouteManager {

    public interface Route {
        boolean route(WebView view, String url);
    }

    private static final List<Route> sRoutes = new CopyOnWriteArrayList<>();

    public static void init() {
        sRoutes.clear();
        // warden://api/<name>?... 交给注册的JS API
        sRoutes.add(new Route() {
            @Override
            public boolean route(WebView view, String url) {
                return WardenApiHelper.shouldHandle(url) && WardenApiHelper.handle(view, url);
            }
        });
    }

    /**
     * @return true表示已被某个路由处理，WebView不应再加载该url
     */
    public static boolean route(WebView view, String url) {
        if (url == null) {
            return false;
        }
        for (Route route : sRoutes) {
            if (route.route(view, url)) {
                return true;
            }
        }
        return false;
    }
}

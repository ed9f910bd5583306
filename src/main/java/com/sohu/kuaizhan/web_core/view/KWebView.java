/*
 * Extends the Tencent WebView with the app's settings and sends every navigation and resource
 * request through the web core. Navigations go first to RouteManager and then to the
 * BasePageClient given to setPageClient, which also gets page start, finish and title events. GET
 * requests for HTML held in the HTML cache are answered from that cache at once, while a
 * background thread fetches the page again. Other cacheable GETs go through loadResource, which
 * applies OkHttp's HTTP cache rules against CacheManager and stores or revalidates entries.
 * Rejected hosts get an empty response, and everything else is left to the WebView.
 */
package com.sohu.kuaizhan.web_core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.sohu.kuaizhan.web_core.Warden;
import com.sohu.kuaizhan.web_core.cache.CacheEntry;
import com.sohu.kuaizhan.web_core.cache.CacheManager;
import com.sohu.kuaizhan.web_core.cache.KResponse;
import com.sohu.kuaizhan.web_core.proxy.ResourceProxy;
import com.sohu.kuaizhan.web_core.route.RouteManager;
import com.sohu.kuaizhan.wrapper.main.pageclient.BasePageClient;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import lib.kuaizhan.sohu.com.baselib.util.LogUtils;
import lib.kuaizhan.sohu.com.baselib.util.Utils;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.cache.CacheStrategy;

/**
 * App的WebView：UA后加上Warden的UA，下载交给Warden的下载监听，Warden.DEBUG时可调试网页；
 * 跳转先经RouteManager（warden://api/交给JS API），再交给页面回调BasePageClient；
 * 请求经web core：拒绝的host不请求，HtmlCache里存着的HTML页面直接用并在稍后刷新，
 * 可缓存的资源按HTTP缓存规则存取于CacheManager
 */
public class KWebView extends WebView {
    /**
     * Receives every navigation, page and title callback, which call it directly, so setPageClient
     * must run before the first load.
     */
    private BasePageClient mPageClient;

    public KWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Appends Warden's UA to the default string rather than replacing it, so servers still see
        // the normal browser UA first.
        settings.setUserAgentString(settings.getUserAgentString() + " " + Warden.getUserAgent());
        setDownloadListener(Warden.getDownloadListener());
        setWebContentsDebuggingEnabled(Warden.DEBUG);
        setWebViewClient(new KWebViewClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                mPageClient.onReceivedTitle(KWebView.this, title);
            }
        });
    }

    public void setPageClient(BasePageClient pageClient) {
        mPageClient = pageClient;
    }

    /**
     * 调用页面的JS回调callback，data为空时不带参数
     */
    public void sendResult(String callback, String data) {
        // JSONObject.quote turns data into a quoted and escaped JS string literal. For example,
        // callback cb with data hi runs cb("hi"), and null or empty data runs cb().
        evaluateJavascript(callback + "(" + (TextUtils.isEmpty(data) ? "" : JSONObject.quote(data)) + ");", null);
    }

    /**
     * 页面由系统WebView显示，不是X5内核
     */
    public boolean isX5Core() {
        return false;
    }

    public void onDestroy() {
        // Loading stops and the view leaves its parent before destroy(), so the destroyed WebView
        // is no longer in the layout.
        stopLoading();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        destroy();
    }

    private class KWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
            // RouteManager is asked first, and the page client is asked only when the URL was not
            // handled as a warden API call. If either returns true, the WebView stops loading the
            // URL.
            return RouteManager.route(KWebView.this, url) || mPageClient.shouldOverrideUrlLoading(KWebView.this, url);
        }

        @Override
        public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mPageClient.onPageStarted(KWebView.this, url);
        }

        @Override
        public void onPageFinished(android.webkit.WebView view, String url) {
            super.onPageFinished(view, url);
            mPageClient.onPageFinished(KWebView.this, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            ResourceProxy proxy = ResourceProxy.getInstance();
            // A response with a null mime type, encoding and stream gives the WebView no data for
            // a rejected URL, and no network request is made.
            if (proxy.isRejectUrl(url)) {
                return new WebResourceResponse(null, null, null);
            }
            // Only GETs are proxied, because WebResourceRequest does not expose a request body.
            // Returning null lets the WebView send other methods itself.
            if (!"GET".equalsIgnoreCase(request.getMethod())) {
                return null;
            }
            if (proxy.isHtmlResource(url)) {
                CacheEntry html = CacheManager.getInstance().findHtmlCache(url);
                // A cache hit is served immediately and refreshed in the background, so a changed
                // page only shows on a later load.
                if (html != null) {
                    refreshHtml(buildRequest(url, request.getRequestHeaders()), html.hashValue);
                    return new WebResourceResponse("text/html", "utf-8", html.inputStream);
                }
            }
            // Resources the proxy will not cache return null, and the WebView fetches them itself.
            return proxy.canCache(url) ? loadResource(buildRequest(url, request.getRequestHeaders())) : null;
        }
    }

    /**
     * Builds the OkHttp request from the WebView's URL and headers, then adds the cookie the
     * WebView CookieManager holds for that URL. header() replaces existing values, so any Cookie
     * header passed in is overwritten by the store's value.
     */
    private static Request buildRequest(String url, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // 压缩交给OkHttp，它会自己解压
            if (!"Accept-Encoding".equalsIgnoreCase(header.getKey())) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        String cookie = CookieManager.getInstance().getCookie(url);
        if (!TextUtils.isEmpty(cookie)) {
            builder.header("Cookie", cookie);
        }
        return builder.build();
    }

    /**
     * 缓存的HTML先给页面用，过Warden.getRequestDelayTime()毫秒后重新请求，内容变了就更新缓存
     */
    private static void refreshHtml(final Request request, final String hash) {
        // Each cache hit starts its own thread. Failures and interruptions are only logged, and
        // the old cached page stays in place.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(Warden.getRequestDelayTime());
                    Response response = Warden.getPageClient().newCall(request).execute();
                    // A failed status gives a null html, and nothing is saved.
                    String html = response.isSuccessful() ? response.body().string() : null;
                    response.close();
                    // Only a page whose hash differs from the cached hash is written back, so an
                    // unchanged page causes no cache write.
                    if (html != null && !Utils.hash(html).equals(hash)) {
                        CacheManager.getInstance().saveHtmlCache(request.url().toString(), html);
                    }
                } catch (IOException | InterruptedException e) {
                    LogUtils.e(e.getMessage());
                }
            }
        }).start();
    }

    /**
     * 可缓存的资源：新鲜的缓存直接用；否则请求网络（有缓存时带上校验头），
     * 304时更新缓存的头信息，其他响应能缓存就存下；网络不通时退回旧缓存
     */
    private static WebResourceResponse loadResource(Request request) {
        String url = request.url().toString();
        CacheManager cacheManager = CacheManager.getInstance();
        CacheEntry entry = cacheManager.findCache(url);
        Response cached = entry == null ? null : entry.response.toResponse(request);
        // OkHttp's strategy decides from the cached response's headers and the current time. A
        // null networkRequest means the cache is used as is, or the request forbids the network.
        // Otherwise networkRequest may carry If-None-Match or If-Modified-Since taken from the
        // cached entry.
        CacheStrategy strategy = new CacheStrategy.Factory(System.currentTimeMillis(), request, cached).get();
        if (strategy.networkRequest == null) {
            // When there is no network request and no usable cache, null lets the WebView load the
            // URL itself.
            return strategy.cacheResponse == null ? null : toWebResponse(entry.response, entry.inputStream);
        }
        try {
            Response response = Warden.getPageClient().newCall(strategy.networkRequest).execute();
            // Copies each Set-Cookie header into the WebView cookie store, because the WebView
            // never sees the headers of this OkHttp response.
            for (String cookie : response.headers("Set-Cookie")) {
                CookieManager.getInstance().setCookie(url, cookie);
            }
            // Headers in the 304 overwrite cached headers of the same name, for example a new Date
            // or Cache-Control, and keep the rest. The send and receive times come from this
            // check, so freshness is measured from now.
            if (response.code() == HttpURLConnection.HTTP_NOT_MODIFIED && strategy.cacheResponse != null) {
                Headers.Builder headers = cached.headers().newBuilder();
                for (String name : response.headers().names()) {
                    headers.set(name, response.header(name));
                }
                KResponse updated = KResponse.fromResponse(cached.newBuilder().headers(headers.build())
                        .sentRequestAtMillis(response.sentRequestAtMillis())
                        .receivedResponseAtMillis(response.receivedResponseAtMillis()).build(), request.isHttps());
                response.close();
                cacheManager.updateCache(url, updated);
                // The body still comes from the cached entry's stream; only the stored header
                // record changes.
                return toWebResponse(updated, entry.inputStream);
            }
            // Reads the whole body into memory, so the same bytes can be stored and also handed to
            // the WebView.
            byte[] data = response.body().bytes();
            KResponse kResponse = KResponse.fromResponse(response, request.isHttps());
            if (ResourceProxy.isCacheable(response, strategy.networkRequest)) {
                cacheManager.saveCache(url, kResponse, data);
            } else if (entry != null) {
                cacheManager.removeCache(url);
            }
            return toWebResponse(kResponse, new ByteArrayInputStream(data));
        } catch (IOException e) {
            LogUtils.e(e.getMessage());
            return entry == null ? null : toWebResponse(entry.response, entry.inputStream);
        }
    }

    /**
     * WebResourceResponse不接受3xx，这时返回null，让WebView自己加载
     */
    private static WebResourceResponse toWebResponse(KResponse response, InputStream data) {
        if (response.statusCode >= 300 && response.statusCode < 400) {
            return null;
        }
        Map<String, String> headers = new HashMap<>();
        for (int i = 0; i < response.headerList.size(); i++) {
            // 给出的数据已经解压；KResponse的encoding是字符集
            if (!"Content-Encoding".equalsIgnoreCase(response.headerList.get(i))) {
                headers.put(response.headerList.get(i), response.valueList.get(i));
            }
        }
        // The real status code and reason are passed through, so a 404 or 500 page reaches the
        // WebView with its own status.
        return new WebResourceResponse(response.contentType, response.encoding, response.statusCode,
                response.reason, headers, data);
    }
}

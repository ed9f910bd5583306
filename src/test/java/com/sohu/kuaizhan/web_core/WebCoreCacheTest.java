/*
 * Checks the web core's resource and HTML caches against a local HTTP server started for each
 * test. The server answers any path with the text of that path and a JavaScript content type. It
 * sends no-store for paths containing private and max-age=600 for all others. Tests store, read
 * back and remove entries through the CacheManager singleton, switch Warden's access token to show
 * that HTML is kept per token, and exercise ResourceProxy's host rules and HTML prefetching. Where
 * the work finishes later, they wait through AppStart.runUntil.
 */
package com.sohu.kuaizhan.web_core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sohu.kuaizhan.web_core.cache.CacheEntry;
import com.sohu.kuaizhan.web_core.cache.CacheManager;
import com.sohu.kuaizhan.web_core.cache.KResponse;
import com.sohu.kuaizhan.web_core.proxy.ResourceProxy;
import com.sohu.kuaizhan.wrapper.AppStart;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import lib.kuaizhan.sohu.com.baselib.util.IOUtils;
import lib.kuaizhan.sohu.com.baselib.util.Utils;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class WebCoreCacheTest {
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = ("body of " + path).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/javascript; charset=utf-8");
            // Paths containing private get no-store, so one server covers both the cacheable and
            // the non-cacheable case.
            exchange.getResponseHeaders().add("Cache-Control", path.contains("private") ? "no-store" : "max-age=600");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Sets up the cache code with the test application and resets Warden's access token before
        // each test; the HTML test changes the token and then restores it.
        Warden.initialize(RuntimeEnvironment.getApplication());
        Warden.mAccessToken = "";
    }

    @After
    public void tearDown() {
        // Stops at once, so the next test can bind its own server.
        server.stop(0);
    }

    @Test
    public void fetchedResourceIsStoredAndServedAgain() throws Exception {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(base + "/app.js").build();
        byte[] data;
        KResponse stored;
        try (Response response = client.newCall(request).execute()) {
            assertTrue(ResourceProxy.isCacheable(response, request));
            // Headers are captured before the body is read, and both happen inside the try so the
            // response is closed afterwards.
            stored = KResponse.fromResponse(response, false);
            data = response.body().bytes();
        }
        // The content type header is split: "text/javascript; charset=utf-8" gives type
        // text/javascript and encoding utf-8.
        assertEquals("text/javascript", stored.contentType);
        assertEquals("utf-8", stored.encoding);
        // Entries are keyed by the full URL string, so find and remove must pass the same string.
        CacheManager.getInstance().saveCache(request.url().toString(), stored, data);

        CacheEntry entry = CacheManager.getInstance().findCache(request.url().toString());
        assertNotNull(entry);
        // The entry's length equals the stored byte count, which is 15 for "body of /app.js".
        assertEquals(data.length, entry.length);
        assertEquals("body of /app.js", new String(IOUtils.toByteArray(entry.inputStream), StandardCharsets.UTF_8));
        // The stored headers rebuild a Response for the request with the original status and
        // headers.
        Response again = entry.response.toResponse(request);
        assertEquals(200, again.code());
        assertEquals("max-age=600", again.header("Cache-Control"));
        assertEquals("text/javascript", again.header("Content-Type"));

        CacheManager.getInstance().removeCache(request.url().toString());
        assertNull(CacheManager.getInstance().findCache(request.url().toString()));
    }

    @Test
    public void updatingHeadersOfAnEntryNoLongerStoredAnswersFalse() {
        String url = base + "/evicted.js";
        // Headers for a URL that was never saved.
        KResponse headers = new KResponse(Collections.singletonList("Cache-Control"), Collections.singletonList("max-age=600"),
                "utf-8", "text/javascript", 200, "OK", 0L, 0L, "http/1.1");
        // updateCache answers false when no entry exists, and the null check below shows it
        // creates none.
        assertFalse(CacheManager.getInstance().updateCache(url, headers));
        assertNull(CacheManager.getInstance().findCache(url));
    }

    @Test
    public void noStoreResponseIsNotCacheable() throws Exception {
        Request request = new Request.Builder().url(base + "/private.js").build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // no-store alone makes this 200 response non-cacheable.
            assertFalse(ResourceProxy.isCacheable(response, request));
        }
    }

    @Test
    public void htmlCacheKeepsPagePerAccessToken() throws Exception {
        String url = base + "/page.html";
        String html = "<html><body>hello</body></html>";
        // The page is saved under its URL for the current access token.
        assertTrue(CacheManager.getInstance().saveHtmlCache(url, html));

        CacheEntry entry = CacheManager.getInstance().findHtmlCache(url);
        // The entry carries the page text's MD5 hex, exactly as Utils.hash computes it.
        assertEquals(Utils.hash(html), entry.hashValue);
        assertEquals(html, IOUtils.toString(entry.inputStream));
        // Closed before the token changes, so the entry's stream is not left open.
        entry.close();

        // Under another token the same URL finds nothing, which shows that HTML entries are kept
        // per token.
        Warden.mAccessToken = "another-user";
        assertNull(CacheManager.getInstance().findHtmlCache(url));
        Warden.mAccessToken = "";
        // Back on the first token, the entry is still there; removal answers true, and a later
        // lookup finds nothing.
        assertTrue(CacheManager.getInstance().removeHtmlCache(url));
        assertNull(CacheManager.getInstance().findHtmlCache(url));
    }

    @Test
    public void proxyAppliesWhitelistRejectedHostsAndPrefetchesAddedHtml() throws Exception {
        ResourceProxy proxy = ResourceProxy.getInstance();
        String safe = "https://static.sitehub.example/js/app.js";
        // Polls until the proxy accepts a URL on the static host, before asserting anything else.
        // runUntil lets threads and the main looper run between tries and fails after 600 of them.
        AppStart.runUntil(() -> proxy.canCache(safe));
        // A host outside the rules is refused.
        assertFalse(proxy.canCache("https://elsewhere.example/app.js"));
        assertTrue(proxy.isRejectUrl(""));

        // rejectHost adds a host while running: its URLs can no longer be cached and count as
        // rejected.
        proxy.rejectHost("pic.sitehub.example");
        assertFalse(proxy.canCache("https://pic.sitehub.example/a.png"));
        assertTrue(proxy.isRejectUrl("https://pic.sitehub.example/a.png"));

        String page = base + "/home/";
        // Registering the local page as HTML makes it cacheable and leads to a fetch that fills
        // the HTML cache; the test waits until that entry appears.
        Warden.addHtml(page);
        assertTrue(proxy.canCache(page));
        assertTrue(proxy.isHtmlResource(page));
        AppStart.runUntil(() -> CacheManager.getInstance().findHtmlCache(page) != null);
        CacheEntry entry = CacheManager.getInstance().findHtmlCache(page);
        // The cached page is the server's answer for /home/.
        assertEquals("body of /home/", IOUtils.toString(entry.inputStream));
        entry.close();
    }
}

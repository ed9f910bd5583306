/*
 * Hostname check for HTTPS connections that hands every call to the platform's default
 * HttpsURLConnection hostname verifier and returns its verdict.
 */
package lib.kuaizhan.sohu.com.livemodule.live.auth;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 校验请求的域名
 */

public class TrustHostNameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}

/*
 * Captures an OkHttp response's metadata (headers, status, content type and charset, timings,
 * protocol and TLS handshake) as a Gson-serializable object, and rebuilds an OkHttp Response from
 * it. fromResponse flattens a live response, and the static or instance toResponse turns the
 * stored fields back into a Response bound to the caller's Request. The body is not held here, so
 * a rebuilt response carries no body from this class. Certificates are kept as base64 strings by
 * writeCertList and parsed back by readCertList.
 */
package com.sohu.kuaizhan.web_core.cache;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

import okhttp3.CipherSuite;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;

import okio.Buffer;
import okio.ByteString;

public class KResponse {
    /**
     * headerList and valueList are parallel: index i of each holds one header's name and value in
     * response order, so a header that appears more than once keeps each occurrence.
     */
    @SerializedName("headers")
    public List<String> headerList;
    @SerializedName("values")
    public List<String> valueList;
    @SerializedName("encoding")
    public String encoding;
    /**
     * Holds only the media type, lowercased, with any parameters after ';' stripped by
     * fromResponse.
     */
    @SerializedName("content_type")
    public String contentType;
    @SerializedName("status_code")
    public int statusCode;
    @SerializedName("reason")
    public String reason;

    /**
     * The TLS fields are set only by fromResponse for HTTPS responses that have a handshake;
     * otherwise they stay null and toResponse adds no handshake.
     */
    @SerializedName("cipher_suite")
    public String cipherSuite;
    /**
     * Each entry is the base64 of one certificate's encoded form; the list may be null when there
     * were no certificates or one failed to encode.
     */
    @SerializedName("local_cert")
    public List<String> localCertList;
    @SerializedName("peer_cert")
    public List<String> peerCertList;
    @SerializedName("tls_version")
    public String tlsVersion;


    @SerializedName("protocol")
    public String protocol;
    @SerializedName("send_request_mills")
    public long sentRequestMillis;
    @SerializedName("received_response_mills")
    public long receivedResponseMillis;

    /**
     * Leaves all TLS fields unset; fromResponse fills them afterwards.
     */
    public KResponse(List<String> headerList, List<String> valueList,
                     String encoding, String contentType,
                     int statusCode, String reason, long sentRequestMillis,
                     long receivedResponseMillis, String protocol) {
        this.reason = reason;
        this.valueList = valueList;
        this.encoding = encoding;
        this.contentType = contentType;
        this.statusCode = statusCode;
        this.headerList = headerList;

        this.sentRequestMillis = sentRequestMillis;
        this.receivedResponseMillis = receivedResponseMillis;
        this.protocol = protocol;

    }


    public static KResponse fromResponse(Response response, boolean isHttps) {
        int statusCode = response.code();
        int headerCount = response.headers().size();
        List<String> headerList = new ArrayList<>();
        List<String> valueList = new ArrayList<>();
        for (int i = 0; i < headerCount; i++) {
            headerList.add(response.headers().name(i));
            valueList.add(response.headers().value(i));
        }


        // Example: "Text/HTML; Charset=UTF-8" becomes "text/html; charset=utf-8", then splits into
        // "text/html" and " charset=utf-8", so contentType is "text/html" and encoding becomes
        // "utf-8", overriding any Content-Encoding value.
        String contentType = response.header("Content-Type", "text/plain").toLowerCase().trim();
        String encoding = response.header("Content-Encoding", "utf-8");
        if (contentType.contains(";")) {
            // The -1 limit keeps trailing empty strings, so "text/html;" still yields two elements
            // and results[1] exists.
            String[] results = contentType.split(";", -1);
            contentType = results[0];
            String charset = results[1];
            String key = "charset=";
            int index = charset.indexOf(key);
            if (index != -1) {
                encoding = charset.substring(index + key.length());
            }
        }

        // An empty status message is replaced by "OK" so the rebuilt response always has a message
        // to set.
        String reason = TextUtils.isEmpty(response.message()) ? "OK" : response.message();
        KResponse kResponse = new KResponse(headerList, valueList, encoding,
                contentType, statusCode, reason,
                response.sentRequestAtMillis(), response.receivedResponseAtMillis(),
                response.protocol().toString());
        //https
        if (isHttps) {
            Handshake handshake = response.handshake();
            if (handshake != null) {
                kResponse.cipherSuite = handshake.cipherSuite().javaName();

                kResponse.peerCertList = writeCertList(handshake.peerCertificates());
                kResponse.localCertList = writeCertList(handshake.localCertificates());
                // Guarded because the handshake may report no TLS version; tlsVersion then stays
                // null and toResponse passes null back.
                if (handshake.tlsVersion() != null) {
                    kResponse.tlsVersion = handshake.tlsVersion().javaName();

                }
            }
        }
        return kResponse;
    }

    /**
     * Returns null both for an empty list and when any certificate fails to encode, so callers
     * must accept null as well as a list.
     */
    private static List<String> writeCertList(List<Certificate> certificateList) {

        int size = certificateList.size();
        if (size > 0) {
            try {
                List<String> strings = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    byte[] bytes = certificateList.get(i).getEncoded();
                    String line = ByteString.of(bytes).base64();
                    strings.add(line);
                }
                return strings;
            } catch (CertificateEncodingException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * The Content-Type header is rebuilt from contentType, which no longer has its charset. For
     * example, a stored "text/html" with encoding "utf-8" produces "Content-Type: text/html" and a
     * single "Content-Encoding: utf-8".
     */
    public static Response toResponse(KResponse kResponse, Request request) {
        //header
        Response.Builder builder = new Response.Builder();
        int size = kResponse.headerList.size();
        for (int i = 0; i < size; i++) {
            String name = kResponse.headerList.get(i);
            if ("Content-Type".equalsIgnoreCase(name)) {
                builder.addHeader("Content-Type", kResponse.contentType);
            } else {
                builder.addHeader(name, kResponse.valueList.get(i));
            }
        }
        // header() replaces every copied Content-Encoding value with the single stored encoding.
        builder.header("Content-Encoding", kResponse.encoding);
        //set code and message
        builder.code(kResponse.statusCode)
                .message(kResponse.reason)
                .sentRequestAtMillis(kResponse.sentRequestMillis)
                .receivedResponseAtMillis(kResponse.receivedResponseMillis);
        // Protocol.get parses names such as "http/1.1", which is what Protocol.toString() produced
        // in fromResponse. An unknown name throws IOException, which is only printed, and the
        // protocol is left unset.
        try {
            builder.protocol(Protocol.get(kResponse.protocol));
        } catch (IOException e) {
            e.printStackTrace();
        }
        //set cert
        if (!TextUtils.isEmpty(kResponse.cipherSuite)) {
            CipherSuite cipherSuite = CipherSuite.forJavaName(kResponse.cipherSuite);
            List<Certificate> peerCerts = readCertList(kResponse.peerCertList);
            List<Certificate> localCerts = readCertList(kResponse.localCertList);
            Handshake handshake = Handshake.get(TextUtils.isEmpty(kResponse.tlsVersion)
                            ? null : TlsVersion.forJavaName(kResponse.tlsVersion),
                    cipherSuite,
                    peerCerts ,
                    localCerts );
            builder.handshake(handshake);
        }

        return builder.request(request).build();
    }

    /**
     * Inverse of writeCertList: returns an empty list for a null or empty stored list (Handshake
     * takes no null list), and null for the whole list if any entry fails to parse as X.509.
     */
    private static List<Certificate> readCertList(List<String> certList) {
        int length = certList == null ? 0 : certList.size();
        List<Certificate> certificates = new ArrayList<>();
        if (length > 0) {
            try {
                // One X.509 factory parses every entry in the list.
                CertificateFactory certFactory = CertificateFactory.getInstance("X.509");

                for (int i = 0; i < length; i++) {
                    String base64 = certList.get(i);
                    Buffer buffer = new Buffer();
                    // Each entry is decoded into its own buffer, so every certificate is read from
                    // a separate stream.
                    buffer.write(ByteString.decodeBase64(base64));
                    certificates.add(certFactory.generateCertificate(buffer.inputStream()));
                }
            } catch (CertificateException e) {
                certificates = null;
            }
        }
        return certificates;
    }

    /**
     * Convenience form of the static toResponse that uses this object as the stored response.
     */
    public Response toResponse(Request request) {
        return toResponse(this, request);
    }
}

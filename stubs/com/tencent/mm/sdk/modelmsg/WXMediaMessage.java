/*
 * Stand-in for the WeChat SDK's WXMediaMessage: the shared content with its title, description
 * and thumbnail.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /** What a message carries, e.g. a web page. */
    public interface IMediaObject {
    }
}

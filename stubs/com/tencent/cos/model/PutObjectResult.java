/*
 * Stand-in for the Tencent COS v4 SDK's upload result: where the stored file can be read.
 */
package com.tencent.cos.model;

public class PutObjectResult extends COSResult {
    public String source_url;
    public String resource_path;
    public String url;
}

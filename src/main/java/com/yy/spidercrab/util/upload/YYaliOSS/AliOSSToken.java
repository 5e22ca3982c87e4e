/*
 * Immutable bundle of temporary access credentials and bucket location that the upload service
 * hands to Uploader.uploadFile; every field is final and set once by the constructor, with getters
 * only.
 */
package com.yy.spidercrab.util.upload.YYaliOSS;

public class AliOSSToken {

    private final String accessKeyId;
    private final String accessKeySecret;
    private final String securityToken;
    private final String bucketName;
    private final String bucketDns; //所创建的储存空间测url域名
    private final String endpoint;
    private final long expiration; // 返回有效期

    /**
     * Seven positional arguments, six of them strings, so callers must keep the order exactly;
     * nothing is checked, so nulls are stored as given.
     */
    public AliOSSToken(String accessKeyId, String accessKeySecret, String securityToken, String bucketName, String bucketDns, String endpoint, long expiration) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
        this.bucketName = bucketName;
        this.bucketDns = bucketDns;
        this.endpoint = endpoint;
        this.expiration = expiration;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getBucketDns() {
        return bucketDns;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public long getExpiration() {
        return expiration;
    }
}

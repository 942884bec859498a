/*
 * Holds the five string fields of a temporary-credential reply behind getters only; status is a
 * String, so the "200" check is a string comparison, and expiration is kept as raw text.
 */
package com.branolor.woxiao_teacher.entity.wkb;

/**
 * An STS token reply; status "200" means the credentials are valid.
 */
public class STS_TokenEntity {
    private String status;
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private String expiration;

    public String getStatus() {
        return status;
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

    public String getExpiration() {
        return expiration;
    }
}

/*
 * Hands SHA-1 hashing to SHA1Utils; AesException is declared but never thrown here.
 */
package com.syrizo.wework.sdk.crypt;

import com.syrizo.wework.msg.common.utils.SHA1Utils;

/**
 * SHA-1 摘要, 小写十六进制
 */
public class SHA1 {

    public static String sha1(String text) throws AesException {
        return SHA1Utils.digest(text);
    }
}

/*
 * Checked exception with a message and a cause, for a signature that could not be computed.
 */
package com.syrizo.wework.sdk.crypt;

/**
 * 签名计算失败
 */
public class AesException extends Exception {
    private static final long serialVersionUID = 1L;

    public AesException(String message, Throwable cause) {
        super(message, cause);
    }
}

/*
 * An unchecked error that keeps a return code and message as fields and formats both into its
 * text, e.g. ret 5 and msg "x" give "WeWorkFinanceSdk error(5): x".
 */
package com.syrizo.wework.sdk.exception;

public class FinanceSdkException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private static final String MESSAGE_FORMAT = "WeWorkFinanceSdk error(%d): %s";

    private long ret;
    private String msg;

    public FinanceSdkException(long ret, String msg) {
        super(String.format(MESSAGE_FORMAT, ret, msg));
        this.ret = ret;
        this.msg = msg;
    }

    public long getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}

package com.syrizo.common.exception;

import com.syrizo.common.errorcode.CommonErrorCode;

import lombok.Getter;

/** Unchecked exception for a business rule failure, carrying its common error code. */
@Getter
public class BusinessException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final CommonErrorCode errorCode;

    public BusinessException(CommonErrorCode errorCode) {
        // The error code's default message becomes the exception message.
        super(errorCode.getMessage());
        this.errorCode = errorCode;
    }

    /**
     * A specific message replaces the default text, while the code still tells which kind of
     * failure it is.
     */
    public BusinessException(CommonErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}

package com.syrizo.common.utils;

import com.syrizo.common.errorcode.CommonErrorCode;

/** Maps error codes to the codes returned to API clients. */
public final class ErrorCodeUtil {

    private ErrorCodeUtil() {
    }

    public static long getUniverseErrorCode(CommonErrorCode errorCode) {
        // The enum's own code, widened to long for ApiResult.
        return errorCode.getCode();
    }
}

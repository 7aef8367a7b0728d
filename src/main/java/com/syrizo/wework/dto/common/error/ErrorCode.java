/*
 * Declares a contract exposing an error's code and message as strings.
 */
package com.syrizo.wework.dto.common.error;

public interface ErrorCode {

    public String getCode();

    public String getMsg();
}

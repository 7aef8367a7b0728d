/*
 * Serializable carrier for an error code and message, with Lombok-generated accessors, equals,
 * hashCode and toString.
 */
package com.syrizo.wework.link.common_dto.dto;

import java.io.Serializable;

import lombok.Data;

@Data
public class WxError implements Serializable {

    private static final long serialVersionUID = 7295992908096579353L;

    int errCode;

    String errMsg;

}

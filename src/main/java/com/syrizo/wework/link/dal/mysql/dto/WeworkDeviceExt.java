/*
 * Extends the device entity with a flag marking a new device; Lombok generates its accessors, and
 * toString also reports the flag.
 */
package com.syrizo.wework.link.dal.mysql.dto;

import com.syrizo.wework.link.dal.mysql.entity.WeworkDevice;

import lombok.Data;

/**
 * 企业微信终端扩展信息
 */
@Data
public class WeworkDeviceExt extends WeworkDevice {
    /**
     * 是否为新设备
     */
    boolean isNew;

    @Override
    public String toString() {
        // The parent's text and this class's text are joined with no separator, giving "<parent
        // text>WeworkDeviceExt{isNew=true}".
        return super.toString() + "WeworkDeviceExt{" +
                "isNew=" + isNew +
                '}';
    }
}

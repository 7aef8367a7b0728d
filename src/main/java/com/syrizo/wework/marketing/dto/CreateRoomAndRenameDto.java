/*
 * Parsed callback body of a create-and-rename command: the new room id, its final name and its QR
 * code.
 */
package com.syrizo.wework.marketing.dto;

import lombok.Data;

/**
 * 建群并改名的结果（回调的 body）
 */
@Data
public class CreateRoomAndRenameDto {
    private String chatRoomId;

    /** 改好的群名 */
    private String nickname;

    /** 群二维码 */
    private String qrCode;
}

package com.syrizo.wework.dto.common.enums;

/**
 * 素材类型（material.type）。
 * The values of the message kinds are those of AutoReplyMessageType, so a material's type can be
 * used as a message type; SOP (a list of materials) takes a value that is no message type.
 */
public enum MaterialType {

    /**
     * 2:图片
     */
    IMAGE(2),

    /**
     * 3:链接
     */
    LINK(3),

    /**
     * 4:语音
     */
    VOICE(4),

    /**
     * 5:视频
     */
    VIDEO(5),

    /**
     * 6:文件
     */
    FILE(6),

    /**
     * 11:SOP（素材组合）
     */
    SOP(11);

    private final int code;

    MaterialType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Null for null or an unknown code.
     */
    public static MaterialType getType(Integer code) {
        if (code == null) {
            return null;
        }
        for (MaterialType type : values()) {
            // The comparison unboxes code, and the null check above keeps that from throwing.
            // Codes 1 and 7 to 10 are message types but not materials, so they give null here.
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}

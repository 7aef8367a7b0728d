/*
 * Allowed file extensions for each kind of material that can be sent, checked without regard to
 * case.
 */
package com.syrizo.wework.material.enums;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 企业微信可发送的素材文件格式（扩展名，不分大小写）
 */
public enum MaterialFileLimit {

    wework_image("jpg", "jpeg", "png", "gif"),

    wework_voice("mp3", "amr", "wav", "m4a"),

    wework_video("mp4"),

    wework_file("pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "zip");

    private final List<String> formats;

    MaterialFileLimit(String... formats) {
        // The list is fixed-size and built once per constant, so it never changes at runtime.
        this.formats = Arrays.asList(formats);
    }

    public boolean checkFormat(String format) {
        // Lowercasing with Locale.ROOT avoids locale-specific case rules; example: "PNG" becomes
        // "png" and matches wework_image, while null gives false.
        return format != null && formats.contains(format.toLowerCase(Locale.ROOT));
    }

    public static boolean checkFormat(MaterialFileLimit limit, String format) {
        return limit.checkFormat(format);
    }

    /**
     * 是否为任一类可发送的格式
     */
    public static boolean contains(String format) {
        // True when any of the four kinds lists the format; example: "m4a" matches only
        // wework_voice, and "bmp" matches none.
        return Arrays.stream(values()).anyMatch(limit -> limit.checkFormat(format));
    }
}

/*
 * Static helper giving a content fingerprint of raw bytes.
 */
package com.syrizo.wework.material.utils;

import com.syrizo.wework.msg.common.utils.SHA1Utils;

/**
 * 文件工具
 */
public final class FileUtil {

    private FileUtil() {
    }

    /**
     * 文件内容的 sha1（去重用的文件指纹）
     */
    public static String getSha1(byte[] data) {
        // The same bytes always give the same digest, so equal files can be found as duplicates.
        return SHA1Utils.digest(data);
    }
}

/*
 * Downloads an outside image into memory, detects its format from the first bytes of the content
 * and works out a file name from the address path, returning null instead of throwing when
 * anything fails.
 */
package com.syrizo.wework.material.utils;

import com.syrizo.common.utils.HttpClientUtils;
import com.syrizo.wework.material.dto.RamImageDto;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLConnection;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 下载外部图片到内存
 */
public final class ExternalImgGet {

    private static final Logger log = LoggerFactory.getLogger(ExternalImgGet.class);

    private ExternalImgGet() {
    }

    /**
     * 下载图片; 文件名取地址路径的最后一段，没有扩展名时补上按内容识别的格式; 下载失败为 null
     */
    public static RamImageDto get(String url) {
        try {
            byte[] data = HttpClientUtils.download(url);
            // The format comes from the magic bytes at the start of the data, not from the address
            // or any header, and it is null when they are not recognised.
            String contentType = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(data));
            // Example: "image/png" becomes "png"; a content type that is not an image gives null.
            String format = contentType != null && contentType.startsWith("image/")
                    ? contentType.substring("image/".length()) : null;
            // URI.create throws IllegalArgumentException on a malformed address, which the catch
            // below turns into null; for an opaque URI the path is null, and the name comes back
            // null too.
            String fileName = FilenameUtils.getName(URI.create(url).getPath());
            // Example: path ".../photo" with detected png becomes "photo.png"; an empty or null
            // name becomes "image.png"; a name that already has an extension is kept even if it
            // differs from the detected format.
            if (StringUtils.isBlank(FilenameUtils.getExtension(fileName)) && format != null) {
                fileName = StringUtils.defaultIfBlank(fileName, "image") + "." + format;
            }
            RamImageDto image = new RamImageDto();
            image.setData(data);
            image.setFileName(fileName);
            image.setFormat(format);
            return image;
        } catch (IOException | IllegalArgumentException e) {
            // The failure is logged with its stack trace, and the caller receives null.
            log.error("get external image failed, url={}", url, e);
            return null;
        }
    }
}

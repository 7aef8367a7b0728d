/*
 * Spring component that builds one OSS client from configuration and exposes a static upload. The
 * constructor stores the client and settings in static fields, so uploadFile works only after
 * Spring has created this bean. close shuts the client down when the context is destroyed.
 */
package com.syrizo.wework.msg.common.utils;

import com.aliyun.oss.OSS;
import com.aliyun.oss.OSSClientBuilder;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.annotation.PreDestroy;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 阿里云 OSS 上传: 文件存到 aliyun.oss.bucket 的 aliyun.oss.dir 下（对象名即文件名），返回
 * aliyun.oss.url-prefix 下的访问地址
 */
@Component
public class AliyunOssUtils {

    private static OSS client;
    private static String bucket;
    private static String dir;
    private static String urlPrefix;

    public AliyunOssUtils(@Value("${aliyun.oss.endpoint}") String endpoint,
                          @Value("${aliyun.oss.access-key-id}") String accessKeyId,
                          @Value("${aliyun.oss.access-key-secret}") String accessKeySecret,
                          @Value("${aliyun.oss.bucket}") String bucket,
                          @Value("${aliyun.oss.dir}") String dir,
                          @Value("${aliyun.oss.url-prefix}") String urlPrefix) {
        AliyunOssUtils.client = new OSSClientBuilder().build(endpoint, accessKeyId, accessKeySecret);
        AliyunOssUtils.bucket = bucket;
        AliyunOssUtils.dir = dir;
        AliyunOssUtils.urlPrefix = urlPrefix;
    }

    @PreDestroy
    public void close() {
        client.shutdown();
    }

    /**
     * 上传文件, 返回文件的访问地址
     */
    public static String uploadFile(File file) {
        // The object key is dir/fileName, so uploads with the same file name land on the same
        // object.
        String key = dir + "/" + file.getName();
        client.putObject(bucket, key, file);
        // URLEncoder turns spaces into '+', so those are rewritten as %20 for a path. Example: dir
        // img and file "a b.png" give urlPrefix/img/a%20b.png; dir itself is not encoded.
        return urlPrefix + "/" + dir + "/" + URLEncoder.encode(file.getName(), StandardCharsets.UTF_8).replace("+", "%20");
    }
}

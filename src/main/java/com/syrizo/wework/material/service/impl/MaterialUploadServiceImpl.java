/*
 * Stores uploaded or downloaded media in Aliyun OSS and records each stored file in the
 * material-file table, keyed by the SHA-1 of its bytes so that content already recorded is reused
 * instead of being uploaded again. Every public entry point reads the bytes, hashes them and looks
 * up a row through getBySha1, returning that row's addresses when one exists. Otherwise it writes
 * the bytes to a uniquely named file under a relative temp directory, uploads it through the
 * private upload(File), saves a MaterialFile and removes the temp file. For voice and video,
 * upload also asks MediaOpService for covers, silk/mp3 transcodes and durations, and can repair an
 * existing row that lacks them.
 */
package com.syrizo.wework.material.service.impl;

import com.google.common.base.Preconditions;
import com.syrizo.common.errorcode.CommonErrorCode;
import com.syrizo.common.exception.BusinessException;
import com.syrizo.common.utils.HttpClientUtils;
import com.syrizo.common.utils.MD5Utils;
import com.syrizo.wework.dal.material.entity.MaterialFile;
import com.syrizo.wework.dal.material.mapper.MaterialFileMapper;
import com.syrizo.wework.material.dto.RamImageDto;
import com.syrizo.wework.material.dto.req.ExternalImageReq;
import com.syrizo.wework.material.dto.resp.ExternalImageResp;
import com.syrizo.wework.material.dto.resp.MyStorage;
import com.syrizo.wework.material.enums.MaterialFileLimit;
import com.syrizo.wework.material.service.MaterialUploadService;
import com.syrizo.wework.material.utils.ExternalImgGet;
import com.syrizo.wework.material.utils.FileUtil;
import com.syrizo.wework.media.MediaOpService;
import com.syrizo.wework.media.dto.TranscodeMediaInfoDto;
import com.syrizo.wework.msg.common.utils.AliyunOssUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StopWatch;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 *  服务实现类
 * </p>
 * 素材文件上传，并且进行转码
 */
@Service
public class MaterialUploadServiceImpl implements MaterialUploadService {
    private final static Logger log = LoggerFactory.getLogger(MaterialUploadServiceImpl.class);

    @Autowired
    private MaterialFileMapper materialFileMapper;
    @Autowired
    private MediaOpService mediaOpService;

    /**
     * Full material upload: returns the transcode address in url, the preview (video cover or
     * voice extra file) in url2 and the original OSS address in url3 for voice and video; any
     * failure after the dedupe step surfaces as a BusinessException with "素材上传失败".
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public MyStorage upload(MultipartFile multipartFile, String fileName) {
        // The extension is taken from the client-supplied name, not the bytes, so "clip.mp4" is
        // treated as video even if its content is not.
        String format = FilenameUtils.getExtension(fileName);
        if (!MaterialFileLimit.contains(format)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "不支持的格式");
        }
        // The StopWatch only times steps for the log; each start must be matched by a stop before
        // the next start, or StopWatch throws IllegalStateException.
        StopWatch watch = new StopWatch();
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        try {
            IOUtils.copy(multipartFile.getInputStream(), output, 1024 * 4);
        } catch (IOException e) {
            log.error("上传文件失败", e);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "上传文件失败");
        }
        byte[] data = output.toByteArray();
        watch.start("计算文件指纹");
        String sha1 = FileUtil.getSha1(data);
        watch.stop();
        log.info("计算文件指纹耗时：{}", watch.getLastTaskTimeMillis());
        watch.start();
        MaterialFile materialFile = materialFileMapper.getBySha1(sha1);
        watch.stop();
        log.info("查询文件指纹耗时：{}", watch.getLastTaskTimeMillis());
        // When the existing row cannot be repaired or built, the exception is only logged and
        // control falls through to the full upload below, which uploads the bytes again and passes
        // a fresh record with the same digest to insertOrUpdate.
        if (materialFile != null) {
            log.info("file existed, id:{}", materialFile.getId());
            try {
                // 检查返回的url是否需要更新掉
                checkAndUpdateUrl(materialFile);
                MyStorage s = build(materialFile, fileName);
                watch.prettyPrint();
                return s;
            } catch (Exception e) {
                log.error("material file url is not valid, update, fileId={}", materialFile.getId());

            }
        }
        //上传到OSS并且保存
        File source = null;
        String trans = null;
        String prev = null;
        try {
            watch.start();
            String newFileName = buildNewFileName(fileName);
            // The file lives in a "temp" directory relative to the working directory; mkdir
            // creates only that last level, which is enough because the absolute parent of "temp"
            // is the working directory itself.
            source = new File("temp", newFileName).getAbsoluteFile();
            if (!source.getParentFile().exists()) {
                source.getParentFile().mkdir();
            }
            FileUtils.writeByteArrayToFile(source, data);
            watch.stop();
            log.info("写文件耗时：{}", watch.getLastTaskTimeMillis());
            watch.start();
            MyStorage mainStorage = upload(source);
            watch.stop();
            log.info("主文件上传耗时：{}", watch.getLastTaskTimeMillis());
            mainStorage.setFileName(fileName);
            String origin = mainStorage.getUrl();
            // trans starts as the original address so that formats which are neither video nor
            // voice still get transcodeUrl equal to url and a non-null url in the result.
            trans = origin;
            materialFile = new MaterialFile();
            // Video keeps its original as the transcode; only a cover frame is fetched, and
            // checkCover rejects a blank one with IllegalArgumentException, which the outer catch
            // turns into a BusinessException.
            if (MaterialFileLimit.checkFormat(MaterialFileLimit.wework_video, format)) {
                mainStorage.setUrl3(origin);
                watch.start();
                prev = mediaOpService.getCover(origin);
                checkCover(prev);
                watch.stop();
                log.info("获取mp4封面耗时：{}", watch.getLastTaskTimeMillis());

            } else if (MaterialFileLimit.checkFormat(MaterialFileLimit.wework_voice, format)) {
                // Voice is replaced by its transcode: trans becomes the transcode URL, prev the
                // extra file, and the duration comes from the same DTO, so checkDuration later
                // leaves it untouched.
                mainStorage.setUrl3(origin);
                // 语音转码
                watch.start();
                TranscodeMediaInfoDto dto = mediaOpService.downloadAndTransToSilkAndMp3(origin);
                checkTranscodeDto(dto);
                trans = dto.getTranscodeUrl();
                prev = dto.getExtraUrl();
                materialFile.setDuration(dto.getDuration());
                watch.stop();
                log.info("转码silk和mp3耗时：{}", watch.getLastTaskTimeMillis());

            }
            // The MD5Encode8 values stored next to each URL are derived from the final URLs, so
            // they must be recomputed whenever a URL changes, as checkAndUpdateUrl also does.
            if (trans != null) {
                materialFile.setTranscodeUrl(trans);
                materialFile.setTranscodeUrlMd5(MD5Utils.MD5Encode8(trans));
                mainStorage.setUrl(trans);
            }
            if (prev != null) {
                materialFile.setPreviewUrl(prev);
                materialFile.setPreviewUrlMd5(MD5Utils.MD5Encode8(prev));
                mainStorage.setUrl2(prev);
            }

            // Size is stored in whole kilobytes with truncation: a 2,500-byte file becomes 2 and
            // anything under 1,024 bytes becomes 0.
            materialFile.setSize((int) (source.length() / 1024L));
            mainStorage.setSize(materialFile.getSize());
            materialFile.setDigest(sha1);
            materialFile.setFormat(format);
            materialFile.setUrl(origin);
            materialFile.setUrlMd5(MD5Utils.MD5Encode8(origin));
            // Must run after setFormat and setUrl, because it chooses its branch by format and
            // queries the duration of the stored URL.
            checkDuration(materialFile);
            mainStorage.setDuration(materialFile.getDuration());
            // 持久化数据库
            materialFileMapper.insertOrUpdate(materialFile);
            return mainStorage;
        } catch (Exception e) {
            //可能出现的异常
            log.error("素材上传失败", e);
            // Every checked or runtime failure in this block, including Preconditions failures and
            // BusinessException from upload(File), is replaced by this single message; the
            // original is only logged.
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "素材上传失败");
        } finally {
            // Runs on success and failure alike, so the temp copy never outlives the request
            // unless delete itself fails.
            if (source != null && source.exists()) {
                source.delete();
            }
        }

    }

    /**
     * Plain upload without transcoding or cover extraction: the record gets duration 0 and uses
     * the OSS address as both url and transcodeUrl.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public MyStorage uploadFile(MultipartFile multipartFile, String fileName) {
        String format = FilenameUtils.getExtension(fileName);
        if (!MaterialFileLimit.contains(format)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "未识别的格式");
        }
        StopWatch watch = new StopWatch();
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        try {
            IOUtils.copy(multipartFile.getInputStream(), output, 1024 * 4);
        } catch (IOException e) {
            e.printStackTrace();
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR);
        }
        byte[] data = output.toByteArray();
        watch.start("计算文件指纹");
        String sha1 = FileUtil.getSha1(data);
        watch.stop();
        log.info("计算文件指纹耗时：{}", watch.getLastTaskTimeMillis());

        watch.start();
        MaterialFile materialFile = materialFileMapper.getBySha1(sha1);
        watch.stop();
        log.info("查询文件指纹耗时：{}", watch.getLastTaskTimeMillis());
        // On a digest hit only the file name and original url are returned, without url2, url3 or
        // duration, unlike upload.
        if (materialFile != null) {
            MyStorage s = new MyStorage();
            s.setFileName(fileName);
            s.setUrl(materialFile.getUrl());
            return s;
        }
        //上传到OSS并且保存
        File source = null;
        try {
            watch.start();
            String newFileName = buildNewFileName(fileName);
            source = new File("temp", newFileName).getAbsoluteFile();
            if (!source.getParentFile().exists()) {
                source.getParentFile().mkdir();
            }
            FileUtils.writeByteArrayToFile(source, data);
            watch.stop();
            log.info("写文件耗时：{}", watch.getLastTaskTimeMillis());
            watch.start();
            MyStorage mainStorage = upload(source);
            watch.stop();
            log.info("主文件上传耗时：{}", watch.getLastTaskTimeMillis());
            mainStorage.setFileName(fileName);
            String url = mainStorage.getUrl();
            materialFile = new MaterialFile();
            materialFile.setSize((int) (source.length() / 1024L));
            materialFile.setDuration(0L);
            materialFile.setDigest(sha1);
            materialFile.setFormat(format);
            materialFile.setUrl(url);
            materialFile.setUrlMd5(MD5Utils.MD5Encode8(url));

            materialFile.setTranscodeUrl(url);
            materialFile.setTranscodeUrlMd5(MD5Utils.MD5Encode8(url));
            // 持久化数据库
            materialFileMapper.insertOrUpdate(materialFile);
            return mainStorage;
        } catch (Exception e) {
            //可能出现的异常
            log.error("素材上传失败", e);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "素材上传失败");

        } finally {
            if (source != null && source.exists()) {
                source.delete();
            }
        }
    }


    /**
     * 时长为空时补全：音视频查询实际时长，其他格式置为0
     */
    private void checkDuration(MaterialFile file) {
        // Only fills a missing duration: voice and video ask MediaOpService for the real length of
        // the stored URL and fail through Preconditions when it returns null; every other format
        // gets 0.
        if (file.getDuration() == null) {
            if (MaterialFileLimit.checkFormat(MaterialFileLimit.wework_voice, file.getFormat())
            || MaterialFileLimit.checkFormat(MaterialFileLimit.wework_video, file.getFormat())) {
                Long duration = mediaOpService.getMediaDuration(file.getUrl());
                Preconditions.checkArgument(Objects.nonNull(duration), "获取素材时长失败");
                file.setDuration(duration);
            } else {
                file.setDuration(0L);
            }
        }
    }


    /**
     * 检查数据库中的url是否完整，缺失时重新生成并更新
     */
    private void checkAndUpdateUrl(MaterialFile materialFile) {
        // Repairs a row found by digest: a video missing its cover gets one, a voice missing
        // either its transcode or preview is transcoded again and all three voice fields plus
        // duration are overwritten.
        String format = materialFile.getFormat();
        boolean update = false;
        if (MaterialFileLimit.checkFormat(MaterialFileLimit.wework_video, format)) {
            if (StringUtils.isBlank(materialFile.getPreviewUrl())) {
                String cover = mediaOpService.getCover(materialFile.getUrl());
                checkCover(cover);
                materialFile.setPreviewUrl(cover);
                materialFile.setPreviewUrlMd5(MD5Utils.MD5Encode8(cover));
                update = true;
            }
        } else if (MaterialFileLimit.checkFormat(MaterialFileLimit.wework_voice, format)) {
            if (StringUtils.isBlank(materialFile.getTranscodeUrl()) || StringUtils.isBlank(materialFile.getPreviewUrl())) {
                TranscodeMediaInfoDto dto = mediaOpService.downloadAndTransToSilkAndMp3(materialFile.getUrl());
                checkTranscodeDto(dto);
                materialFile.setTranscodeUrl(dto.getTranscodeUrl());
                materialFile.setTranscodeUrlMd5(MD5Utils.MD5Encode8(dto.getTranscodeUrl()));
                materialFile.setPreviewUrl(dto.getExtraUrl());
                materialFile.setPreviewUrlMd5(MD5Utils.MD5Encode8(dto.getExtraUrl()));
                materialFile.setDuration(dto.getDuration());
                update = true;
            }
        }
        // The row is written back only when something was regenerated, and
        // updateByPrimaryKeySelective relies on the id read from the database.
        if (update) {
            materialFileMapper.updateByPrimaryKeySelective(materialFile);
        }
    }

    /**
     * 检查获取到的封面地址是否为空
     */
    private void checkCover(String cover) {
        // Throws IllegalArgumentException for null, empty or whitespace-only cover addresses.
        Preconditions.checkArgument(StringUtils.isNotBlank(cover), "获取封面失败");
    }

    /**
     * Requires a non-null DTO with non-blank transcode and extra URLs and a non-null duration, so
     * callers can read all three without further checks.
     */
    private void checkTranscodeDto(TranscodeMediaInfoDto dto) {
        Preconditions.checkArgument(Objects.nonNull(dto) && StringUtils.isNotBlank(dto.getTranscodeUrl())
                && StringUtils.isNotBlank(dto.getExtraUrl()) && Objects.nonNull(dto.getDuration()), "素材转码失败");
    }

    /**
     * 构建文件名
     */
    private String buildNewFileName(final String fileName) {
        // Keeps only the extension of the client name: "clip.mp4" becomes a random UUID plus
        // ".mp4", and a name with no extension becomes the bare UUID.
        String extension = FilenameUtils.getExtension(fileName);
        if (StringUtils.isNotBlank(extension)) {
            return UUID.randomUUID().toString() + "." + extension;
        }
        return UUID.randomUUID().toString();
    }

    /**
     * 把外部图片上传到 OSS
     */
    @Override
    public ExternalImageResp uploadExternalImage2OSS(ExternalImageReq param) {
        // Fetches an image from a remote address, dedupes it by SHA-1 and stores it in OSS,
        // returning only the file name and url.
        Preconditions.checkArgument(param != null, "参数为空");
        Preconditions.checkArgument(StringUtils.isNoneBlank(param.getUrl()), "图片地址为空");

        ExternalImageResp resp = null;

        // 1. 利用图片地址在外网获取图片
        RamImageDto image = ExternalImgGet.get(param.getUrl());
        Preconditions.checkArgument(image != null, "获取图片失败");

        //1.1 检查图片是否已经保存过
        byte[] data = image.getData();
        // The digest lookup comes before the format check, so a previously stored file is returned
        // even if its format would not pass the image check.
        String sha1 = FileUtil.getSha1(data);
        MaterialFile materialFile = materialFileMapper.getBySha1(sha1);
        if (materialFile != null) {
            resp = new ExternalImageResp();
            resp.setFileName(image.getFileName());
            resp.setUrl(materialFile.getUrl());
            return resp;
        }

        // When the name has no extension, the format reported by ExternalImgGet is used instead,
        // and it must pass the wework_image check.
        String fileName = image.getFileName();
        String format = FilenameUtils.getExtension(fileName);
        if (StringUtils.isBlank(format)) {
            format = image.getFormat();
        }
        if (!MaterialFileLimit.wework_image.checkFormat(format)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "未识别的格式");
        }

        File source = null;

        try {
            // 2. 把临时文件保存到本地
            String newFileName = UUID.randomUUID().toString() + "-" + FilenameUtils.getName(fileName);
            // Unlike buildNewFileName, the temp name keeps the whole base name after a UUID
            // prefix; FilenameUtils.getName drops any directory part, so "a/b/cat.png" becomes
            // "<uuid>-cat.png".
            source = new File("temp", newFileName).getAbsoluteFile();
            if (!source.getParentFile().exists()) {
                source.getParentFile().mkdir();
            }
            FileUtils.writeByteArrayToFile(source, data);

            // 3. 把临时文件存储到 OSS
            MyStorage mainStorage = upload(source);
            String url = mainStorage.getUrl();
            resp = new ExternalImageResp();
            resp.setFileName(fileName);
            resp.setUrl(url);

            // 4. 保存图片地址到 MySQL
            materialFile = new MaterialFile();
            // The stored row mirrors uploadFile's but uses insertSelective rather than
            // insertOrUpdate.
            materialFile.setSize((int) (source.length() / 1024L));
            materialFile.setDigest(sha1);
            materialFile.setFormat(format);
            materialFile.setDuration(0L);
            materialFile.setUrl(url);
            materialFile.setUrlMd5(MD5Utils.MD5Encode8(url));
            materialFileMapper.insertSelective(materialFile);

        } catch (IOException e) {
            // Only IOException is caught here; it is logged and resp is returned as it stands,
            // null if the failure came before step 3.
            e.printStackTrace();
            log.error("上传图片失败", e);
        }
        finally {
            if (source != null) {
                source.delete();
                source = null;
            }
        }
        return resp;
    }

    /**
     * 把文件上传到OSS中
     */
    private MyStorage upload(File file) {
        try {
            // storageId is always 0 and fileName is the temp name; callers that need the client
            // name overwrite it afterwards.
            String url = AliyunOssUtils.uploadFile(file);
            MyStorage storage = new MyStorage();
            storage.setStorageId(0L);
            storage.setUrl(url);
            storage.setFileName(file.getName());
            return storage;
        } catch (Exception e) {
            // The temp file is deleted here as well as in the callers' cleanup, so the later
            // exists and delete calls simply find nothing.
            log.error("上传素材失败", e);
            // 删除本地文件
            FileUtils.deleteQuietly(file);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR);
        }
    }

    /**
     * Rebuilds the result of upload from a stored row with the same field mapping: transcode to
     * url, preview to url2, original to url3.
     */
    private MyStorage build(MaterialFile file, String fileName) {
        MyStorage s = new MyStorage();
        s.setFileName(fileName);
        s.setUrl(file.getTranscodeUrl());
        s.setUrl2(file.getPreviewUrl());
        s.setUrl3(file.getUrl());
        s.setDuration(file.getDuration());
        return s;
    }

    /**
     * Description: 根据SHA1从素材文件表中查询文件
     */
    private Optional<MaterialFile> selectByFileSha1(String sha1) {
        // Wraps the nullable mapper result so callers can use isPresent or orElse.
        MaterialFile file = materialFileMapper.getBySha1(sha1);
        return Optional.ofNullable(file);
    }

    /**
     * Downloads a video from uploadUrl, returns the existing row when its SHA-1 is already
     * recorded, and otherwise stores it as an mp4 row with its measured duration.
     */
    @Override
    public MaterialFile uploadVideoFile(String uploadUrl) {
        // 下载资源
        byte[] bytes = new byte[0];
        try {
            // Any download failure becomes a BusinessException with "下载失败"; the URL is logged but
            // the cause is not.
            bytes = HttpClientUtils.download(uploadUrl);
        } catch (Exception e) {
            log.error("uploadMomentVideo download error, url:{}", uploadUrl);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "下载失败");
        }
        // 去重
        String sha1 = FileUtil.getSha1(bytes);
        Optional<MaterialFile> materialFileOptional = selectByFileSha1(sha1);
        if (materialFileOptional.isPresent()) {
            return materialFileOptional.get();
        }
        // buildVideoName always adds ".mp4", regardless of what the downloaded bytes contain.
        File source = new File("temp", buildVideoName()).getAbsoluteFile();
        if (!source.getParentFile().exists()) {
            source.getParentFile().mkdir();
        }
        // 保存到本地
        try {
            // On a write failure the partial file is removed before the BusinessException is
            // thrown.
            FileUtils.writeByteArrayToFile(source, bytes);
        } catch (IOException e) {
            log.error("uploadMomentVideo download file error, param:{}", uploadUrl, e);
            FileUtils.deleteQuietly(source);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "下载失败");
        }

        // 调用OSS上传
        MyStorage myStorage = upload(source);

        // 保存到MySQL
        MaterialFile materialFile = saveMaterialFile(sha1, source, myStorage.getUrl());
        // 删除临时文件
        FileUtils.deleteQuietly(source);
        return materialFile;
    }

    private MaterialFile saveMaterialFile(String sha1, File source, String ossUrl) {
        // Must be called before the temp file is deleted, since the size is read from it.
        MaterialFile materialFile = new MaterialFile();
        materialFile.setSize((int) (source.length() / 1024L));
        materialFile.setDigest(sha1);
        // The format is always recorded as mp4, matching the name from buildVideoName.
        materialFile.setFormat("mp4");
        // The duration is measured on the OSS copy, so the upload must already have succeeded; a
        // null duration aborts with a BusinessException before anything is inserted.
        Long duration = mediaOpService.getMediaDuration(ossUrl);
        if (duration == null) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "获取视频时长失败");
        }
        materialFile.setDuration(duration);
        materialFile.setUrl(ossUrl);
        materialFile.setUrlMd5(MD5Utils.MD5Encode8(ossUrl));
        // When another request inserted the same digest first, that row is read back and returned;
        // if it cannot be found, an empty MaterialFile is returned instead.
        try {
            materialFileMapper.insertSelective(materialFile);
        } catch (DuplicateKeyException e) {
            log.warn("duplicate key :{}", sha1);
            materialFile = selectByFileSha1(sha1).orElse(new MaterialFile());
        }
        return materialFile;
    }

    /**
     * A UUID is 36 characters with 4 hyphens, so stripping them leaves 32 hex characters followed
     * by ".mp4".
     */
    private String buildVideoName() {
        return UUID.randomUUID().toString().replaceAll("-", "") + ".mp4";
    }
}

/*
 * Every public method goes through withDownload, which saves the address to a file named source in
 * a fresh temp folder, runs one piece of work on it and then deletes the folder along with
 * everything made beside it. Probing goes through probe, which asks ffprobe for JSON and parses it
 * with the shared ObjectMapper. Every external tool is started by run, which enforces the same
 * timeout on each command. The five tool paths and the timeout come from media.* properties and
 * are fixed once the bean is built.
 */
package com.syrizo.wework.media;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syrizo.common.utils.HttpClientUtils;
import com.syrizo.wework.media.dto.TranscodeMediaInfoDto;
import com.syrizo.wework.msg.common.utils.AliyunOssUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 音视频处理: 下载地址的文件, 用 ffprobe 读流与时长, 用 ffmpeg 取封面、转 mp3 和 PCM, 用 silk-wasm
 * （node 运行 media.silk-script）把 PCM 编码为 silk; 产物上传 OSS。时长单位为秒（向上取整）。
 * 失败时 isAudio/isVideo 为 false, 其余为 null。
 */
@Service
public class MediaOpServiceImpl implements MediaOpService {

    private static final Logger log = LoggerFactory.getLogger(MediaOpServiceImpl.class);

    /** silk 的采样率 */
    private static final int SILK_SAMPLE_RATE = 24000;

    /**
     * ObjectMapper is thread-safe for reading once configured, so one instance serves all
     * concurrent calls.
     */
    private final ObjectMapper json = new ObjectMapper();

    @Value("${media.ffmpeg}")
    private String ffmpeg;

    @Value("${media.ffprobe}")
    private String ffprobe;

    @Value("${media.node}")
    private String node;

    @Value("${media.silk-script}")
    private String silkScript;

    /**
     * The limit applies to each command separately, so a call that runs three commands may wait up
     * to three times this long.
     */
    @Value("${media.timeout-seconds}")
    private long timeoutSeconds;

    @Override
    public Boolean isAudio(String url) {
        // True only with an audio stream and no real video; example: an mp3 with album art has a
        // video stream marked attached_pic 1, which hasVideo ignores, so it still counts as audio.
        return withDownload(url, in -> {
            JsonNode streams = probe(in).path("streams");
            return hasStream(streams, "audio") && !hasVideo(streams);
        }, false);
    }

    @Override
    public Boolean isVideo(String url) {
        // A still cover picture is not counted, so the same mp3 with album art gives false.
        return withDownload(url, in -> hasVideo(probe(in).path("streams")), false);
    }

    @Override
    public Long getMediaDuration(String url) {
        // Null when the download, probing or parsing fails, or when ffprobe reports no duration.
        return withDownload(url, this::duration, null);
    }

    @Override
    public String getCover(String url) {
        return withDownload(url, in -> {
            // Written into the download's own temp folder so withDownload removes it afterwards;
            // the random name avoids clashing with source.
            File cover = new File(in.getParentFile(), UUID.randomUUID() + ".jpg");
            // -frames:v 1 keeps only the first video frame, -y overwrites without prompting, and
            // -v error limits stderr to real errors.
            run(ffmpeg, "-v", "error", "-i", in.getPath(), "-frames:v", "1", "-y", cover.getPath());
            // Whatever uploadFile returns is the result; a failed upload falls through to the null
            // fallback.
            return AliyunOssUtils.uploadFile(cover);
        }, null);
    }

    @Override
    public TranscodeMediaInfoDto downloadAndTransToSilkAndMp3(String url) {
        return withDownload(url, in -> {
            // One random base name ties the mp3, pcm and silk files of this call together in the
            // shared folder.
            String name = UUID.randomUUID().toString();
            File mp3 = new File(in.getParentFile(), name + ".mp3");
            File pcm = new File(in.getParentFile(), name + ".pcm");
            File silk = new File(in.getParentFile(), name + ".silk");
            // -vn drops any video, -ac 1 mixes to mono, and libmp3lame at -q:a 4 is
            // variable-bitrate mp3 for preview playback.
            run(ffmpeg, "-v", "error", "-i", in.getPath(), "-vn", "-ac", "1", "-codec:a", "libmp3lame", "-q:a", "4",
                    "-y", mp3.getPath());
            // Raw signed 16-bit little-endian mono PCM at the silk rate, with no header, so the
            // script must be told the rate as its third argument.
            run(ffmpeg, "-v", "error", "-i", in.getPath(), "-vn", "-ac", "1", "-ar", String.valueOf(SILK_SAMPLE_RATE),
                    "-f", "s16le", "-y", pcm.getPath());
            // Must run after the PCM step, since the script reads that file; its standard output
            // is taken as the duration in milliseconds.
            String millis = run(node, silkScript, pcm.getPath(), silk.getPath(), String.valueOf(SILK_SAMPLE_RATE));
            TranscodeMediaInfoDto dto = new TranscodeMediaInfoDto();
            // Example: output "2345\n" trims to 2345 ms, which is 2.345 s and rounds up to 3;
            // output that is not a number throws NumberFormatException, and the call yields null.
            dto.setDuration((long) Math.ceil(Double.parseDouble(millis.trim()) / 1000));
            // Uploads happen only after all three commands succeed, silk first and then mp3, so a
            // failed conversion uploads nothing.
            dto.setTranscodeUrl(AliyunOssUtils.uploadFile(silk));
            dto.setExtraUrl(AliyunOssUtils.uploadFile(mp3));
            return dto;
        }, null);
    }

    /**
     * Unlike java.util.function.Function, apply may throw checked exceptions, which lets the
     * lambdas call run and probe directly.
     */
    private interface MediaWork<T> {
        T apply(File in) throws Exception;
    }

    /**
     * Downloads the url into a new temp folder, runs the work on the file, removes the folder; the
     * fallback when anything fails.
     */
    private <T> T withDownload(String url, MediaWork<T> work, T fallback) {
        // Stays null if creating the folder fails, so the finally block then has nothing to
        // delete.
        Path dir = null;
        try {
            dir = Files.createTempDirectory("media");
            // A fixed name cannot clash, because each call gets its own directory.
            File in = dir.resolve("source").toFile();
            Files.write(in.toPath(), HttpClientUtils.download(url));
            return work.apply(in);
        } catch (Exception e) {
            log.error("media operation failed, url={}", url, e);
            return fallback;
        } finally {
            if (dir != null) {
                // Deletes the folder recursively, including any cover, mp3, pcm and silk files,
                // and never throws.
                FileUtils.deleteQuietly(dir.toFile());
            }
        }
    }

    private Long duration(File in) throws IOException {
        // path returns a missing node rather than null when a key is absent, so the chain is
        // null-free.
        JsonNode duration = probe(in).path("format").path("duration");
        // ffprobe's JSON writes duration as a string; a missing or non-text value means no
        // duration.
        if (!duration.isTextual()) {
            return null;
        }
        // Rounded up to whole seconds; example: "12.04" becomes 13.
        return (long) Math.ceil(Double.parseDouble(duration.asText()));
    }

    private JsonNode probe(File in) throws IOException {
        // show_entries limits output to the container duration, each stream's codec_type and its
        // attached_pic flag, which is all the callers read.
        return json.readTree(run(ffprobe, "-v", "error", "-show_entries",
                "format=duration:stream=codec_type:stream_disposition=attached_pic", "-of", "json", in.getPath()));
    }

    private static boolean hasStream(JsonNode streams, String type) {
        for (JsonNode stream : streams) {
            // A stream without codec_type reads as "" and never matches.
            if (type.equals(stream.path("codec_type").asText())) {
                return true;
            }
        }
        return false;
    }

    /** A video stream that is not a still (cover art) picture. */
    private static boolean hasVideo(JsonNode streams) {
        for (JsonNode stream : streams) {
            if ("video".equals(stream.path("codec_type").asText())
                    && stream.path("disposition").path("attached_pic").asInt() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the command; its standard output, or an IOException (with the error output) when it
     * fails or runs past the timeout.
     */
    private String run(String... command) throws IOException {
        // Output goes to temp files instead of pipes, so a process writing a lot cannot stall on a
        // full pipe buffer before waitFor returns.
        File out = File.createTempFile("media", ".out");
        File err = File.createTempFile("media", ".err");
        try {
            List<String> cmd = Arrays.asList(command);
            Process process = new ProcessBuilder(cmd).redirectOutput(out).redirectError(err).start();
            if (!process.waitFor(timeoutSeconds, TimeUnit.SECONDS)) {
                // Kills a process that overruns; the timeout is then reported as an IOException.
                process.destroyForcibly();
                throw new IOException("timed out: " + cmd);
            }
            // A nonzero exit becomes an IOException holding the command, the code and the captured
            // stderr text.
            if (process.exitValue() != 0) {
                throw new IOException(cmd + " exited " + process.exitValue() + ": "
                        + FileUtils.readFileToString(err, StandardCharsets.UTF_8));
            }
            return FileUtils.readFileToString(out, StandardCharsets.UTF_8);
        } catch (InterruptedException e) {
            // Restores the interrupt flag before turning the interruption into an IOException.
            Thread.currentThread().interrupt();
            throw new IOException("interrupted: " + Arrays.toString(command), e);
        } finally {
            // Both temp files are removed on every path, success or failure.
            FileUtils.deleteQuietly(out);
            FileUtils.deleteQuietly(err);
        }
    }
}

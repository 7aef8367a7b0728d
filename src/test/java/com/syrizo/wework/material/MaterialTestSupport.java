package com.syrizo.wework.material;

import com.syrizo.wework.SignIn;
import com.syrizo.wework.msg.common.utils.AliyunOssUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * Test support for materials: small media made with ffmpeg at test time (each one different, so
 * uploads are never de-duplicated across tests), served from the OSS stand-in; colleagues of the
 * signed-in user in the same business.
 */
@Component
public class MaterialTestSupport {

    @Autowired
    private SignIn signIn;

    @Autowired
    private JdbcTemplate jdbc;

    /** A 1-second sine wav. */
    public static byte[] wav() {
        // The frequency is drawn from 300 to 1299 Hz, so each wav has different bytes and a SHA-1
        // lookup never finds a row left by another test.
        return ffmpeg("wav", "-f", "lavfi", "-i", "sine=frequency=" + (300 + (int) (Math.random() * 1000)) + ":duration=1");
    }

    /** A 1-second 64x48 mp4 without sound. */
    public static byte[] mp4() {
        return ffmpeg("mp4", "-f", "lavfi", "-i", "testsrc=duration=1:size=64x48:rate=10", "-pix_fmt", "yuv420p");
    }

    /** An 8x8 png. */
    public static byte[] png() {
        // The first six characters of a UUID are always hex digits, so they form a valid random
        // colour and every png differs.
        return ffmpeg("png", "-f", "lavfi", "-i", "color=c=0x" + UUID.randomUUID().toString().substring(0, 6) + ":size=8x8",
                "-frames:v", "1");
    }

    private static byte[] ffmpeg(String ext, String... input) {
        try {
            Path dir = Files.createTempDirectory("media-test");
            File out = dir.resolve("out." + ext).toFile();
            List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-v", "error"));
            cmd.addAll(Arrays.asList(input));
            // The random comment tag makes the bytes unique even for a fixed source such as the
            // mp4 test pattern. The -y flag overwrites without asking, and these options must come
            // before the output path.
            cmd.addAll(List.of("-metadata", "comment=" + UUID.randomUUID(), "-y", out.getPath()));
            // inheritIO sends ffmpeg's own error output to the test log, so the exception below
            // only carries the command.
            Process p = new ProcessBuilder(cmd).inheritIO().start();
            if (p.waitFor() != 0) {
                throw new IllegalStateException("ffmpeg failed: " + cmd);
            }
            byte[] data = Files.readAllBytes(out.toPath());
            // This is only reached on success; a failed run leaves the temporary directory behind.
            FileUtils.deleteQuietly(dir.toFile());
            return data;
        } catch (Exception e) {
            // Checked exceptions are wrapped, so the static generators declare none.
            throw new IllegalStateException(e);
        }
    }

    /** Puts the bytes on the OSS stand-in as name (made unique); its URL. */
    public static String serve(byte[] data, String name) throws Exception {
        Path dir = Files.createTempDirectory("serve");
        // The UUID prefix keeps each stored key distinct, while the URL still ends with the given
        // name.
        File file = dir.resolve(UUID.randomUUID() + "-" + name).toFile();
        Files.write(file.toPath(), data);
        String url = AliyunOssUtils.uploadFile(file);
        FileUtils.deleteQuietly(dir.toFile());
        return url;
    }

    /** A child node of the signed-in user's business. */
    public long node(long pid) {
        jdbc.update("INSERT INTO uc_org_node (biz_id, pid, name) VALUES (?, ?, 'team')", signIn.bizId, pid);
        // The highest id in the business is taken as the row just inserted, which relies on ids
        // only growing.
        return jdbc.queryForObject("SELECT MAX(id) FROM uc_org_node WHERE biz_id = ?", Long.class, signIn.bizId);
    }

    /** A user of the signed-in user's business in the node, without a role; its id. */
    public long colleague(long nodeId) {
        String name = "mate" + UUID.randomUUID().toString().substring(0, 8);
        jdbc.update("INSERT INTO uc_user (biz_id, node_id, corp_id, name, nickname) VALUES (?, ?, ?, ?, ?)",
                signIn.bizId, nodeId, signIn.corpId, name, "nick " + name);
        // The random name finds the row just inserted without reading a generated key.
        return jdbc.queryForObject("SELECT id FROM uc_user WHERE name = ?", Long.class, name);
    }

    /** Gives the user a role managing the node. */
    public void manage(long userId, long nodeId) {
        // This reuses the signed-in user's role id.
        jdbc.update("INSERT INTO user_role (user_id, role_id, biz_id, manage_node_id) VALUES (?, ?, ?, ?)",
                userId, signIn.roleId, signIn.bizId, nodeId);
    }

    /** Signs in as the user. */
    public void as(long userId) {
        signIn.signIn(jdbc.queryForObject("SELECT name FROM uc_user WHERE id = ?", String.class, userId), userId);
    }
}

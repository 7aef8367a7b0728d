/*
 * Integration tests for app release management and upgrade checks. Each test signs in a new user,
 * publishes releases through appIssue, reads them back through list, and then edits them, deletes
 * them, or asks apkUpgrade or pluginUpgrade what to install. Most tests use a random app id, so
 * version ordering starts from nothing; the plugin listing test uses the shared app 1002 with
 * versions taken from the clock. Releases are made in rising version order, since an equal or
 * lower version is refused.
 */
package com.syrizo.wework.app;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.syrizo.common.exception.BusinessException;
import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.wework.SignIn;
import com.syrizo.wework.app.dto.request.AppIssueEditReqDto;
import com.syrizo.wework.app.dto.request.AppIssueListReqDto;
import com.syrizo.wework.app.dto.request.AppIssueReqDto;
import com.syrizo.wework.app.dto.request.AppUpgradeReqDto;
import com.syrizo.wework.app.dto.response.AppUpgradeRespDto;
import com.syrizo.wework.app.service.AppService;
import com.syrizo.wework.dal.app.entity.AppIssue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class AppServiceTest {

    @Autowired
    private AppService appService;

    @Autowired
    private SignIn signIn;

    @Autowired
    private JdbcTemplate jdbc;

    /** An app of its own, so its versions start afresh. */
    private final String appId = String.valueOf(ThreadLocalRandom.current().nextInt(100_000, Integer.MAX_VALUE));

    @BeforeEach
    void signInUser() {
        // A new user for each test, whose names the listing test expects to see on the release.
        signIn.newUser();
    }

    @AfterEach
    void signOut() {
        signIn.signOut();
    }

    /**
     * Publishes with a fixed size of 12.5 and a download url ending in /version.apk, both checked
     * by the upgrade test; every release passes "2" as the second argument of appIssue.
     */
    private void release(String app, String version, int forceUpdate, String... apkVersions) {
        AppIssueReqDto req = new AppIssueReqDto();
        req.setAppId(app);
        req.setAppName("app" + app);
        req.setVersion(version);
        req.setDownloadUrl("http://127.0.0.1/" + app + "/" + version + ".apk");
        req.setSize(12.5);
        req.setMd5("md5" + version);
        req.setDescription("release " + version);
        req.setForceUpdate(forceUpdate);
        req.setApkSupportVersionList(Arrays.asList(apkVersions));
        appService.appIssue(req, "2");
    }

    private List<AppIssue> list(String app) {
        AppIssueListReqDto req = new AppIssueListReqDto();
        req.setAppId(app);
        return appService.list(req);
    }

    private AppIssue issue(String app, String version) {
        // Picks the release of the given version from the full list, or null once it has been
        // deleted.
        return list(app).stream().filter(i -> i.getVersion().equals(version)).findFirst().orElse(null);
    }

    /**
     * Keeps the release's id, app id and force flag, sets the description to edited, and replaces
     * the supported apk versions with the given ones, possibly none.
     */
    private AppIssueEditReqDto edit(AppIssue issue, int abandoned, String... apkVersions) {
        AppIssueEditReqDto req = new AppIssueEditReqDto();
        req.setId(issue.getId());
        req.setAppId(issue.getAppId());
        req.setDescription("edited");
        req.setAbandoned(abandoned);
        req.setForceUpdate(issue.getForceUpdate());
        req.setApkSupportVersionList(Arrays.asList(apkVersions));
        return req;
    }

    private AppUpgradeRespDto upgrade(String app, String apkVersion, String pluginVersion) {
        AppUpgradeReqDto req = new AppUpgradeReqDto();
        req.setAppId(app);
        req.setApkVersion(apkVersion);
        req.setPluginVersion(pluginVersion);
        // A null plugin version selects the apk check; any other value, an empty string included,
        // goes to the plugin check.
        return pluginVersion == null ? appService.apkUpgrade(req) : appService.pluginUpgrade(req);
    }

    @Test
    void pluginReleasesAreListedEditedAndDeletedWithTheirApkVersions() {
        // the plugin app (1002) is shared by every run: versions by the second keep rising
        String major = String.valueOf(System.currentTimeMillis() / 1000);
        // E.g. at second 1700000000 the versions are 1700000000.1 and 1700000000.2, above those of
        // any earlier run.
        release("1002", major + ".1", 0, "3.0", "3.1");
        release("1002", major + ".2", 1, "3.2");

        AppIssueListReqDto req = new AppIssueListReqDto();
        req.setAppId("1002");
        // With a PageDto given, list writes the total count and the current page's count into it,
        // checked below.
        req.setPageDto(new PageDto());
        List<AppIssue> page = appService.list(req);
        // The first row is the latest release, major.2.
        AppIssue newest = page.get(0);
        assertThat(newest.getVersion()).isEqualTo(major + ".2");
        assertThat(newest.getApkSupportVersionList()).containsExactly("3.2");
        assertThat(newest.getCreateByName()).isEqualTo(signIn.loginName);
        // The creator is shown by login name and the updater by nickname, both taken from the
        // signed-in user.
        assertThat(newest.getUpdateByNickName()).isEqualTo("nick " + signIn.loginName);
        // The newest release's publish date equals its create time.
        assertThat(newest.getPublishDate()).isEqualTo(newest.getCreateTime());
        // At least the two releases made here; earlier runs on app 1002 may add more.
        assertThat(req.getPageDto().getCount()).isGreaterThanOrEqualTo(2);
        assertThat(req.getPageDto().getCurPageCount()).isEqualTo(page.size());
        AppIssue older = issue("1002", major + ".1");
        assertThat(older.getApkSupportVersionList()).containsExactly("3.0", "3.1");

        // Marks the older release abandoned and replaces 3.0 and 3.1 with 3.5.
        appService.edit(edit(older, 1, "3.5"));
        AppIssue edited = issue("1002", major + ".1");
        assertThat(edited.getAbandoned()).isEqualTo(1);
        assertThat(edited.getDescription()).isEqualTo("edited");
        assertThat(edited.getApkSupportVersionList()).containsExactly("3.5");

        // Deleting the release also removes its app_version_support rows, counted here by plugin
        // version.
        appService.del(older.getId());
        assertThat(issue("1002", major + ".1")).isNull();
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM app_version_support WHERE app_id = '1002' AND plugin_version = ?",
                Integer.class, major + ".1")).isZero();
    }

    @Test
    void newestCannotBeAbandonedAndDuplicateOrLowerVersionsAreRefused() {
        // 1.10 is accepted after 1.9, and 1.9.5 is then refused as lower, so versions compare part
        // by part as numbers, not as text.
        release(appId, "1.9", 0);
        release(appId, "1.10", 0);
        // 1.10 is the newest, so abandoning it is refused.
        assertThatThrownBy(() -> appService.edit(edit(issue(appId, "1.10"), 1)))
                .isInstanceOf(BusinessException.class).hasMessage("最新版本不可废弃");
        // Releasing 1.10 again hits the duplicate check.
        assertThatThrownBy(() -> release(appId, "1.10", 0)).isInstanceOf(BusinessException.class).hasMessage("版本号重复");
        // 1.9.5 is above 1.9 but below 1.10, the newest, so it is refused.
        assertThatThrownBy(() -> release(appId, "1.9.5", 0))
                .isInstanceOf(BusinessException.class).hasMessage("版本号应大于已存在的最新版本号");
        // A non-numeric part such as x raises IllegalArgumentException, not a business error.
        assertThatThrownBy(() -> release(appId, "1.x", 0)).isInstanceOf(IllegalArgumentException.class);

        AppIssue other = issue(appId, "1.9");
        // Same id under another app id is reported as not found, so an edit has to match both.
        other.setAppId(appId + "1");
        assertThatThrownBy(() -> appService.edit(edit(other, 0))).isInstanceOf(BusinessException.class).hasMessage("修改的记录不存在");
    }

    @Test
    void releasesOfAUserWithoutANicknameAreListed() {
        // With a NULL nickname the listing still works, and the creator is shown by login name.
        jdbc.update("UPDATE uc_user SET nickname = NULL WHERE id = ?", signIn.userId);
        release(appId, "1.0", 0);
        assertThat(list(appId)).extracting(AppIssue::getCreateByName).containsExactly(signIn.loginName);
    }

    @Test
    void apkUpgradeIsForcedOptionalOrNone() {
        // 1.0 is forced, 1.1, 1.2 and 2.0 are optional, and 1.2 is then abandoned.
        release(appId, "1.0", 1);
        release(appId, "1.1", 0);
        release(appId, "1.2", 0);
        release(appId, "2.0", 0);
        appService.edit(edit(issue(appId, "1.2"), 1));

        // From 0.9 the newest, 2.0, is offered, and the answer is forced while the forced 1.0 lies
        // in between; size and url come from 2.0.
        AppUpgradeRespDto forced = upgrade(appId, "0.9", null);
        assertThat(forced.isHasUpdate()).isTrue();
        assertThat(forced.isForceUpdate()).isTrue();
        assertThat(forced.getNewVersion()).isEqualTo("2.0");
        assertThat(forced.getDownloadUrl()).endsWith("/2.0.apk");
        assertThat(forced.getAppSize()).isEqualTo(12.5);
        // From 1.2, now abandoned, the answer is also forced, though no forced release comes after
        // it.
        assertThat(upgrade(appId, "1.2", null).isForceUpdate()).isTrue();
        // From 1.1 only 1.2 and 2.0 lie ahead, neither forced, so the update is optional.
        AppUpgradeRespDto optional = upgrade(appId, "1.1", null);
        assertThat(optional.isHasUpdate()).isTrue();
        assertThat(optional.isForceUpdate()).isFalse();
        // No update when already on the newest version, when the version is blank, or for an app
        // with no releases.
        assertThat(upgrade(appId, "2.0", null).isHasUpdate()).isFalse();
        assertThat(upgrade(appId, " ", null).isHasUpdate()).isFalse();
        assertThat(upgrade(appId + "1", "1.0", null).isHasUpdate()).isFalse();
    }

    @Test
    void pluginUpgradeOnlyWeighsReleasesThatSupportTheApk() {
        // Plugin 1.0 supports apk 5.0 and 5.1, plugin 2.0 only 5.1 and is forced, and plugin 3.0
        // only 5.0.
        release(appId, "1.0", 0, "5.0", "5.1");
        release(appId, "2.0", 1, "5.1");
        release(appId, "3.0", 0, "5.0");

        // On apk 5.0 the forced 2.0 does not count because it lacks support for 5.0, so 3.0 is
        // offered without force.
        AppUpgradeRespDto optional = upgrade(appId, "5.0", "1.0");
        assertThat(optional.isForceUpdate()).isFalse();
        assertThat(optional.getNewVersion()).isEqualTo("3.0");
        // On apk 5.1 the newest supported release is 2.0, which is forced, and 3.0 is out of
        // reach.
        AppUpgradeRespDto forced = upgrade(appId, "5.1", "1.0");
        assertThat(forced.isForceUpdate()).isTrue();
        assertThat(forced.getNewVersion()).isEqualTo("2.0");
        // No update when already on 3.0, on an apk that no release supports, or with an empty
        // plugin version.
        assertThat(upgrade(appId, "5.0", "3.0").isHasUpdate()).isFalse();
        assertThat(upgrade(appId, "9.9", "1.0").isHasUpdate()).isFalse();
        assertThat(upgrade(appId, "5.0", "").isHasUpdate()).isFalse();
    }
}

/*
 * Exercises the update flow against the test server. The main tabs' check opens an offer dialog,
 * and accepting downloads the package into the download dir. The installer is then started through
 * a FileProvider content URI before the process is killed. Tests vary the server's version record
 * to force the update, report no update, fail the check or point at a missing package, and compare
 * the downloaded file with the bytes from served(). setUp removes any left-over package, and
 * tearDown resets the statics the download changes.
 */
package com.dallavan.update;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.dallavan.baselib.application.BaseApplication;
import com.dallavan.common.UserSession;
import com.dallavan.hlwyy.pub.activity.MainTabActivity;
import com.dallavan.server.HospitalApiServer;
import com.dallavan.testing.TestApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitDialog;
import static com.dallavan.hlwyy.pub.ShellTestSupport.closeScreens;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitToast;
import static com.dallavan.hlwyy.pub.ShellTestSupport.message;
import static com.dallavan.hlwyy.pub.ShellTestSupport.startRoute;
import static com.dallavan.hlwyy.pub.ShellTestSupport.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update: the main tabs' version check, optional and forced downloads (resumed with Range), the install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * The offer's message, which is the same for optional and forced updates.
     */
    private static final String NEWS = "当前版本:1.0.0\n发现新版本:\n1. 新增云诊室候诊提醒\n2. 修复已知问题\n是否更新?";

    private HospitalApiServer server;
    private File apk;

    @Before
    public void setUp() throws Exception {
        server = TestApi.restart();
        // The file the download must write; the tests read and check this path.
        apk = new File(UserSession.getDownloadDir() + "hlwyy_pub_1.1.0.apk");
        // A left-over file would make the first test resume instead of downloading whole, and
        // would break the missing-package check that no file exists.
        apk.delete();   // the download dir may outlive a test
    }

    @After
    public void tearDown() {
        closeScreens();
        // Releases Glide's singleton so that the next test's application builds a fresh one.
        Glide.tearDown();
        // The download flag is static, so it is reset in case a download was left unfinished.
        BaseApplication.isDownloading = false;
        // Clears the recorded killed pids, since the first test expects a kill.
        ShadowProcess.reset();
    }

    @Test
    public void mainTabsOfferTheOptionalUpdateThenDownloadAndInstallIt() throws Exception {
        MainTabActivity main = startRoute("/app/MainTabActivity", MainTabActivity.class);
        Dialog offer = awaitDialog("更新");
        assertEquals(NEWS, message(offer));
        assertEquals("暂不更新", ((TextView) offer.findViewById(com.dallavan.baselib.R.id.base_negative_tv)).getText().toString());
        // true taps the positive button, which starts the download at once.
        tap(offer, true);
        assertTrue(BaseApplication.isDownloading);

        Intent install = awaitInstall();
        // The stored file must match the served package byte for byte.
        assertArrayEquals(served(), Files.readAllBytes(apk.toPath()));
        assertInstallsThroughTheFileProvider(install);
        // the installer finds the package behind the content URI
        try (Cursor file = RuntimeEnvironment.getApplication().getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(apk.getName(), file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(apk.length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
        // The flag drops when the download thread ends.
        TestApi.await(() -> !BaseApplication.isDownloading);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));   // the app ends so the package can be replaced
        assertTrue(main.isFinishing());
    }

    @Test
    public void forcedUpdateCannotBeDeclinedAndResumesAnInterruptedDownload() throws Exception {
        // Edited before the main tabs start, so the first check already sees the forced flag.
        server.store().data().getJSONObject("version").put("forceupdate", 1);
        byte[] whole = served();
        // Keeps half the package, rounded down: for 1001 bytes, the first 500 are kept, and the
        // download must supply the rest.
        Files.write(apk.toPath(), Arrays.copyOf(whole, whole.length / 2));   // an earlier download stopped half way

        startRoute("/app/MainTabActivity", MainTabActivity.class);
        Dialog offer = awaitDialog("更新");
        assertEquals(NEWS, message(offer));
        assertEquals(View.GONE, offer.findViewById(com.dallavan.baselib.R.id.base_negative_tv).getVisibility());
        // Neither a cancel button nor back or an outside touch can close the forced offer.
        assertFalse(shadowOf(offer).isCancelable());
        tap(offer, true);

        // the rest is fetched from where the earlier download stopped, then installed
        Intent install = awaitInstall();
        assertArrayEquals(whole, Files.readAllBytes(apk.toPath()));
        assertInstallsThroughTheFileProvider(install);
    }

    @Test
    public void latestVersionIsQuietUnlessAskedAndFailuresAreToasted() throws Exception {
        JSONObject version = server.store().data().getJSONObject("version");
        // With this version code the app is expected to find nothing newer to offer.
        version.put("versioncode", 1);
        MainTabActivity main = startRoute("/app/MainTabActivity", MainTabActivity.class);

        // the quiet check (as the main tabs make it) shows nothing; its end dismisses the loading dialog
        main.showLoadingDialog();
        Dialog loading = ShadowDialog.getLatestDialog();
        new UpdateChecker(main).checkUpdate(true);
        TestApi.await(() -> !loading.isShowing());
        // No new dialog was shown, so the latest one is still the loading dialog.
        assertEquals(loading, ShadowDialog.getLatestDialog());
        // asked: "already the latest"
        new UpdateChecker(main).checkUpdate(false);
        assertEquals("当前版本:1.0.0,\n已是最新版,无需更新!", message(awaitDialog("确定")));

        // the check fails: its message is toasted
        server.store().data().remove("version");
        new UpdateChecker(main).checkUpdate(true);
        awaitToast("Internal Server Error");

        // the package isn't there: "下载失败", the download is over
        version.put("versioncode", 2);
        version.put("appurl", server.baseUrl() + "/apk/missing.apk");
        server.store().data().put("version", version);
        new UpdateChecker(main).checkUpdate(true);
        tap(awaitDialog("更新"), true);
        awaitToast("下载失败");
        TestApi.await(() -> !BaseApplication.isDownloading);
        // The failed download leaves no file behind, and the app is not closed.
        assertFalse(apk.exists());
        assertFalse(main.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    /** The update package as the server serves it. */
    private byte[] served() throws Exception {
        String url = server.baseUrl() + server.store().apkPath();
        // A separate OkHttp client, so the expected bytes come straight from the server.
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
    }

    /** The system installer's start (made on the download thread). */
    private static Intent awaitInstall() throws InterruptedException {
        // Peeks while polling so the intent is not consumed, then takes it for the assertions.
        TestApi.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertInstallsThroughTheFileProvider(Intent install) {
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri uri = install.getData();
        assertEquals("content", uri.getScheme());
        // The authority is the package name plus ".provider".
        assertEquals(RuntimeEnvironment.getApplication().getPackageName() + ".provider", uri.getAuthority());
        // The installer needs the read grant to open the content URI.
        assertNotEquals(0, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

}

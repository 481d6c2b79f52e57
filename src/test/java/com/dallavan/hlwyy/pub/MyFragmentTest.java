/*
 * Checks the Me tab of the main screen against a restarted hospital server: what it shows before
 * and after login, and how a new avatar goes from the camera/album dialog through the crop to the
 * upload and the session. The tests reach the tab through openMeTab and answer each started intent
 * themselves with receiveResult. They write small JPEGs wherever a step expects a file to exist.
 * tearDown closes the screens and tears Glide down after every test.
 */
package com.dallavan.hlwyy.pub;

import com.dallavan.account.activity.LoginActivity;
import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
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
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitStartedActivity;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitToast;
import static com.dallavan.hlwyy.pub.ShellTestSupport.startRoute;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab: logged-out and logged-in states, and a new avatar from the album through the crop to the API. */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

    private Application app;
    private HospitalApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApi.restart();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        ShellTestSupport.closeScreens();
        Glide.tearDown();
    }

    @Test
    public void loggedOutShowsTheLoginButtonLoggedInTheName() throws Exception {
        // Logged out, the tab shows only the login button, with the name and the badge gone.
        MainTabActivity out = openMeTab();
        assertEquals(View.VISIBLE, out.findViewById(R.id.login_tv).getVisibility());
        assertEquals(View.GONE, out.findViewById(R.id.name_tv).getVisibility());
        assertEquals(View.GONE, out.findViewById(R.id.certificate_iv).getVisibility());
        out.findViewById(R.id.login_tv).performClick();
        assertEquals(LoginActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());

        // A new MainTabActivity is opened after login, so the tab is built from the logged-in
        // session.
        TestApi.login("13800138000", "123456");
        MainTabActivity in = openMeTab();
        assertEquals(View.GONE, in.findViewById(R.id.login_tv).getVisibility());
        TextView name = in.findViewById(R.id.name_tv);
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals("张伟", name.getText().toString());
        ImageView badge = in.findViewById(R.id.certificate_iv);
        // The badge must be the app_certificated drawable.
        assertEquals(R.drawable.app_certificated, shadowOf(badge.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void avatarFromTheAlbumIsCroppedUploadedAndKeptInTheSession() throws Exception {
        MainTabActivity main = tapTheAvatarLoggedIn();
        pictureSourceDialog().findViewById(R.id.album_tv).performClick();
        Intent album = awaitStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        // The album's picture is written under the external pictures dir and returned as a file
        // Uri.
        File photo = jpeg(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "photo.jpg"));
        shadowOf(main).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent crop = awaitStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop is told where to write its output, and the test puts a JPEG at exactly that
        // path.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File cropped = jpeg(new File(output.getPath()));
        // The crop's result intent is empty, so the screen must read the cropped file from the
        // output it chose.
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent());

        awaitToast("头像上传成功");
        String header = server.store().account("13800138000").getJSONObject("user").getString("header");
        // The session's header becomes the server's base url followed by the path the server
        // stored.
        assertEquals(server.baseUrl() + header, UserSession.getLoginUser().header);
        // Downloading that url must give back the cropped file's exact bytes.
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), download(UserSession.getLoginUser().header));
    }

    @Test
    public void aPictureTheAlbumGivesNoFileForIsCroppedFromItsUri() throws Exception {
        MainTabActivity main = tapTheAvatarLoggedIn();
        pictureSourceDialog().findViewById(R.id.album_tv).performClick();
        Uri cloud = Uri.parse("content://com.example.cloud/photos/1");   // a cloud picture: no file behind it
        shadowOf(main).receiveResult(awaitStartedActivity(), Activity.RESULT_OK, new Intent().setData(cloud));
        // With no file behind the picture, the crop intent carries the content Uri itself as its
        // data.
        assertEquals(cloud, awaitStartedActivity().getData());
    }

    @Test
    public void aPhotoReturningToARecreatedScreenIsStillCropped() throws Exception {
        // Granted first, so tapping camera starts the camera with no permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainTabActivity main = tapTheAvatarLoggedIn();
        pictureSourceDialog().findViewById(R.id.camera_tv).performClick();
        Intent camera = awaitStartedActivity();
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The screen expects the photo in its image cache dir under the name from the camera's
        // output Uri.
        jpeg(new File(UserSession.getImageCacheDir(), output.getLastPathSegment()));

        MainTabActivity recreated = ShellTestSupport.recreate(main);   // the system ended the app while the camera was open
        shadowOf(recreated).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // The recreated screen still starts the crop on the camera's output Uri.
        assertEquals(output, awaitStartedActivity().getData());
    }

    /** Logged in, storage mounted, the Me tab's avatar tapped: the camera/album dialog shows. */
    private MainTabActivity tapTheAvatarLoggedIn() throws InterruptedException {
        TestApi.login("13800138000", "123456");
        // External storage is reported as mounted before the tab is opened.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainTabActivity main = openMeTab();
        main.findViewById(R.id.header_iv).performClick();
        return main;
    }

    private MainTabActivity openMeTab() throws InterruptedException {
        MainTabActivity main = startRoute("/app/MainTabActivity", MainTabActivity.class);
        ((ViewGroup) main.findViewById(R.id.tabLayout)).getChildAt(2).performClick();
        return main;
    }

    private static Dialog pictureSourceDialog() {
        // Picks the showing dialog that has an album entry, and fails the test with a message when
        // there is none.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.album_tv) != null) {
                return dialog;
            }
        }
        assertNotNull("no camera/album dialog", null);
        return null;
    }

    /** A small JPEG written where a camera, the album or the crop would put it. */
    private static File jpeg(File file) throws Exception {
        // Creates the missing parent dirs, such as the crop's output directory.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until read returns 0 or -1, four kilobytes at a time.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        }
    }
}

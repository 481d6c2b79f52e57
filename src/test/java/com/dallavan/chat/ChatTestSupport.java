package com.dallavan.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.appoint.AppointTestSupport;
import com.dallavan.hlwyy.pub.ShellTestSupport;
import com.dallavan.testing.TestApi;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the consultation, follow-up and chat tests share: the web app's screens and the links their pages emit, the
 * consults of 13800138000 (logged in), the chat screen's rows, and the doctor's side of the chat.
 */
public abstract class ChatTestSupport extends AppointTestSupport {

    /** The web app's page (path under the API stand-in's address) in the screen of this route. */
    protected <T extends Activity> T page(String route, String path, Class<T> type) throws InterruptedException {
        return open(ARouter.getInstance().build(route).withString("url", server.baseUrl() + path), type);
    }

    /** The link the web page emits, handed to the screen's own WebViewClient. */
    protected static boolean link(Activity web, String url) {
        WebView view = web.findViewById(R.id.webView);
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /** The address of the page the started web screen loads, without the session's params. */
    protected static String startedPage(Class<? extends Activity> screen) throws InterruptedException {
        Intent started = ShellTestSupport.awaitStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started.getStringExtra("url").replaceAll("token=.*", "");
    }

    /** A pay link of the web app: the payment of a business (body) by WeChat. */
    protected static String payLink(String action, String amount, String body) {
        JSONObject param = new JSONObject(true);
        param.put("mobile", "13800138000");
        param.put("username", "张伟");
        param.put("payType", "1");
        param.put("total_amt", Double.valueOf(amount));
        param.put("body", body);
        return "app://" + action + "?param=" + Uri.encode(param.toJSONString());
    }

    /** The chat link of the web app for the consult, with the chat's permissions granted; the started screen. */
    protected static void chatLink(Activity web, String action, String consultId) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        link(web, "app://" + action + "?consultId=" + consultId + "&status=22&doctorId=1001&doctorCode=D1001&doctorName="
                + Uri.encode("王建国"));
    }

    protected JSONObject consult(String consultId) {
        for (Object consult : server.store().account("13800138000").getJSONArray("consults")) {
            if (((JSONObject) consult).getString("consultId").equals(consultId)) {
                return (JSONObject) consult;
            }
        }
        throw new AssertionError("no consult " + consultId);
    }

    /** The consult in this state with its chat group, an hour left to the deadline (acceptBefore or endBefore). */
    protected JSONObject consult(String consultId, String status, String deadline) {
        JSONObject consult = consult(consultId);
        consult.put("consultStatus", status);
        consult.put("groupId", "G" + consultId);
        consult.put(deadline, System.currentTimeMillis() + 3_600_000);
        return consult;
    }

    /** A text the doctor's side sends to the group, with ext attributes (pairs of name, value). */
    protected static EMMessage doctorSays(String group, String text, Object... ext) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody(text));
        message.setFrom("d1001");
        message.setTo(group);
        message.setChatType(EMMessage.ChatType.GroupChat);
        for (int i = 0; i < ext.length; i += 2) {
            if (ext[i + 1] instanceof Integer) {
                message.setAttribute((String) ext[i], (int) ext[i + 1]);
            } else if (ext[i + 1] instanceof String[]) {
                message.setAttribute((String) ext[i], new JSONArray(java.util.Arrays.asList((String[]) ext[i + 1])));
            } else {
                message.setAttribute((String) ext[i], (String) ext[i + 1]);
            }
        }
        EMClient.getInstance().chatManager().receiveMessages(Collections.singletonList(message));
        return message;
    }

    /** The chat's input bar: 0 the voice button, 1 the text, 2 the picture button, 3 the send button. */
    protected static View input(Activity chat, int index) {
        return ((ViewGroup) chat.findViewById(R.id.input_menu)).getChildAt(index);
    }

    /** Types the text into the chat's input bar and sends it. */
    protected static void send(Activity chat, String text) {
        ((EditText) input(chat, 1)).setText(text);
        input(chat, 3).performClick();
    }

    /** A photo in the app's cache, as a picker hands it on. */
    protected static Uri photo(Activity activity) throws IOException {
        File photo = new File(activity.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(photo);
    }

    /** The chat's rows, once the list holds count messages. */
    protected static List<View> rows(Activity chat, int count) throws InterruptedException {
        ListView list = (ListView) ((ViewGroup) chat.findViewById(R.id.message_list)).getChildAt(0);
        TestApi.await(() -> list.getAdapter().getCount() == count);
        ListAdapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    protected static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

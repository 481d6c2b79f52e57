/*
 * Drives the consult chat screen the way the web app opens it, then exchanges messages through the
 * chat SDK client and checks the rows the list shows. Each test calls chat(consultId) first: it
 * opens the consult history page, hands that page's chat link to the screen, and waits for the
 * chat screen's status bar to show. doctorSays then injects group messages from the doctor's side,
 * and rows waits until the list's adapter holds exactly the expected count. Some tests change the
 * consult in the server's store before a message, and the screen then reflects the new consult
 * state.
 */
package com.dallavan.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dallavan.evaluate.activity.EvaluateEditActivity;
import com.dallavan.hlwyy.pub.ShellTestSupport;
import com.dallavan.testing.TestApi;
import com.dallavan.zxwz.activity.ZxwzActivity;
import com.dallavan.zxwz.activity.ZxwzChatActivity;
import com.hyphenate.chat.EMClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import static com.dallavan.account.AccountTestSupport.tap;
import static com.dallavan.account.AccountTestSupport.text;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitStartedActivity;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The chat with the doctor of a consult: opened from the web app's link, its rows, the doctor's side. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ChatTestSupport {

    @Test
    public void openTheChatFromItsLinkThenSendAndReceiveAText() throws Exception {
        // Opening the chat also logs the chat client in as the patient's account, which the next
        // line checks.
        ZxwzChatActivity chat = chat("7003");
        assertEquals("p1001", EMClient.getInstance().getCurrentUser());
        assertEquals("后问诊结束", text(chat, R.id.instruction_tv));

        // send fills input child 1 and clicks child 3; rows(chat, 1) waits until exactly one row
        // exists, so the patient's text is row 0 and the doctor's reply becomes row 1.
        send(chat, "医生您好，我头晕。");
        List<View> rows = rows(chat, 1);
        assertEquals("医生您好，我头晕。", rowText(rows.get(0), R.id.tv_chatcontent));
        // The group id is "G" followed by the consult id, the same form consult(id, status,
        // deadline) writes into the store.
        doctorSays("G7003", "请问持续多久了？");
        rows = rows(chat, 2);
        assertEquals("请问持续多久了？", rowText(rows.get(1), R.id.tv_chatcontent));
    }

    @Test
    public void aPictureAndARecordingAreSentToTheChat() throws Exception {
        ZxwzChatActivity chat = chat("7003");
        // Child 2 of the input bar is the picture button; its click starts a GET_CONTENT picker
        // for a result, which the test answers itself.
        input(chat, 2).performClick();
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // photo writes a 64 by 48 JPEG, so the image row's bitmap width is checked against 64
        // below.
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo(chat)));
        View voice = input(chat, 0);
        // The voice button is held down, the main looper is advanced 3 seconds, and the button is
        // released, so the recording row reads 3".
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

        List<View> rows = rows(chat, 2);
        assertEquals(64, ((BitmapDrawable) ((ImageView) rows.get(0).findViewById(R.id.image)).getDrawable()).getBitmap().getWidth());
        assertEquals("3\"", rowText(rows.get(1), R.id.tv_length));
    }

    /**
     * Emits the queryOnlineIM link with status 22 and doctorId 1001, then waits for ll_status to
     * show before tests send or inject messages.
     */
    private ZxwzChatActivity chat(String consultId) throws InterruptedException {
        chatLink(page("/zxwz/ZxwzActivity", "/#/queryHistory/index", ZxwzActivity.class), "queryOnlineIM", consultId);
        ZxwzChatActivity chat = next(ZxwzChatActivity.class);
        TestApi.await(() -> chat.findViewById(R.id.ll_status).getVisibility() == View.VISIBLE);
        return chat;
    }

    @Test
    public void aTextHiddenFromThePatientIsSkippedAndTheEndMessageShowsTheConsultEnded() throws Exception {
        ZxwzChatActivity chat = chat("7003");
        // A message with displayStyle 1, visible only to the doctor's user, still takes a row in
        // the adapter, but its root_layout is GONE.
        doctorSays("G7003", "仅医生可见", "displayStyle", 1, "visibleUserName", new String[]{"d1001"});
        // The status is changed in the store before the end message arrives, so the screen's
        // reload after that message sees the ended consult.
        consult("7003").put("consultStatus", "11");   // the doctor ends the consult
        // displayStyle 4 is the end message; end_tv shows the content field parsed from the
        // details JSON, not the message body, which is empty.
        doctorSays("G7003", "", "displayStyle", 4, "visibleUserName", new String[]{"p1001"},
                "details", "{\"content\":\"王建国医生已结束本次问诊\"}");
        List<View> rows = rows(chat, 2);
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.root_layout).getVisibility());
        assertEquals("王建国医生已结束本次问诊", rowText(rows.get(1), R.id.end_tv));

        // Once the consult reads as ended, the time label changes, instruction_tv shows the order
        // time, and the input bar is hidden.
        TestApi.await(() -> "订单时间：".equals(text(chat, R.id.left_time_tv)));
        assertEquals("2024-05-31 20:00:00", text(chat, R.id.instruction_tv));
        assertEquals(View.GONE, chat.findViewById(R.id.input_menu).getVisibility());
        // The consult-again button opens the doctor's detail page with docid 1001 from the link;
        // everything from token= onward is stripped before comparing.
        tap(clock, chat, R.id.tv_consult_again);
        assertEquals(server.baseUrl() + "/#/queryOnline/doctorDetail?docid=1001&",
                awaitStartedActivity().getStringExtra("url").replaceAll("token=.*", ""));
    }

    @Test
    public void anEvaluationCardOpensTheEvaluationOfTheConsult() throws Exception {
        ZxwzChatActivity chat = chat("7003");
        // displayStyle 3 with contentType 4 renders an evaluation card whose text comes from
        // details.
        doctorSays("G7003", "[评价]", "displayStyle", 3, "contentType", 4, "visibleUserName", new String[]{"p1001"},
                "details", "{\"content\":\"请对王建国医生的服务进行评价\"}");
        View card = rows(chat, 1).get(0);
        assertEquals("请对王建国医生的服务进行评价", rowText(card, R.id.content_tv));
        // Clicking the card's bubble starts the evaluation screen with template 1, the consult id
        // as hisOrderNo, and the doctor name from the link.
        card.findViewById(R.id.bubble).performClick();
        Intent edit = awaitStartedActivity();
        assertEquals(EvaluateEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra("evaluateTemplateId", 0));
        assertEquals("7003", edit.getStringExtra("hisOrderNo"));
        assertEquals("王建国", edit.getStringExtra("doctorName"));
    }

    @Test
    public void aConsultWithoutChatGroupOpensNoChat() throws Exception {
        // Status 21 is set without a groupId, unlike consult(id, status, deadline), which also
        // writes the group.
        consult("7001").put("consultStatus", "21");   // paid, but its group was never made
        chatLink(page("/zxwz/ZxwzActivity", "/#/queryHistory/index", ZxwzActivity.class), "queryOnlineIM", "7001");
        awaitToast("");
        // nextScreen skips permission prompts, so null here means no screen was started.
        assertEquals(null, ShellTestSupport.nextScreen());
    }
}

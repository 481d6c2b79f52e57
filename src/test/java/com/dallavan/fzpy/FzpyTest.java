/*
 * Drives the follow-up-visit web app through helpers inherited from ChatTestSupport: page opens a
 * web route inside FzpyActivity, link hands it a built payLink or chat URL, and consult reads or
 * sets the fake server's consult record. The first test pays a visit and then its medicines,
 * checking the page each payment leads to. The second opens the visit's chat and checks how a
 * prescription message from the doctor is shown.
 */
package com.dallavan.fzpy;

import android.view.View;

import com.dallavan.chat.ChatTestSupport;
import com.dallavan.fzpy.activity.FzpyActivity;
import com.dallavan.fzpy.activity.FzpyChatActivity;
import com.dallavan.testing.TestApi;
import com.healthpay.payment.hpaysdk.HPayApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.dallavan.account.AccountTestSupport.text;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Follow-up visits and medicine: the web app's pay links (visit, medicines) and its chat link. */
@RunWith(RobolectricTestRunner.class)
public class FzpyTest extends ChatTestSupport {

    @Test
    public void payTheFollowUpVisitThenItsMedicinesThroughTheirLinks() throws Exception {
        FzpyActivity web = page("/fzpy/FzpyActivity", "/#/medicalAgain/index", FzpyActivity.class);
        // Set before the pay link fires, so the pay flow below ends in 支付成功.
        HPayApi.setAnswerPaid(true);
        assertTrue(link(web, payLink("medicalAgainPay", "15.00", "{\"busType\":\"5\",\"consultId\":7002}")));
        awaitToast("支付成功");
        // After paying, the visit's pay-ok page is started and this one finishes.
        assertEquals(server.baseUrl() + "/#/medicalAgain/payOk?", startedPage(FzpyActivity.class));
        assertTrue(web.isFinishing());
        // The server now holds consult 7002 at status 21 with group G7002, the chat group that
        // doctorSays posts to in the other test.
        assertEquals("21", consult("7002").getString("consultStatus"));
        assertEquals("G7002", consult("7002").getString("groupId"));

        // Clears the first toast so that awaitToast below must see a new one.
        ShadowToast.reset();
        FzpyActivity medicines = page("/fzpy/FzpyActivity", "/#/medicalAgain/drug", FzpyActivity.class);
        assertTrue(link(medicines, payLink("drugPay", "36.50", "{\"busType\":\"6\",\"recipeId\":\"R7002\"}")));
        awaitToast("支付成功");
        // Paying for medicines leads to the shared result page, with the order history as its way
        // back.
        assertEquals(server.baseUrl() + "/#/payResult?result=ok&backPath=/orderHistory/index&backName=查看我的购药记录&",
                startedPage(FzpyActivity.class));
    }

    @Test
    public void theFollowUpChatShowsThePrescriptionTheDoctorWrites() throws Exception {
        // Puts consult 7002 in status 23 with endBefore before the history page is opened.
        consult("7002", "23", "endBefore");
        chatLink(page("/fzpy/FzpyActivity", "/#/medicalHistory/index", FzpyActivity.class), "medicalAgainIM", "7002");
        FzpyChatActivity chat = next(FzpyChatActivity.class);
        assertEquals("复诊配药详情", text(chat, R.id.title_tv));
        // The instruction text shows up after loading, so the test polls for it.
        TestApi.await(() -> "后问诊结束".equals(text(chat, R.id.instruction_tv)));

        doctorSays("G7002", "[处方]", "displayStyle", 3, "contentType", 3, "visibleUserName", new String[]{"p1001"},
                "details", "{\"recipeId\":\"R7002\",\"patientName\":\"张伟\",\"createDateTime\":\"2024-06-01 10:30:00\","
                        + "\"overdueDateTime\":\"2024-06-04 10:30:00\"}");
        // The prescription is the only row; its name and dates come from the details JSON.
        View prescription = rows(chat, 1).get(0);
        assertEquals("张伟", rowText(prescription, R.id.name_tv));
        assertEquals("2024-06-01", rowText(prescription, R.id.date_tv));
        // Only the date part of overdueDateTime is shown, in brackets.
        assertEquals("（2024-06-04失效）", rowText(prescription, R.id.leftTime_tv));
    }
}

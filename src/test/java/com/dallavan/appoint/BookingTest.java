/*
 * Drives the booking screens end to end under Robolectric against the server and clock inherited
 * from AppointTestSupport, whose helpers move from screen to screen (next), find list rows by
 * their text (item), tap with the shared clock, find dialogs by a view they contain and pick a
 * patient. Each test opens its first screen by route or through ARouter, then walks taps, dialogs,
 * permission answers and activity results. Afterwards it checks both what the screens show and
 * what the server's store recorded for the logged-in account. New bookings are read at index 2 of
 * that account's appointment list, so the tests rely on the entries the store already holds ahead
 * of them.
 */
package com.dallavan.appoint;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.appoint.activity.AppointConfirmActivity;
import com.dallavan.appoint.activity.AppointNoticeActivity;
import com.dallavan.appoint.activity.AppointPayActivity;
import com.dallavan.appoint.activity.AppointRecordActivity;
import com.dallavan.appoint.activity.AppointSearchActivity;
import com.dallavan.appoint.activity.AppointSuccessActivity;
import com.dallavan.appoint.activity.DeptListActivity;
import com.dallavan.appoint.activity.DiseaseDescribeActivity;
import com.dallavan.appoint.activity.DocHomeActivity;
import com.dallavan.appoint.activity.DocInfoActivity;
import com.dallavan.appoint.activity.DocListActivity;
import com.dallavan.basepay.activity.PaySuccessActivity;
import com.dallavan.common.model.DeptVo;
import com.dallavan.common.model.DocVo;
import com.dallavan.hlwyy.pub.ShellTestSupport;
import com.dallavan.hlwyy.pub.activity.MainTabActivity;
import com.dallavan.queue.activity.CloudQueueActivity;
import com.dallavan.testing.TestApi;
import com.healthpay.payment.hpaysdk.HPayApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import static com.dallavan.account.AccountTestSupport.tap;
import static com.dallavan.account.AccountTestSupport.text;
import static com.dallavan.account.AccountTestSupport.type;
import static com.dallavan.appoint.AppointTestSupport.day;
import static com.dallavan.appoint.AppointTestSupport.dialogWith;
import static com.dallavan.appoint.AppointTestSupport.pickPatient;
import static com.dallavan.appoint.AppointTestSupport.item;
import static com.dallavan.appoint.AppointTestSupport.next;
import static com.dallavan.appoint.AppointTestSupport.open;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitDialog;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitStartedActivity;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitToast;
import static com.dallavan.hlwyy.pub.ShellTestSupport.startRoute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Booking: notice, departments, doctors and numbers, the patient, confirmation; the cloud clinic's path; search. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest extends AppointTestSupport {

    /**
     * Converts the account's stored appointments into a new list on each call, so a test sees the
     * store as it is at that moment, including a booking the screens have just made.
     */
    private List<JSONObject> bookings() {
        return server.store().account("13800138000").getJSONArray("appointments").toJavaList(JSONObject.class);
    }

    /**
     * Walks the clinic path from the home tile: the notice, two department picks, the doctor list
     * for tomorrow, a number, the patient and the confirm dialog, and then checks the booking
     * record.
     */
    @Test
    public void bookANumberFromTheHomeTile() throws Exception {
        MainTabActivity main = startRoute("/app/MainTabActivity", MainTabActivity.class);
        tap(clock, main, com.dallavan.hlwyy.pub.R.id.appoint_layout);
        AppointNoticeActivity notice = next(AppointNoticeActivity.class);
        // The notice text must end with the hotline built from two string resources joined by a
        // dash.
        assertTrue(text(notice, R.id.notice_tv).endsWith(notice.getString(R.string.zone_number) + "-" + notice.getString(R.string.phone_number_01)));
        View go = notice.findViewById(R.id.appoint_tv);
        assertFalse(go.isClickable());   // not before the agreement is ticked
        // Ticking the agreement box is what makes the go button clickable.
        notice.findViewById(R.id.select_iv).performClick();
        assertTrue(go.isClickable());
        tap(clock, go);

        DeptListActivity depts = next(DeptListActivity.class);
        tap(clock, item(depts, R.id.parent_dept_tv, "外科"));
        tap(clock, item(depts, R.id.child_dept_tv, "普外科"));
        // The first child department is picked only so that the intent started for it can be
        // checked: it carries the department as deptVo with code 201.
        assertEquals("201", ((DeptVo) awaitStartedActivity().getParcelableExtra("deptVo")).departmentCode);
        tap(clock, item(depts, R.id.parent_dept_tv, "内科"));
        tap(clock, item(depts, R.id.child_dept_tv, "心血管内科"));
        DocListActivity docs = next(DocListActivity.class);
        // Only looks this doctor up, so the test fails if he is not listed; the row is not tapped.
        item(docs, R.id.doc_name_tv, "陈晓燕");
        // The date tabs are labelled by day of month, so tomorrow's tab is found as day(1, "dd").
        tap(clock, item(docs, R.id.date_tv, day(1, "dd")));
        tap(clock, item(docs, R.id.doc_name_tv, "王建国"));
        Dialog numbers = dialogWith(R.id.viewpager);
        // The row is found by its time text, but the click goes to that row's time_tv view.
        tap(clock, item(numbers.getWindow().getDecorView(), R.id.time_tv, "08:00-08:30").findViewById(R.id.time_tv));

        AppointConfirmActivity confirm = next(AppointConfirmActivity.class);
        assertEquals("门诊楼2楼A区3诊室", text(confirm, R.id.address_tv));
        // The patient is matched by name and by the card label exactly as the picker shows it,
        // trailing space included.
        pickPatient(clock, "张伟", "一卡通-2100012345 ");
        assertEquals("张伟(2100012345)", text(confirm, R.id.name_tv));
        tap(clock, confirm, R.id.submit_tv);
        // The submit asks for confirmation first, and this answers it with the positive button.
        ShellTestSupport.tap(awaitDialog("确定"), true);
        AppointSuccessActivity success = next(AppointSuccessActivity.class);
        JSONObject booked = bookings().get(2);
        // The number's id is the doctor code, the visit day as yyyyMMdd, and then -1-1 for the
        // first half-day's first slot. Tomorrow's 08:00-08:30 number with D1001 therefore gives
        // D1001-, then the date, then -1-1.
        assertEquals("D1001-" + day(1, "yyyyMMdd") + "-1-1", booked.getString("scheduleDetailId"));
        assertEquals(1, booked.getIntValue("orderStatus"));

        tap(clock, success, R.id.appoint_record_tv);
        AppointRecordActivity records = next(AppointRecordActivity.class);
        View row = item(records, R.id.doc_tv, "王建国");
        // A booking that has just been made and not yet visited is listed with the 待就诊 status.
        assertEquals("待就诊", ((TextView) row.findViewById(R.id.status_tv)).getText().toString());
    }

    /**
     * Opens the doctor's home as the clinic path does: no isCloud flag, and an empty DeptVo.
     */
    private DocHomeActivity doctorHome() throws InterruptedException {
        return open(ARouter.getInstance().build("/appoint/DocHomeActivity")
                .withParcelable("docVo", doc("D1001")).withParcelable("deptVo", new DeptVo()), DocHomeActivity.class);
    }

    /**
     * Checks the home's week strip, the photo load and the good-at page, all from doctor D1001's
     * data on the server.
     */
    @Test
    public void aDoctorsHomeShowsHisPhotoHisWeekAndHisInfo() throws Exception {
        DocHomeActivity home = doctorHome();
        // Each date row shows a morning and an afternoon cell. Their labels come from the
        // schedule: 预约 when open, 停诊 when stopped, 约满 when full.
        assertEquals("预约", rowText(item(home, R.id.date_tv, day(1, "MM-dd")), R.id.morning_tv));
        assertEquals("停诊", rowText(item(home, R.id.date_tv, day(2, "MM-dd")), R.id.morning_tv));
        assertEquals("约满", rowText(item(home, R.id.date_tv, day(3, "MM-dd")), R.id.afternoon_tv));
        ImageView photo = home.findViewById(R.id.doc_header_iv);
        TestApi.await(() -> photo.getDrawable() instanceof BitmapDrawable   // the photo, not the default head
                && shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.common_doc_header_default);
        // Tapping the good-at text opens the info screen with its title and the full text.
        tap(clock, home, R.id.good_at_tv);
        DocInfoActivity info = next(DocInfoActivity.class);
        assertEquals("擅长", text(info, R.id.title_tv));
        assertEquals("冠心病、高血压、心律失常的诊断和治疗", text(info, R.id.content_tv));
    }

    /**
     * Gives the account a paid booking for the exact number the first test books, and checks that
     * the dialog refuses that number but accepts the next one.
     */
    @Test
    public void aBookedNumberIsNoLongerOffered() throws Exception {
        // The id matches tomorrow's first morning slot, D1001-, the date, then -1-1, so the screen
        // should mark 08:00-08:30 as taken.
        AppointTestSupport.booking(server, "13800138000", 0, "orderStatus", 1, "payStatus", 1,
                "hisOrderNumber", "HIS202406010001", "scheduleDate", day(1, "yyyy-MM-dd"),
                "scheduleDetailId", "D1001-" + day(1, "yyyyMMdd") + "-1-1");
        DocHomeActivity home = doctorHome();
        tap(clock, item(home, R.id.date_tv, day(1, "MM-dd")).findViewById(R.id.morning_tv));
        // On the doctor's home the number dialog is the one with a close button, not the one with
        // a view pager used on the doctor list.
        View dialog = dialogWith(R.id.close_iv).getWindow().getDecorView();
        View taken = item(dialog, R.id.time_tv, "08:00-08:30");
        // A plain performClick is used here because a refused number starts nothing and opens
        // nothing.
        taken.findViewById(R.id.time_tv).performClick();
        assertTrue(dialogWith(R.id.close_iv).isShowing());   // a taken number does not answer
        // The next slot of the same half-day is still free and leads on to confirmation.
        tap(clock, item(dialog, R.id.time_tv, "08:30-09:00").findViewById(R.id.time_tv));
        next(AppointConfirmActivity.class);
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Builds a DocVo with only the doctor code set; every other field keeps its default.
     */
    private static DocVo doc(String code) {
        DocVo doc = new DocVo();
        doc.doctorCode = code;
        return doc;
    }

    /**
     * The cloud path from a doctor's home: the evaluations, a number, the disease description with
     * its length check and a picture, an upload that fails and is retried, and the payment.
     */
    @Test
    public void cloudBookingGoesThroughTheDescriptionAndThePayment() throws Exception {
        DeptVo dept = new DeptVo();
        dept.departmentCode = "101";
        // isCloud switches the home to the cloud clinic, and department 101 is passed along with
        // the doctor.
        DocHomeActivity home = open(ARouter.getInstance().build("/appoint/DocHomeActivity").withBoolean("isCloud", true)
                .withParcelable("docVo", doc("D1001")).withParcelable("deptVo", dept), DocHomeActivity.class);
        item(home, R.id.name_tv, "吴**");   // the newest two of the doctor's three evaluations, and "more"
        assertEquals(View.VISIBLE, home.findViewById(R.id.more_evaluate_tv).getVisibility());
        tap(clock, home, R.id.more_evaluate_tv);
        // The more-evaluations screen is started with the doctor's code.
        assertEquals("D1001", awaitStartedActivity().getStringExtra("doctorCode"));
        tap(clock, item(home, R.id.date_tv, day(1, "MM-dd")).findViewById(R.id.afternoon_tv));
        tap(clock, item(dialogWith(R.id.close_iv).getWindow().getDecorView(), R.id.time_tv, "14:00-14:30")
                .findViewById(R.id.time_tv));

        // On the cloud path a number leads to the description screen first, not straight to
        // confirmation.
        DiseaseDescribeActivity describe = next(DiseaseDescribeActivity.class);
        pickPatient(clock, "张伟", "一卡通-2100012345 ");
        type(describe, R.id.disease_edt, "高血压");
        type(describe, R.id.describe_edt, "头晕三天");
        tap(clock, describe, R.id.next_tv);
        // The description here is four characters long and the toast asks for at least 15, so the
        // screen stays.
        awaitToast("请输入更多详情（最少15个字）");
        type(describe, R.id.describe_edt, "近三天早晨头晕，血压160/100，想调整用药。");
        ViewGroup pictures = describe.findViewById(R.id.flow_layout);
        tap(clock, pictures.getChildAt(0).findViewById(R.id.pic_iv));   // add a picture: the camera permission first
        // The camera permission is asked for first and is checked as the first one requested.
        String[] asked = shadowOf(describe).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        shadowOf(describe.getApplication()).grantPermissions(asked);
        // Granting through the shadow does not call back by itself, so the result is handed to the
        // screen directly, with request code 1.
        describe.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent picker = awaitStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // A tiny 8x8 JPEG in the cache directory plays the picked file, returned as a file Uri.
        File photo = new File(describe.getCacheDir(), "case.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(describe).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The counter reads picked out of six. The layout then holds the picture and the add cell,
        // so it has two children.
        assertEquals("1/6", text(describe, R.id.pic_num_tv));
        assertEquals(2, pictures.getChildCount());
        tap(clock, describe, R.id.next_tv);

        AppointConfirmActivity confirm = next(AppointConfirmActivity.class);
        assertEquals("张伟(2100012345)", text(confirm, R.id.name_tv));
        File away = new File(photo.getPath() + ".away");
        assertTrue(photo.renameTo(away));   // the picture can't be read: the upload stops and the screen is free again
        tap(clock, confirm, R.id.submit_tv);
        // The loading dialog closing shows that the failed upload let the screen go.
        TestApi.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The file is put back so that the second submit can upload it.
        assertTrue(away.renameTo(photo));
        tap(clock, confirm, R.id.submit_tv);
        AppointPayActivity pay = next(AppointPayActivity.class);
        JSONObject booked = bookings().get(2);
        assertEquals("高血压", booked.getString("diseaseName"));
        // The stored picture url points into the server's /upload/case/ path with the 1001_
        // prefix.
        assertTrue(booked.getString("pictureUrl").startsWith(server.baseUrl() + "/upload/case/1001_"));
        // The fee text arrives asynchronously, so the test waits for it before the countdown
        // check.
        TestApi.await(() -> text(pay, R.id.detail_tv).startsWith("挂号费：30.00元"));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.timer_layout).getVisibility());
        item(pay, R.id.pay_item_tv, "支付宝支付").performClick();
        // The payment SDK is told to answer paid before confirm is tapped, so the flow reaches the
        // success screen.
        HPayApi.setAnswerPaid(true);
        tap(clock, pay, R.id.confirm_tv);

        Intent paid = awaitStartedActivity();
        assertEquals(PaySuccessActivity.class.getName(), paid.getComponent().getClassName());
        assertTrue(paid.getBooleanExtra("isFromAppointPay", false));
        // Paying moves the booking's payStatus to 2.
        assertEquals(2, bookings().get(2).getIntValue("payStatus"));
    }

    /**
     * Search from the cloud department list: the empty-keyword toast, keyword highlighting, and
     * which screen a result opens.
     */
    @Test
    public void searchHighlightsTheKeywordAndOpensTheDoctorOrTheDepartment() throws Exception {
        DeptListActivity depts = open(ARouter.getInstance().build("/appoint/DeptListActivity").withBoolean("isCloud", true),
                DeptListActivity.class);
        tap(clock, depts, R.id.search_layout);
        AppointSearchActivity search = next(AppointSearchActivity.class);
        EditText keyword = search.findViewById(R.id.search_edt);
        // Sending with no text gives the toast and no search.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitToast("请输入关键字");

        keyword.setText("内科");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View dept = item(search, R.id.name_tv, "心血管内科");   // the cloud clinic's: not 消化内科
        Spanned name = (Spanned) ((TextView) dept.findViewById(R.id.name_tv)).getText();
        // The first colour span marks the keyword. In 心血管内科, 内科 starts at character index 3, after
        // 心, 血 and 管.
        ForegroundColorSpan span = name.getSpans(0, name.length(), ForegroundColorSpan.class)[0];
        assertEquals(3, name.getSpanStart(span));
        // The department list's parent holds just this one row.
        assertEquals(1, ((ViewGroup) dept.getParent()).getChildCount());
        tap(clock, dept);
        Intent docList = awaitStartedActivity();
        assertEquals(DocListActivity.class.getName(), docList.getComponent().getClassName());
        // The cloud flag is passed on to the doctor list.
        assertTrue(docList.getBooleanExtra("isCloud", false));

        keyword.setText("王");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        tap(clock, item(search, R.id.name_tv, "王建国"));
        Intent home = awaitStartedActivity();
        // A doctor result opens his home with both his DocVo and his department's DeptVo.
        assertEquals("D1001", ((DocVo) home.getParcelableExtra("docVo")).doctorCode);
        assertEquals("心血管内科", ((DeptVo) home.getParcelableExtra("deptVo")).departmentName);
    }

    @Test
    public void aStoppedHalfDayInARecycledCellOpensNothing() throws Exception {
        DocHomeActivity home = doctorHome();
        // Makes sure day 2's row exists before the strip is rebound.
        item(home, R.id.date_tv, day(2, "MM-dd"));
        RecyclerView strip = home.findViewById(R.id.recyclerview);
        strip.getAdapter().notifyDataSetChanged();   // the cells are bound again, each from the pool: day 4's is day 2's now
        // Waits for the rebinding layout pass to finish, so that the tap below hits the rebound
        // cell.
        TestApi.await(() -> !strip.isLayoutRequested());
        tap(clock, item(home, R.id.date_tv, day(2, "MM-dd")).findViewById(R.id.morning_tv));   // 停诊
        // Checks every dialog shown during the test, not just the latest one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());   // no loading, no numbers
        }
    }

    @Test
    public void aCloudVisitForTodayFromTheDoctorListKeepsItsFeeItsPicturesAndWaitsInTheCloudQueue() throws Exception {
        synchronized (server.store()) {   // 王建国's cloud afternoon is today
            // The store is shared with the server's request threads, so the schedule edit is made
            // while holding the store's monitor.
            server.store().data().getJSONArray("doctors").getJSONObject(0).getJSONArray("schedules").getJSONObject(1).put("day", 0);
        }
        DeptVo dept = new DeptVo();
        dept.departmentCode = "101";
        DocListActivity docs = open(ARouter.getInstance().build("/appoint/DocListActivity").withBoolean("isCloud", true)
                .withParcelable("deptVo", dept), DocListActivity.class);
        // Day 0 is today's tab.
        tap(clock, item(docs, R.id.date_tv, day(0, "dd")));
        tap(clock, item(docs, R.id.doc_name_tv, "王建国"));
        View numbers = dialogWith(R.id.viewpager).getWindow().getDecorView();
        assertEquals("¥ 30.00", ((TextView) numbers.findViewById(R.id.price_tv)).getText().toString());   // not his clinic fee
        tap(clock, item(numbers, R.id.time_tv, "14:00-14:30").findViewById(R.id.time_tv));

        DiseaseDescribeActivity describe = next(DiseaseDescribeActivity.class);
        pickPatient(clock, "张伟", "一卡通-2100012345 ");
        type(describe, R.id.disease_edt, "高血压");
        type(describe, R.id.describe_edt, "近三天早晨头晕，血压160/100，想调整用药。");
        // Granted up front, so tapping the add cell goes straight to the picker with no permission
        // request.
        shadowOf(describe.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(clock, ((ViewGroup) describe.findViewById(R.id.flow_layout)).getChildAt(0).findViewById(R.id.pic_iv));
        Uri[] photos = new Uri[2];   // two pictures picked at once
        for (int i = 0; i < photos.length; i++) {
            File photo = new File(describe.getCacheDir(), "case" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            photos[i] = Uri.fromFile(photo);
        }
        Intent picked = new Intent();
        // Several picks come back as ClipData. The first Uri creates it with an empty label and
        // the second is added as an item.
        picked.setClipData(ClipData.newRawUri("", photos[0]));
        picked.getClipData().addItem(new ClipData.Item(photos[1]));
        shadowOf(describe).receiveResult(awaitStartedActivity(), Activity.RESULT_OK, picked);
        assertEquals("2/6", text(describe, R.id.pic_num_tv));
        tap(clock, describe, R.id.next_tv);
        tap(clock, next(AppointConfirmActivity.class), R.id.submit_tv);
        AppointPayActivity pay = next(AppointPayActivity.class);
        // The pictures are stored as one comma-separated field, and each url must still answer 200
        // from the server.
        String[] pictures = bookings().get(2).getString("pictureUrl").split(",");
        assertEquals(2, pictures.length);
        for (String picture : pictures) {   // each kept
            assertEquals(200, ((HttpURLConnection) new URL(picture).openConnection()).getResponseCode());
        }

        TestApi.await(() -> text(pay, R.id.detail_tv).startsWith("挂号费：30.00元"));
        item(pay, R.id.pay_item_tv, "支付宝支付").performClick();
        HPayApi.setAnswerPaid(true);
        tap(clock, pay, R.id.confirm_tv);
        assertEquals(PaySuccessActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());
        CloudQueueActivity queue = startRoute("/queue/CloudQueueActivity", CloudQueueActivity.class);
        // After paying, the cloud queue lists this department with the user's number, 1.
        assertEquals("1", ((TextView) item(queue, R.id.dept_tv, "心血管内科").findViewById(R.id.my_num_tv)).getText().toString());
    }
}

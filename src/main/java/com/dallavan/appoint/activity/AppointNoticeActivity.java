/*
 * Shows the booking notice and keeps the move to the department list locked until the user ticks
 * the agree toggle. The notice text depends on the cloud flag, and the hotline number replaces the
 * **** marker and becomes a blue tappable link. Tapping the link asks for confirmation before
 * placing a call. Calling needs CALL_PHONE; when the permission is missing it is requested with
 * code 123, and the call is then placed from onRequestPermissionsResult using the intent kept in
 * callIntent.
 */
package com.dallavan.appoint.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.appoint.R;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.MessageDialog;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.log.RxViewUtils;

/**
 * 预约须知（开单）
 */
@Route(path = "/appoint/AppointNoticeActivity")
public class AppointNoticeActivity extends BaseActivity {

    @Autowired(name = "isCloud")
    boolean isCloud;

    private ImageView selectIv;
    private TextView appointTv;

    private String zoneNumber, phoneNumber;
    /**
     * Built when the link is tapped and kept in this field, so the call can still be placed after
     * the permission prompt returns.
     */
    private Intent callIntent;

    /**
     * Starts false, so the proceed button starts disabled, and each tap on the checkbox image
     * flips it.
     */
    private boolean agreed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_activity_notice);
        initViews();
        bindListeners();
    }

    private void initViews() {
        initToolbar("");
        selectIv = findViewById(R.id.select_iv);
        appointTv = findViewById(R.id.appoint_tv);
        TextView noticeTv = findViewById(R.id.notice_tv);

        zoneNumber = getString(R.string.zone_number);
        phoneNumber = getString(R.string.phone_number_01);
        // The phone text is zoneNumber, a hyphen and phoneNumber; the same string is searched for
        // in the notice to place the link span.
        String phone = zoneNumber + "-" + phoneNumber;
        // String.replace swaps every **** in the resource text for the phone text.
        String noticeStr = getString(isCloud ? R.string.appoint_notice_cloud : R.string.appoint_notice).replace("****", phone);
        SpannableString spanStr = new SpannableString(noticeStr);

        // The notice text must contain the phone text, because the span range starts at indexOf
        // and -1 is not a valid start; only the first occurrence is linked.
        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link in blue without an underline.
                ds.setColor(Color.BLUE);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                callIntent = new Intent(Intent.ACTION_CALL,
                        Uri.parse("" + zoneNumber + phoneNumber));
                showCallConfirm(phone);
            }
        }, noticeStr.indexOf(phone), noticeStr.indexOf(phone) + phone.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // In the cloud notice two resource phrases are coloured red, and each must occur in the
        // text, since their ranges also come from indexOf.
        if (isCloud) {
            String red1 = getString(R.string.appoint_red01_cloud);
            String red2 = getString(R.string.appoint_red02_cloud);
            spanStr.setSpan(new ForegroundColorSpan(Color.RED),
                    noticeStr.indexOf(red1), noticeStr.indexOf(red1) + red1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanStr.setSpan(new ForegroundColorSpan(Color.RED),
                    noticeStr.indexOf(red2), noticeStr.indexOf(red2) + red2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            getString(R.string.appoint_red);
        }
        noticeTv.setText(spanStr);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        noticeTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void bindListeners() {
        // Passes the same cloud flag to the department list and closes this notice, so back does
        // not return to it.
        RxViewUtils.throttledClicks(appointTv, o -> {
            ARouter.getInstance().build("/appoint/DeptListActivity")
                    .withBoolean("isCloud", isCloud)
                    .navigation();
            finish();
        });
        // Starts unclickable; only the agree toggle below turns it on, along with the main colour.
        appointTv.setClickable(false);
        selectIv.setOnClickListener(v -> {
            agreed = !agreed;
            if (agreed) {
                selectIv.setImageResource(R.drawable.common_icon_selected);
                appointTv.setBackgroundColor(ContextCompat.getColor(mContext, R.color.main));
                appointTv.setClickable(true);
            } else {
                selectIv.setImageResource(R.drawable.common_icon_unselected);
                appointTv.setBackgroundColor(ContextCompat.getColor(mContext, R.color.text_hint));
                appointTv.setClickable(false);
            }
        });
    }

    private void showCallConfirm(String phone) {
        MessageDialog dialog = new MessageDialog.AlertDialogBuilder(mContext)
                .setMessage("" + phone + "")
                .setNegativeButton("", (d, w) -> d.dismiss())
                .setPositiveButton("", (d, w) -> {
                    callPhone();
                    d.dismiss();
                })
                .create();
        dialog.show();
    }

    private void callPhone() {
        // With the permission the call starts at once; otherwise the system prompt appears and its
        // result arrives in onRequestPermissionsResult.
        if (hasPermission(Manifest.permission.CALL_PHONE)) {
            startActivity(callIntent);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 123);
        }
    }

    /**
     * 判断是否有某项权限
     */
    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 123) {
            // Only the first result is checked, because only CALL_PHONE was requested under code
            // 123.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(callIntent);
            } else {
                ToastUtils.showShortToast("拨打电话权限被拒绝，您可以在系统设置中开启");
            }
        }
    }
}

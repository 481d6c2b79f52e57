/*
 * Screen where the user reviews a chosen doctor, date and time slot and submits the appointment to
 * the server. The booking details arrive as Intent extras. onCreate either shows the patient
 * passed in or opens the patient picker, and the picker's ChangeFamilyEvent later fills familyVo.
 * On submit, a cloud booking that has case pictures and no uploaded URLs first compresses the
 * pictures on a background thread, uploads them, joins the returned URLs into picUrls and then
 * calls confirmAppointment; every other booking confirms directly. A cloud confirmation routes to
 * the payment screen with the returned HIS order number, while a regular one shows the server
 * message and then routes to the success screen.
 */
package com.dallavan.appoint.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.appoint.R;
import com.dallavan.appoint.model.AppointConfirmVo;
import com.dallavan.appoint.model.NumberVo;
import com.dallavan.appoint.model.PicVo;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.DateUtils;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.MessageDialog;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.log.ImageCompressor;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.log.PriceFormatter;
import com.dallavan.common.model.DocVo;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 确认预约（开单）
 */
@Route(path = "/appoint/AppointConfirmActivity")
public class AppointConfirmActivity extends BaseActivity {

    /**
     * When true, the request also carries registerType 1, the disease name, the description and
     * the picture URLs, outpatientType becomes 2 instead of 1, and the patient row stops being
     * clickable.
     */
    @Autowired(name = "isCloud")
    boolean isCloud;

    //以下为开单所需参数
    @Autowired(name = "diseaseStr")
    String diseaseStr;
    @Autowired(name = "describeStr")
    String describeStr;
    /**
     * Read from the picPathArray extra in onCreate rather than injected; null or empty means there
     * is nothing to upload.
     */
    String[] picPaths;//要被压缩的图片路径

    @Autowired(name = "docVo")
    DocVo docVo;
    @Autowired(name = "selectDate")
    String selectDate;
    @Autowired(name = "timeFlag")
    int timeFlag;
    @Autowired(name = "numberVo")
    NumberVo numberVo;
    @Autowired(name = "familyVo")
    FamilyVo familyVo;

    private TextView nameTv;
    private TextView balanceTv, submitTv, rechargeTv;
    private LinearLayout tipsLayout;

    /**
     * confirmRequest and uploadRequest are created on first use and reused after that, and
     * onDestroy cancels all three fields.
     */
    private ApiRequest oldRequest, confirmRequest, uploadRequest;
    /**
     * Stays null until an upload succeeds; once it is set, a later submit skips the upload and
     * confirms directly.
     */
    private String picUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_activity_confirm);
        // Read here by hand because the array is not one of the injected extras.
        picPaths = getIntent().getStringArrayExtra("picPathArray");
        // With no patient the picker opens at once with an empty title, the change hints stay
        // visible, and the name row is filled later by ChangeFamilyEvent.
        if (familyVo == null) {
            openChangeFamily("");
        } else {
            nameTv = findViewById(R.id.name_tv);
            nameTv.setText(familyVo.getNameAndCardNumber());
            findViewById(R.id.change_tips_tv).setVisibility(View.GONE);
            findViewById(R.id.change_tips_iv).setVisibility(View.GONE);
        }
        initViews();
        bindListeners();
    }

    private void initViews() {
        initToolbar(getString(R.string.appoint_confirm));
        // This is already set when a patient was passed in; otherwise it is found here, so
        // onEventBus can always write to it.
        if (nameTv == null) {
            nameTv = findViewById(R.id.name_tv);
        }
        balanceTv = findViewById(R.id.balance_tv);
        submitTv = findViewById(R.id.submit_tv);
        rechargeTv = findViewById(R.id.recharge_tv);
        tipsLayout = findViewById(R.id.tips_layout);
        TextView priceTv = findViewById(R.id.price_tv);
        TextView docTv = findViewById(R.id.doc_tv);
        TextView deptTv = findViewById(R.id.dept_tv);
        TextView dateTv = findViewById(R.id.date_tv);
        TextView timeTv = findViewById(R.id.time_tv);
        TextView addressTv = findViewById(R.id.address_tv);
        // numberVo and docVo must be non-null by this point, since their fields are read without
        // checks.
        priceTv.setText(PriceFormatter.formatPrice(numberVo.regFee, 12, 18));
        docTv.setText(docVo.doctorName);
        deptTv.setText(docVo.departmentName);
        dateTv.setText(selectDate);
        timeTv.setText(numberVo.getTime());
        addressTv.setText(docVo.visitAddress);

        if (isCloud) {
            ((TextView) findViewById(R.id.cloud_tips_tv)).setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("CheckResult")
    private void bindListeners() {
        // Tapping the patient row reopens the picker with a null title, unlike the empty title
        // used in onCreate.
        RxViewUtils.throttledClicks(findViewById(R.id.change_family_layout), o -> openChangeFamily(null));
        if (isCloud) {
            // This must follow the listener setup above, because attaching a click listener can
            // mark a view clickable again.
            findViewById(R.id.change_family_layout).setClickable(false);
        }
        // No patient shows a toast and stops. A cloud booking with pictures but no picUrls uploads
        // first. Every other case confirms directly, so a cloud booking whose two pictures were
        // already uploaded goes straight to confirmAppointment.
        RxViewUtils.throttledClicks(submitTv, o -> {
            if (familyVo == null) {
                ToastUtils.showLongToast(getString(R.string.appoint_tip_select_jzr));
                return;
            }
            if (isCloud) {
                if (picPaths != null && picPaths.length > 0) {
                    if (picUrls != null) {
                        confirmAppointment();
                    } else {
                        uploadPicsThenConfirm();
                    }
                } else {
                    confirmAppointment();
                }
            } else {
                confirmAppointment();
            }
        });
    }

    private void uploadPicsThenConfirm() {
        // The shared flag is reset before each attempt so that an earlier cancel does not abort
        // this one; cancelling the dialog sets the flag and cancels the upload request.
        ImageCompressor.cancelled = false;
        showLoadingDialog("病例图片上传中...", () -> {
            ImageCompressor.cancelled = true;
            RequestCanceller.cancel(uploadRequest);
        });
        new UploadPicsThread().start();
    }

    /**
     * Runs compression off the main thread and hands the result back through runOnUiThread.
     */
    private class UploadPicsThread extends Thread {
        @Override
        public void run() {
            super.run();
            // The code below treats a null array from this blocking call as a failed compression.
            String[] files = ImageCompressor.compressImages(picPaths, 5 * 1024);
            runOnUiThread(() -> {
                // Checked after compression, because the user may have cancelled the dialog while
                // the thread was still working.
                if (ImageCompressor.cancelled) {
                    ToastUtils.showLongToast("病例图片上传中断");
                    return;
                }
                if (files == null) {
                    dismissLoadingDialog();
                    ToastUtils.showLongToast("");
                    return;
                }
                // Called on the main thread, so the upload request starts from the UI thread.
                uploadCaseHistory(files);
            });
        }
    }

    private void uploadCaseHistory(String[] files) {
        // Reusing one object keeps the dialog's cancel action and onDestroy pointed at the same
        // request.
        if (uploadRequest == null) {
            uploadRequest = new ApiRequest();
        }
        uploadRequest.setUrl("upload/caseHistory")
                .addParam("uid", "" + UserSession.getLoginUser().id)
                .setFiles(files)
                .setSuccessListener((msg, json, extra) -> {
                    dismissLoadingDialog();
                    // The body is parsed as a JSON array of PicVo; a null or empty list ends here
                    // with the dialog closed and no confirmation sent.
                    List<PicVo> list = JSON.parseArray(json, PicVo.class);
                    if (list != null && list.size() > 0) {
                        joinPicUrls(list);
                        // picUrls is set before confirming so that the cloud parameters include
                        // it.
                        confirmAppointment();
                    }
                })
                .setFailListener((code, msg) -> {
                    dismissLoadingDialog();
                    ToastUtils.showShortToast(msg);
                })
                .upload();
    }

    private void joinPicUrls(List<PicVo> list) {
        // Each fileurl is appended with a trailing comma and the last comma is dropped, so URLs a
        // and b give "a,b," and then "a,b". The caller passes only non-empty lists.
        StringBuilder sb = new StringBuilder();
        for (PicVo vo : list) {
            sb.append(vo.fileurl).append(",");
        }
        picUrls = sb.toString().substring(0, sb.toString().length() - 1);
    }

    private void confirmAppointment() {
        // Cancelling the dialog cancels confirmRequest, and the finish listener closes the dialog
        // after both success and failure.
        showLoadingDialog("", () -> RequestCanceller.cancel(confirmRequest));
        if (confirmRequest == null) {
            confirmRequest = new ApiRequest();
        }
        // In the cloud flow pictureUrl is picUrls, which stays null when no pictures were
        // selected.
        if (isCloud) {
            confirmRequest.addIntParam("registerType", 1)  //开单类型
                    .addParam("diseaseName", diseaseStr)//疾病名称
                    .addParam("diseaseDescribe", describeStr)//病情描述
                    .addParam("pictureUrl", picUrls);//病历图片URL
        }
        // The patient birthday is sent as the birthdate timestamp formatted with
        // DateUtils.dateFormat, and outpatientType is 2 for cloud and 1 otherwise.
        confirmRequest.setUrl("auth/appointment/confirmAppointment")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("departmentCode", docVo.departmentCode)
                .addParam("departmentName", docVo.departmentName)
                .addParam("doctorCode", docVo.doctorCode)
                .addParam("doctorName", docVo.doctorName)
                .addIntParam("appointmentType", docVo.doctorType)
                .addParam("scheduleDate", selectDate)
                .addIntParam("timeFlag", timeFlag)
                .addParam("beginTime", numberVo.getBeginTime())
                .addParam("endTime", numberVo.getEndTime())
                .addParam("scheduleDetailId", numberVo.serialNumber)
                .addParam("", String.valueOf(numberVo.regFee))
                .addParam("patientCode", familyVo.patientBusCardId)
                .addIntParam("patientType", 1)  //就诊人类型
                .addParam("patientMedicalCardType", "")   //就诊人就诊卡类型(固定为空)
                .addParam("patientMedicalCardNumber", "")   //就诊人就诊卡号码(固定为空)
                .addParam("patientName", familyVo.realname)
                .addParam("patientMobile", familyVo.mobile)
                .addParam("patientBirthday", DateUtils.formatTimestamp(DateUtils.dateFormat, familyVo.birthdate))
                .addParam("outOrderNumber", "")   //线下订单号
                .addParam("patientIdentityCardType", familyVo.cardtype)
                .addParam("patientIdentityCardNumber", familyVo.idcard)
                .addIntParam("outpatientType", isCloud ? 2 : 1)
                .setSuccessListener((msg, json, extra) -> {
                    if (isCloud) {
                        // A body that does not parse to an AppointConfirmVo counts as a failed
                        // order, and the server message is shown instead.
                        AppointConfirmVo vo = JSON.parseObject(json, AppointConfirmVo.class);
                        if (vo == null) {
                            ToastUtils.showLongToast(msg);//开单失败
                            return;
                        }
                        ToastUtils.showLongToast("");
                        // The payment screen gets the HIS order number, which it uses to request
                        // the payment budget, together with the patient and the cloud flag.
                        ARouter.getInstance().build("/appoint/AppointPayActivity")
                                .withBoolean("isCloud", isCloud)
                                .withString("hisOrderNumber", vo.hisOrderNumber)
                                .withParcelable("familyVo", familyVo)
                                .navigation();
                        // AppointSuccessEvent is posted before finish, so screens listening on
                        // EventBus can react to the booking.
                        EventBus.getDefault().post(new Event("AppointSuccessEvent"));
                        finish();
                    } else {
                        // A null server message is replaced by an empty string before it reaches
                        // the dialog.
                        if (msg == null) {
                            msg = "";
                        }
                        // The dialog cannot be cancelled, so the only way on is the confirm
                        // button. That button opens the success screen, posts the event and closes
                        // this screen.
                        new MessageDialog.AlertDialogBuilder(mContext)
                                .setMessage(msg)
                                .setPositiveButton(getString(R.string.common_confirm),
                                        (dialog, which) -> {
                                            dialog.dismiss();
                                            ARouter.getInstance().build("/appoint/AppointSuccessActivity").navigation();
                                            EventBus.getDefault().post(new Event("AppointSuccessEvent"));
                                            finish();
                                        })
                                .setCancelable(false)
                                .create()
                                .show();
                    }
                })
                .setFailListener((code, msg) -> ToastUtils.showShortToast(msg))
                .setFinishListener(this::dismissLoadingDialog)
                .get();
    }

    /**
     * Opens the patient picker in appointment mode; the chosen patient comes back as a
     * ChangeFamilyEvent, which onEventBus handles.
     */
    private void openChangeFamily(String title) {
        ARouter.getInstance().build("/family/ChangeFamilyActivity")
                .withString("title", title)
                .withBoolean("isAppoint", true)
                .navigation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestCanceller.cancel(confirmRequest);
        RequestCanceller.cancel(oldRequest);
        RequestCanceller.cancel(uploadRequest);
    }

    @Override
    public void onEventBus(Event e) {
        switch (e.name) {
            case "ChangeFamilyEvent":
                // e.data is cast without a check, so this event must carry a FamilyVo.
                familyVo = (FamilyVo) e.data;
                nameTv.setText(familyVo.getNameAndCardNumber());
                break;
            // RechargeSuccessEvent is accepted but changes nothing on this screen.
            case "RechargeSuccessEvent":
                break;
        }
    }
}

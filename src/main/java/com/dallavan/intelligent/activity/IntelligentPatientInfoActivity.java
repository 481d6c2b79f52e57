/*
 * Collects the patient's gender and birth date before smart triage starts, prefilling both from
 * the logged-in user. Tapping an avatar restyles both gender options and records the matching
 * dictionary entry. Tapping the birthday row opens a date picker that is built once and rejects
 * today or any later date. Confirm builds a triage URL from the chosen gender id and an
 * approximate age in months, then opens IntelligentActivity with that URL. The screen closes when
 * an "AppointSuccessEvent" arrives.
 */
package com.dallavan.intelligent.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.DateUtils;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.CircleImageView;
import com.dallavan.baselib.view.picker.DateTimePicker;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.DictionaryCache;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.arouter.IAppService;
import com.dallavan.common.model.DictionaryVo;
import com.dallavan.common.model.LoginUserVo;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.intelligent.R;

import java.util.Date;

@Route(path = "/intelligent/IntelligentPatientInfoActivity")
public class IntelligentPatientInfoActivity extends BaseActivity {
    private TextView femaleText;
    private TextView maleText;
    private TextView birthdayText;
    private RoundTextView confirmButton;
    private CircleImageView femaleAvatar;
    private CircleImageView maleAvatar;
    private ImageView femaleSelectIcon;
    private ImageView maleSelectIcon;
    /**
     * Birth date as a "yyyy-MM-dd" string; the picker writes it, and both the picker's preset and
     * calculateAgeMonths read it.
     */
    private String birthday;
    private DateTimePicker datePicker;
    /**
     * Dictionary entry sent as the gender id in the triage URL; it is set only by selectMale and
     * selectFemale.
     */
    private DictionaryVo selectedGender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intelligent_activity_patient_info);
        initViews();
        bindListeners();
    }

    private void initViews() {
        initToolbar("智能导诊");
        femaleText = findViewById(R.id.female_tv);
        maleText = findViewById(R.id.male_tv);
        birthdayText = findViewById(R.id.birthday_tv);
        confirmButton = findViewById(R.id.confirm_tv);
        femaleAvatar = findViewById(R.id.female_iv);
        maleAvatar = findViewById(R.id.male_iv);
        femaleSelectIcon = findViewById(R.id.female_select_iv);
        maleSelectIcon = findViewById(R.id.male_select_iv);
        //初始化患者信息
        LoginUserVo userVo = UserSession.getLoginUser();
        // A sexcode of 1 selects male; every other value, including unknown codes, selects female.
        if (userVo.sexcode == 1) {
            selectMale();
        } else {
            selectFemale();
        }
        birthday = DateUtils.formatTimestamp("yyyy-MM-dd", userVo.birthdate);
        birthdayText.setText(birthday);
    }

    private void selectFemale() {
        dimGender(maleAvatar, maleSelectIcon, maleText);
        highlightGender(femaleAvatar, femaleSelectIcon, femaleText);
        // Takes the second entry of the cached sex dictionary list, so this choice depends on that
        // list's order.
        selectedGender = (DictionaryVo) DictionaryCache.getSexList().get(1);
    }

    private void selectMale() {
        dimGender(femaleAvatar, femaleSelectIcon, femaleText);
        highlightGender(maleAvatar, maleSelectIcon, maleText);
        // Takes the first entry of the cached sex dictionary list.
        selectedGender = (DictionaryVo) DictionaryCache.getSexList().get(0);
    }

    private void bindListeners() {
        femaleAvatar.setOnClickListener(v -> selectFemale());
        maleAvatar.setOnClickListener(v -> selectMale());
        findViewById(R.id.birthday_layout).setOnClickListener(v -> {
            // showDatePicker only builds and configures the picker; it is built on the first tap
            // and reused after that.
            if (datePicker == null) {
                showDatePicker();
            }
            // Resets the picker to the current birthday on every opening, so an earlier scroll
            // that was not confirmed does not show.
            datePicker.setTime(DateUtils.parseDateWithPattern("yyyy-MM-dd", birthday));
            datePicker.show();
        });
        // Clicks are throttled, so a quick double tap does not open the triage page twice.
        RxViewUtils.throttledClicks(confirmButton, obj -> {
            String url = ARouter.getInstance().navigation(IAppService.class).getBaseUrl() + "/clinic/view/home?gender=" + selectedGender.iid + "&ageMonth=" + calculateAgeMonths() + "&channel_id=YOUR_CHANNEL_ID";
            ARouter.getInstance().build("/intelligent/IntelligentActivity")
                            .withString("title", "智能导诊")
                            .withString("url", url)
                            .navigation();
        });
    }

    private void highlightGender(CircleImageView circleImageView, ImageView imageView, TextView textView) {
        circleImageView.setBorderColor(ContextCompat.getColor(mContext, R.color.main));
        imageView.setVisibility(View.VISIBLE);
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.main));
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    private void dimGender(CircleImageView circleImageView, ImageView imageView, TextView textView) {
        // A colour value of 0 is fully transparent, which hides the border.
        circleImageView.setBorderColor(0);
        imageView.setVisibility(View.GONE);
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.text_secondary));
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }

    private void showDatePicker() {
        datePicker = new DateTimePicker(mContext, DateTimePicker.Type.YEAR_MONTH_DAY);
        datePicker.setCyclic(false);
        // 设置标题
        datePicker.setTitle("请选择出生日期");
        datePicker.setCancelable(true);
        // 设置时间选择监听
        datePicker.setOnTimeSelectListener(date -> {
            String birth = DateUtils.formatDate(date, "yyyy-MM-dd");
            // A rejected date leaves the previous birthday and label unchanged.
            if (DateUtils.isTodayOrLater(birth)) {
                ToastUtils.showLongToast("无法选择今天及以后的日期");
                return;
            }
            birthday = birth;
            birthdayText.setText(birthday);
        });
    }

    private long calculateAgeMonths() {
        Date date = DateUtils.parseDateWithPattern("yyyy-MM-dd", birthday);
        if (date != null) {
            // Treats a month as 30 days and truncates by integer division. For a birthday 365 days
            // ago: 31,536,000,000 ms / 30 / 24 / 60 / 60 / 1000 = 12. If the date cannot be
            // parsed, the result is 0.
            return (System.currentTimeMillis() - date.getTime()) / 30 / 24 / 60 / 60 / 1000;
        }
        return 0;
    }

    @Override
    public void onEventBus(Event event) {
        if ("AppointSuccessEvent".equals(event.name)) {
            finish();
        }
    }
}

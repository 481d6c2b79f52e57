/*
 * Provides the form that subclasses use to add, view or edit a patient's details. onCreate reads
 * the intent flags, binds the views and wires their listeners. Relation, card type and sex use
 * pickers built lazily on the first tap, and each tap records the chosen DictionaryVo and its list
 * index. The ID number field, once it loses focus, can fill in birthday and sex. The save menu
 * item appears only when adding or when the member is editable. Its throttled clicks run
 * validateAndSave(), which calls the subclass save() only after every check passes. fillFields()
 * lets subclasses load an existing familyVo and lock its fields read-only.
 */
package com.dallavan.family.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavan.baselib.util.DateUtils;
import com.dallavan.baselib.util.IdCardUtils;
import com.dallavan.baselib.util.KeyboardUtils;
import com.dallavan.baselib.util.RegexUtils;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.picker.DateTimePicker;
import com.dallavan.baselib.view.picker.OptionsPicker;
import com.dallavan.common.DictionaryCache;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.model.DictionaryVo;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.family.R;
import com.jakewharton.rxbinding2.widget.RxTextView;

import java.util.ArrayList;

public abstract class BaseFamilyInfoActivity extends BaseActivity {
    protected EditText nameEdt;
    protected TextView relationTv;          // 与户主关系，户主本人非必填
    protected LinearLayout relationLayout;
    protected TextView certificateTypeTv;   // 证件类型
    protected LinearLayout certificateTypeLayout;
    protected EditText certificateNumEdt;
    protected TextView sexTv;               // 性别
    protected LinearLayout sexLayout;
    protected TextView birthdayTv;          // 出生年月日
    protected LinearLayout birthdayLayout;
    protected EditText mobileEdt;
    protected LinearLayout setDefaultFamilyLayout;
    protected ImageView setDefaultFamilyIv;
    protected LinearLayout bottomLayout;
    protected TextView deleteFamilyTv;

    // 右箭头
    protected ImageView relationArrowIv;
    protected ImageView certificateTypeArrowIv;
    protected ImageView sexArrowIv;
    protected ImageView birthdayArrowIv;

    /**
     * Taken from the "familyVo" intent extra; fillFields() dereferences it, so it must be present
     * before that is called.
     */
    protected FamilyVo familyVo;
    /**
     * Kept as a "yyyy-MM-dd" string, the same pattern the picker formats with and parses back.
     */
    protected String birthday = "";    // 出生年月日
    /**
     * Starts as the first card type in the dictionary, so the form shows a default type before any
     * selection.
     */
    protected DictionaryVo certificateTypeVo = DictionaryCache.getCardTypeList().get(0);      // 证件类型的值
    /**
     * Stays null until the relation picker or fillFields() sets it.
     */
    protected DictionaryVo relationVo;                                         // 与户主关系的值
    protected DictionaryVo sexVo;                                         // 性别的值
    protected ArrayList<String> certificateTypeOptions;                         // 证件类型的选项
    protected ArrayList<String> relationOptions;                                // 与户主关系的选项
    protected ArrayList<String> sexOptions;                                // 性别的选项
    protected DateTimePicker birthdayPicker;               // 出生年月日选择
    protected OptionsPicker<String> certificateTypePicker;        // 证件类型选择
    protected OptionsPicker<String> relationPicker;               // 与户主关系选择
    protected OptionsPicker<String> sexPicker;               // 性别选择
    /**
     * Index into the dictionary list of the current choice, used to preselect that row when the
     * picker reopens; defaults to 0.
     */
    protected int certificateTypeIndex;
    protected int relationIndex;
    protected int sexIndex;
    /**
     * These three flags come from intent extras and default to false when absent.
     */
    protected boolean isAddFamily;          // true: 添加就诊人
    protected boolean isModifyFamily;       // true: 修改就诊人
    protected boolean isCanModify;          // true: 当前就诊人可修改，false: 不可修改
    /**
     * Mirrors the certificate number text; the focus listener and validation read this field
     * rather than the EditText.
     */
    protected String idcardText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_activity_family_info);
        familyVo = getIntent().getParcelableExtra("familyVo");
        isAddFamily = getIntent().getBooleanExtra("isAddFamily", false);
        isModifyFamily = getIntent().getBooleanExtra("isModifyFamily", false);
        isCanModify = getIntent().getBooleanExtra("isCanModify", false);
        // Views must be bound before bindListeners() attaches listeners to them.
        bindViews();
        bindListeners();
    }

    private void bindViews() {
        nameEdt = findViewById(R.id.name_edt);
        relationTv = findViewById(R.id.relation_tv);
        relationLayout = findViewById(R.id.relation_layout);
        certificateTypeTv = findViewById(R.id.certificate_type_tv);
        certificateTypeLayout = findViewById(R.id.certificate_type_layout);
        certificateNumEdt = findViewById(R.id.certificate_num_edt);
        sexTv = findViewById(R.id.sex_tv);
        sexLayout = findViewById(R.id.sex_layout);
        birthdayTv = findViewById(R.id.birthday_tv);
        birthdayLayout = findViewById(R.id.birthday_layout);
        mobileEdt = findViewById(R.id.mobile_edt);
        setDefaultFamilyLayout = findViewById(R.id.set_default_family_layout);
        setDefaultFamilyIv = findViewById(R.id.set_default_family_iv);
        bottomLayout = findViewById(R.id.bottom_layout);
        deleteFamilyTv = findViewById(R.id.delete_family_tv);
        relationArrowIv = findViewById(R.id.relation_arrow_iv);
        certificateTypeArrowIv = findViewById(R.id.certificate_type_arrow_iv);
        sexArrowIv = findViewById(R.id.sex_arrow_iv);
        birthdayArrowIv = findViewById(R.id.birthday_arrow_iv);

        // Shows the default card type's title before the user picks one.
        certificateTypeTv.setText(certificateTypeVo.title);
        findViewById(R.id.tips_tv).setVisibility(View.VISIBLE);
    }

    @SuppressLint("CheckResult")
    private void bindListeners() {
        // RxBinding's textChanges emits the current text on subscribe, so idcardText is non-null
        // from here on and follows every later edit.
        RxTextView.textChanges(certificateNumEdt)
                .map(CharSequence::toString)
                .subscribe(s -> idcardText = s);

        certificateNumEdt.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                // Auto-fill runs only when focus leaves the field, the text is 18 characters, the
                // card type iid is 1 and IdCardUtils accepts the number; otherwise birthday and
                // sex stay as they were.
                if (idcardText.length() == 18 && certificateTypeVo.iid == 1 && IdCardUtils.isValid(idcardText)) {
                    birthday = IdCardUtils.getBirthday(idcardText);
                    birthdayTv.setText(birthday);

                    // "男" maps to sex list entry 0 and anything else to entry 1. sexIndex is not
                    // changed here, so the sex picker still preselects its previous row.
                    if (IdCardUtils.getSex(idcardText).equals("男")) {
                        sexVo = DictionaryCache.getSexList().get(0);
                    } else {
                        sexVo = DictionaryCache.getSexList().get(1);
                    }
                    sexTv.setText(sexVo.title);
                }
            }
        });

        certificateTypeLayout.setOnClickListener(view -> {
            KeyboardUtils.hideKeyboard(this);
            // The option titles are built once from the dictionary and rebuilt only if the list is
            // empty.
            if (certificateTypeOptions == null || certificateTypeOptions.size() == 0) {
                certificateTypeOptions = toDisplayList(DictionaryCache.getCardTypeList());
            }
            if (certificateTypePicker == null) {
                initCertificateTypePicker();
            }
            // The options are set again on every tap, and setSelectOptions restores the last
            // chosen index.
            certificateTypePicker.setPicker(certificateTypeOptions);
            certificateTypePicker.setCyclic(false);            // 非循环
            certificateTypePicker.setSelectOptions(certificateTypeIndex);
            certificateTypePicker.show();
        });

        relationLayout.setOnClickListener(view -> {
            KeyboardUtils.hideKeyboard(this);
            if (relationOptions == null || relationOptions.size() == 0) {
                relationOptions = toDisplayList(DictionaryCache.getRelationList());
            }
            if (relationPicker == null) {
                initRelationPicker();
            }
            relationPicker.setPicker(relationOptions);
            relationPicker.setCyclic(false);                   // 非循环
            relationPicker.setSelectOptions(relationIndex);
            relationPicker.show();
        });

        sexLayout.setOnClickListener(view -> {
            KeyboardUtils.hideKeyboard(this);
            if (sexOptions == null || sexOptions.size() == 0) {
                sexOptions = toDisplayList(DictionaryCache.getSexList());
            }
            if (sexPicker == null) {
                initSexPicker();
            }
            sexPicker.setPicker(sexOptions);
            sexPicker.setCyclic(false);//非循环
            sexPicker.setSelectOptions(sexIndex);
            sexPicker.show();
        });

        // The picker starts at the date currently held in birthday.
        birthdayLayout.setOnClickListener(view -> {
            KeyboardUtils.hideKeyboard(this);
            if (birthdayPicker == null) {
                initBirthdayPicker();
            }
            // birthday holds the value shown: set by fillFields(), the picker or the ID-card fill.
            birthdayPicker.setTime(DateUtils.parseDateWithPattern("yyyy-MM-dd", birthday));
            birthdayPicker.show();
        });
    }

    private void initBirthdayPicker() {
        birthdayPicker = new DateTimePicker(mContext, DateTimePicker.Type.YEAR_MONTH_DAY);
        birthdayPicker.setCyclic(false);
        birthdayPicker.setTitle(getString(R.string.family_select_birthday_please));
        birthdayPicker.setCancelable(true);
        // The selected date is formatted once and used both for the check and as the stored value.
        birthdayPicker.setOnTimeSelectListener(date -> {
            String dateStr = DateUtils.formatDate(date, "yyyy-MM-dd");
            // Today or any later date is rejected with a toast, and birthday keeps its previous
            // value.
            if (DateUtils.isTodayOrLater(dateStr)) {
                ToastUtils.showLongToast(getString(R.string.family_can_not_select_later_date));
            } else {
                birthday = dateStr;
                birthdayTv.setText(birthday);
            }
        });
    }

    private void initSexPicker() {
        sexPicker = new OptionsPicker<>(mContext);
        sexPicker.setCancelable(true);
        sexPicker.setTitle(getString(R.string.family_select_sex_please));
        // options1 indexes the same dictionary list the option titles were built from, so position
        // n maps back to entry n.
        sexPicker.setOnOptionsSelectListener((options1, options2, options3) -> {
            sexIndex = options1;
            sexVo = DictionaryCache.getSexList().get(options1);
            sexTv.setText(sexVo.title);
        });
    }

    private void initRelationPicker() {
        relationPicker = new OptionsPicker<>(mContext);
        relationPicker.setCancelable(true);
        relationPicker.setTitle(getString(R.string.family_select_relation_please));
        relationPicker.setOnOptionsSelectListener((options1, options2, options3) -> {
            relationIndex = options1;
            relationVo = DictionaryCache.getRelationList().get(options1);
            relationTv.setText(relationVo.title);
        });
    }

    private void initCertificateTypePicker() {
        certificateTypePicker = new OptionsPicker<>(mContext);
        certificateTypePicker.setCancelable(true);
        certificateTypePicker.setTitle(getString(R.string.family_select_certification_type_please));
        certificateTypePicker.setOnOptionsSelectListener((options1, options2, options3) -> {
            certificateTypeIndex = options1;
            certificateTypeVo = DictionaryCache.getCardTypeList().get(options1);
            certificateTypeTv.setText(certificateTypeVo.title);
        });
    }

    /**
     * Keeps dictionary order, which the picker listeners depend on to map a selected index back to
     * its DictionaryVo.
     */
    private ArrayList<String> toDisplayList(ArrayList<DictionaryVo> typeList) {
        ArrayList<String> options = new ArrayList<>();
        for (DictionaryVo type : typeList) {
            options.add(type.title);
        }
        return options;
    }

    /**
     * 校验输入，通过后保存
     */
    private void validateAndSave() {
        // Checks run in form order; the first failure shows a toast, and for text fields reopens
        // the keyboard on that field, then stops.
        if (TextUtils.isEmpty(nameEdt.getText().toString())) {
            ToastUtils.showLongToast(getString(R.string.family_input_name_please));
            KeyboardUtils.showKeyboard(mContext, nameEdt);
            return;
        }

        if (TextUtils.isEmpty(certificateNumEdt.getText().toString())) {
            ToastUtils.showLongToast(getString(R.string.family_input_certification_number_please));
            KeyboardUtils.showKeyboard(mContext, certificateNumEdt);
            return;
        }

        // Only card type iid 1 gets the IdCardUtils check; other types just need a non-empty
        // number.
        if (certificateTypeVo.iid == 1 && !IdCardUtils.isValid(idcardText)) {
            ToastUtils.showLongToast(getString(R.string.family_input_correct_certification_number_please));
            KeyboardUtils.showKeyboard(mContext, certificateNumEdt);
            return;
        }

        if (TextUtils.isEmpty(sexTv.getText().toString())) {
            ToastUtils.showLongToast(getString(R.string.family_select_sex_please));
            return;
        }

        if (TextUtils.isEmpty(birthdayTv.getText().toString())) {
            ToastUtils.showLongToast(getString(R.string.family_select_birthday_please));
            return;
        }

        // Relation is required only when adding a member.
        if (isAddFamily && TextUtils.isEmpty(relationTv.getText().toString())) {
            ToastUtils.showLongToast(getString(R.string.family_select_relation_please));
            return;
        }

        // 只有新增与修改时验证手机号码
        if (isAddFamily || isModifyFamily) {
            if (TextUtils.isEmpty(mobileEdt.getText().toString())) {
                ToastUtils.showLongToast(getString(R.string.common_input_mobile_number_please));
                KeyboardUtils.showKeyboard(mContext, mobileEdt);
                return;
            }

            if (!RegexUtils.isPhoneNumber(mobileEdt.getText().toString())) {
                ToastUtils.showLongToast(getString(R.string.common_input_correct_mobile_number_please));
                KeyboardUtils.showKeyboard(mContext, mobileEdt);
                return;
            }
        }

        // Reached only when every check above has passed.
        save();
    }

    @SuppressLint("CheckResult")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // When neither flag is set, no save item is inflated, so validateAndSave() cannot be
        // triggered.
        if (isCanModify || isAddFamily) {
            getMenuInflater().inflate(R.menu.common_menu_tv, menu);
            TextView tileTv = (TextView) menu.findItem(R.id.item_common).getActionView();
            tileTv.setText(getString(R.string.common_save));
            // Throttled clicks keep a quick double tap from starting two saves.
            RxViewUtils.throttledClicks(tileTv, o -> validateAndSave());
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 填充就诊人信息，不可修改时置为只读
     */
    protected void fillFields() {
        // Each field is filled first, then greyed and disabled when isCanModify is false.
        nameEdt.setText(familyVo.realname);
        if (!isCanModify) {
            nameEdt.setFocusable(false);
            nameEdt.setTextColor(ContextCompat.getColor(mContext, R.color.text_tips));
        }

        // For the login user the relation row is hidden and relationVo is left unset.
        if (familyVo.isLoginUser()) {          // 是户主本人
            relationLayout.setVisibility(View.GONE);
        } else {
            relationLayout.setVisibility(View.VISIBLE);
            relationVo = new DictionaryVo();
            // relation and cardtype are stored as strings, so a non-numeric value makes
            // Integer.parseInt throw NumberFormatException.
            relationVo.iid = Integer.parseInt(familyVo.relation);
            relationTv.setText(DictionaryCache.getRelationName(Integer.parseInt(familyVo.relation)));
            if (!isCanModify) {
                relationTv.setTextColor(ContextCompat.getColor(mContext, R.color.text_tips));
                // setOnClickListener makes a view clickable again, so this lock holds only when
                // fillFields() runs after onCreate has called bindListeners().
                relationLayout.setClickable(false);
                relationArrowIv.setVisibility(View.INVISIBLE);
            }
        }
        certificateTypeTv.setText(DictionaryCache.getCardTypeName(Integer.parseInt(familyVo.cardtype)));
        // Only iid is replaced on the current certificateTypeVo; validation and save read just
        // that iid.
        certificateTypeVo.iid = Integer.parseInt(familyVo.cardtype);
        if (!isCanModify) {
            certificateTypeTv.setTextColor(ContextCompat.getColor(mContext, R.color.text_tips));
            certificateTypeLayout.setClickable(false);
            certificateTypeArrowIv.setVisibility(View.INVISIBLE);
        }

        // Setting the text fires the textChanges subscription, so idcardText picks up the stored
        // number too.
        certificateNumEdt.setText(familyVo.idcard);
        if (!isCanModify) {
            certificateNumEdt.setTextColor(ContextCompat.getColor(mContext, R.color.text_tips));
            certificateNumEdt.setFocusable(false);
        }

        sexTv.setText(DictionaryCache.getSexName(familyVo.sexcode));
        sexVo = new DictionaryVo();
        sexVo.iid = familyVo.sexcode;
        if (!isCanModify) {
            sexTv.setTextColor(ContextCompat.getColor(mContext, R.color.text_tips));
            sexLayout.setClickable(false);
            sexArrowIv.setVisibility(View.INVISIBLE);
        }

        // Storing it in birthday also makes the date picker open on this value.
        birthday = familyVo.getBirthday();
        birthdayTv.setText(birthday);
        if (!isCanModify) {
            birthdayTv.setTextColor(ContextCompat.getColor(mContext, R.color.text_tips));
            birthdayLayout.setClickable(false);
            birthdayArrowIv.setVisibility(View.INVISIBLE);
        }

        mobileEdt.setText(familyVo.mobile);
        if (!isCanModify) {
            mobileEdt.setTextColor(ContextCompat.getColor(mContext, R.color.text_tips));
            mobileEdt.setFocusable(false);
        }

        // The bottom layout (with the delete action) is hidden for the login user.
        bottomLayout.setVisibility(familyVo.isLoginUser() ? View.GONE : View.VISIBLE);
    }

    /**
     * 保存就诊人信息
     */
    protected abstract void save();
}

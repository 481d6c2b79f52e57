/*
 * Runs a self-certification screen that confirms a family member either by a code sent to the
 * reserved phone number returned by the server, or by a card type and number typed in. On launch a
 * dialog picks the first method from DictionaryCache, and updateWayViews switches which inputs are
 * visible. The phone path fetches the reserved phone and its cards, then runs sendSmsCode,
 * verifyPhoneCode and addCards in turn; the card path goes straight to addCard. Both paths end in
 * showBindSuccess and finishCertification, which mark the logged-in user as certified, post an
 * event and may route to a target page. Each network call keeps its own reusable ApiRequest field,
 * so it can be cancelled from a loading dialog or in onDestroy.
 */
package com.dallavan.family.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.DateUtils;
import com.dallavan.baselib.util.KeyboardUtils;
import com.dallavan.baselib.util.RegexUtils;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.MessageDialog;
import com.dallavan.baselib.view.picker.OptionsPicker;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.DictionaryCache;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.arouter.IAppService;
import com.dallavan.common.log.CountDownButtonHelper;
import com.dallavan.common.log.DialogUtils;
import com.dallavan.common.log.LogUtils;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.model.CardVo;
import com.dallavan.common.model.DictionaryVo;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.LoginUserVo;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.family.R;
import com.dallavan.family.bindcard.BindCardDialog;
import com.dallavan.family.model.CardTypeVo;
import com.dallavan.family.model.CertificateVo;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 本人认证
 */
@Route(path = "/family/CertificateActivity")
public class CertificateActivity extends BaseActivity {
    /**
     * View references are set by bindViews and stay null until initPatientInfo runs.
     */
    private TextView nameText, idcardText;
    private LinearLayout certificateWayLayout;
    private TextView certificateWayText;
    private EditText mobileEdit;
    private RoundTextView getCodeText;
    private EditText verifyCodeEdit;
    private LinearLayout mobileLayout;
    private TextView cardTypeText;
    private EditText cardNumEdit;
    private LinearLayout cardLayout;
    private TextView helpText;
    private TextView submitText;

    /**
     * Both pickers are built on first use and then reused; their selection listeners are attached
     * once, when they are built.
     */
    private OptionsPicker<String> certificateWayPicker;
    private OptionsPicker<String> cardTypePicker;

    /**
     * Current method entry from DictionaryCache: iid 1 means phone verification and any other
     * value means card entry. It is null until the launch dialog or the picker sets it, and submit
     * checks for that.
     */
    private DictionaryVo selectedWay;
    /**
     * Picker row of the last method chosen in the picker, used to preselect that row when the
     * picker reopens.
     */
    private int selectedWayIndex;
    private ArrayList<String> wayNames;
    /**
     * Titles shown in the card type picker, kept parallel to cardTypes so that a picker index
     * selects the matching CardTypeVo.
     */
    private ArrayList<String> cardTypeNames = new ArrayList<>();
    private List<CardTypeVo> cardTypes = new ArrayList<>();
    /**
     * Cards returned with the reserved phone; bound after the SMS code is verified.
     */
    private List<CardVo> cards = new ArrayList<>();
    private CardTypeVo selectedCardType;
    private int selectedCardTypeIndex;
    /**
     * Unmasked reserved phone number, sent to the verify endpoint; mobileEdit only shows the
     * masked form.
     */
    private String phone;
    /**
     * Set true only after fetchReservedPhone receives a well-formed number. It is reset to false
     * each time the phone method is chosen, and submit requires it.
     */
    private boolean phoneReserved;
    /**
     * Read by showBindSuccess to decide whether a confirmation dialog comes before finishing.
     */
    private boolean hasSpecialCard;

    /**
     * Member being certified, filled from the "familyVo" extra. It is dereferenced without null
     * checks throughout, so the caller must pass it.
     */
    @Autowired(name = "familyVo")
    FamilyVo family;

    /**
     * Optional route to open after success; when it is null the activity just finishes.
     */
    @Autowired(name = "AROUTER_PATH")
    String targetPath;

    /**
     * Extras forwarded to targetPath; finishCertification copies only certain value types.
     */
    @Autowired(name = "AROUTER_BUNDLE")
    Bundle targetBundle;

    /**
     * Each request is created on first use and then reused, so the same reference can be cancelled
     * by its loading dialog and by onDestroy.
     */
    private ApiRequest getPhoneRequest;
    private ApiRequest sendSmsRequest;
    private ApiRequest spareRequest;
    private ApiRequest verifyCodeRequest;
    private ApiRequest addCardRequest;
    private ApiRequest addCardsRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_activity_certificate);

        // Views must be bound before setListeners runs and before the dialog buttons write to
        // certificateWayText.
        initPatientInfo();
        // After the listeners are set, a non-cancelable dialog forces the user to choose, which
        // sets selectedWay before a normal submit.
        setListeners();

        //根据是否首次认证预选认证方式
        new MessageDialog.AlertDialogBuilder(mContext)
                .setMessage(getString(R.string.family_certificate_tips_is_first))
                .setCancelable(false)
                .setPositiveButton("\u662f", (dialog, which) -> {
                    // The positive answer takes the entry at index 1 of DictionaryCache and the
                    // negative answer takes index 0, so the cache must hold at least two entries
                    // in that order.
                    dialog.dismiss();
                    selectedWay = DictionaryCache.getAll().get(1);
                    certificateWayText.setText(selectedWay.title);
                    updateWayViews(selectedWay.iid);
                })
                .setNegativeButton("\u5426", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        selectedWay = DictionaryCache.getAll().get(0);
                        certificateWayText.setText(selectedWay.title);
                        updateWayViews(selectedWay.iid);
                    }
                })
                .create().show();
    }

    /**
     * Sets the toolbar, binds the views and shows the member's name and ID number; family must
     * already be injected.
     */
    private void initPatientInfo() {
        initToolbar(getString(R.string.family_certificate));
        bindViews();

        nameText.setText(family.realname);
        idcardText.setText(family.idcard);
    }

    private void bindViews() {
        nameText = findViewById(R.id.name_tv);
        idcardText = findViewById(R.id.idcard_tv);
        certificateWayLayout = findViewById(R.id.certificate_way_layout);
        certificateWayText = findViewById(R.id.certificate_way_tv);
        mobileEdit = findViewById(R.id.mobile_edt);
        getCodeText = findViewById(R.id.get_code_tv);
        verifyCodeEdit = findViewById(R.id.verify_code_edt);
        mobileLayout = findViewById(R.id.mobile_layout);
        cardTypeText = findViewById(R.id.card_type_tv);
        cardNumEdit = findViewById(R.id.card_num_edt);
        cardLayout = findViewById(R.id.card_layout);
        helpText = findViewById(R.id.help_tv);
        submitText = findViewById(R.id.submit_tv);
    }

    /**
     * Wires five interactive views. Only the card type row uses a plain click listener; the other
     * four go through RxViewUtils.throttledClicks.
     */
    @SuppressLint("CheckResult")
    private void setListeners() {
        //选择认证方式
        RxViewUtils.throttledClicks(certificateWayLayout, v -> {
            KeyboardUtils.hideKeyboard(this);
            // Titles are built from DictionaryCache on the first tap and kept afterward, so their
            // order matches the indices that the picker listener reads back from the same cache.
            if (wayNames == null || wayNames.size() == 0) {
                wayNames = toTitles(DictionaryCache.getAll());
            }
            if (certificateWayPicker == null) {
                initWayPicker();
            }
            certificateWayPicker.setPicker(wayNames);
            certificateWayPicker.setCyclic(false);
            certificateWayPicker.setSelectOptions(selectedWayIndex);
            certificateWayPicker.show();
        });

        //选择卡类型
        findViewById(R.id.card_type_layout).setOnClickListener(v -> {
            KeyboardUtils.hideKeyboard(this);
            // An empty list means the fixed card types were never loaded; initCardTypes fills them
            // and then opens the picker itself.
            if (cardTypeNames.size() == 0) {
                initCardTypes();
            } else {
                showCardTypePicker();
            }
        });

        //发送验证码
        RxViewUtils.throttledClicks(getCodeText, v -> confirmSendSms());

        //提交
        RxViewUtils.throttledClicks(submitText, v -> {
            // Checks run in order: a method must be chosen; for iid 1 a reserved phone and a typed
            // code are needed before verifyPhoneCode; otherwise a card type and a card number are
            // needed before addCard. Each failed check shows a toast and stops without sending a
            // request.
            if (selectedWay == null) {
                ToastUtils.showLongToast("\u8bf7\u9009\u62e9\u8ba4\u8bc1\u65b9\u5f0f");
            } else if (selectedWay.iid == 1) {
                if (!phoneReserved) {
                    ToastUtils.showLongToast("\u672a\u83b7\u53d6\u5230\u9884\u7559\u624b\u673a\u53f7\uff0c\u65e0\u6cd5\u8ba4\u8bc1");
                    return;
                }
                if (TextUtils.isEmpty(verifyCodeEdit.getText().toString())) {
                    ToastUtils.showLongToast(getString(R.string.common_input_verify_code_please));
                    KeyboardUtils.showKeyboard(mContext, verifyCodeEdit);
                    return;
                }
                verifyPhoneCode();//校验验证码
            } else {
                if (TextUtils.isEmpty(cardTypeText.getText().toString())) {
                    ToastUtils.showLongToast(getString(R.string.family_select_card_type_please));
                    return;
                }
                if (TextUtils.isEmpty(cardNumEdit.getText().toString())) {
                    ToastUtils.showLongToast(getString(R.string.family_input_card_number_please));
                    KeyboardUtils.showKeyboard(mContext, cardNumEdit);
                    return;
                }
                addCard();//添加
            }
        });

        //了解详情
        RxViewUtils.throttledClicks(helpText, v -> {
            // Opens the app base URL plus "/#/lisence" in the common web activity, using the
            // certification string as the page title.
            String baseUrl = ARouter.getInstance().navigation(IAppService.class).getBaseUrl();
            ARouter.getInstance().build("/common/WebActivity")
                    .withString("title", getString(R.string.family_certificate))
                    .withString("url", baseUrl + "/#/lisence")
                    .navigation();
        });
    }

    /**
     * Builds the picker once, then reloads its items and preselects the last chosen row every time
     * it opens.
     */
    private void showCardTypePicker() {
        if (cardTypePicker == null) {
            initCardTypePicker();
        }
        cardTypePicker.setPicker(cardTypeNames);
        cardTypePicker.setCyclic(false);
        cardTypePicker.setSelectOptions(selectedCardTypeIndex);
        cardTypePicker.show();
    }

    /**
     * 发送短信验证码
     */
    private void confirmSendSms() {
        // Shows the masked number from getPhoneTip and waits for confirmation; only the positive
        // button calls sendSmsCode.
        new MessageDialog.AlertDialogBuilder(mContext)
                .setMessage(getPhoneTip())
                .setCancelable(false)
                .setNegativeButton("\u53d6\u6d88", (dialog, which) -> dialog.dismiss())
                .setPositiveButton("\u786e\u5b9a", (dialog, which) -> {
                    dialog.dismiss();
                    sendSmsCode();
                })
                .create().show();
    }

    /**
     * Places the current text of mobileEdit, which holds the masked reserved number, between two
     * string resources.
     */
    private String getPhoneTip() {
        return getString(R.string.family_certificate_tips_left)
                + mobileEdit.getText().toString()
                + getString(R.string.family_certificate_tips_right);
    }

    //iid为1时是手机号认证，其它为卡号认证
    private void updateWayViews(int way) {
        // The phone method hides both input groups until fetchReservedPhone succeeds and reveals
        // mobileLayout. Clearing phoneReserved first blocks submit while the fetch is pending or
        // after it fails. The card method shows only the card group.
        if (way == 1) {
            cardLayout.setVisibility(View.GONE);
            mobileLayout.setVisibility(View.GONE);
            phoneReserved = false;
            fetchReservedPhone();//获取预留手机号
        } else {
            cardLayout.setVisibility(View.VISIBLE);
            mobileLayout.setVisibility(View.GONE);
        }
    }

    private void initWayPicker() {
        certificateWayPicker = new OptionsPicker<>(mContext);
        certificateWayPicker.setCancelable(true);
        certificateWayPicker.setTitle("\u8bf7\u9009\u62e9\u8ba4\u8bc1\u65b9\u5f0f");
        // option1 is the tapped row. It indexes DictionaryCache.getAll() directly and relies on
        // wayNames having been built from that list in the same order.
        certificateWayPicker.setOnOptionsSelectListener((option1, option2, option3) -> {
            selectedWayIndex = option1;
            selectedWay = DictionaryCache.getAll().get(selectedWayIndex);
            certificateWayText.setText(selectedWay.title);
            updateWayViews(selectedWay.iid);
        });
    }

    private void initCardTypePicker() {
        cardTypePicker = new OptionsPicker<>(mContext);
        cardTypePicker.setCancelable(true);
        cardTypePicker.setTitle("\u8bf7\u9009\u62e9\u5361\u7c7b\u578b");
        // option1 indexes cardTypes, which lines up with cardTypeNames because initCardTypes fills
        // both lists together.
        cardTypePicker.setOnOptionsSelectListener((option1, option2, option3) -> {
            selectedCardTypeIndex = option1;
            selectedCardType = cardTypes.get(selectedCardTypeIndex);
            cardTypeText.setText(selectedCardType.cardtypetitle);
        });
    }

    /**
     * Maps each dictionary entry to its title in list order; an empty input gives an empty list.
     */
    private ArrayList<String> toTitles(ArrayList<DictionaryVo> findPasswordWays) {
        ArrayList<String> titles = new ArrayList<>();
        for (DictionaryVo vo : findPasswordWays) {
            titles.add(vo.title);
        }
        return titles;
    }

    /**
     * 选择获取预留手机号时返回的卡进行绑定，手机认证时用到
     */
    private void chooseCardToBind() {
        // With zero cards it only shows a toast. With one card it binds directly and has no dialog
        // to close. With more than one it opens BindCardDialog, whose callback binds the chosen
        // subset and passes the dialog so addCards can close it on success.
        if (cards.size() == 0) {
            ToastUtils.showLongToast(getString(R.string.family_not_query_card_info));
        } else if (cards.size() == 1) {//只有一张卡时直接绑定
            addCards(cards, null);
        }
        if (cards.size() > 1) {//多张卡时弹窗选择
            new BindCardDialog(mContext)
                    .setCardList(cards)
                    .setCallback((cardList, dialog) -> {
                        LogUtils.debug("TAG", "cardList.size()=" + cardList.size());
                        addCards(cardList, dialog);
                    })
                    .build().show();
        }
    }

    //获取预留手机号
    private void fetchReservedPhone() {
        // The loading dialog gets a callback that cancels this request; the finish listener
        // dismisses the dialog whatever the outcome.
        showLoadingDialog("\u6b63\u5728\u83b7\u53d6\u9884\u7559\u624b\u673a\u53f7...", () -> RequestCanceller.cancel(getPhoneRequest));
        if (getPhoneRequest == null)
            getPhoneRequest = new ApiRequest();
        // fid is empty for the logged-in user and the member id as text otherwise; the add and
        // delete endpoints use the same rule.
        getPhoneRequest.setUrl("auth/register/getHisPhone")
                .addParam("fid", family.isLoginUser() ? "" : family.id + "")
                .addParam("patientMobile", family.mobile)
                .setSuccessListener((flag, jo, body) -> {
                    // If the phone is missing or fails RegexUtils.isPhoneNumber, an explanatory
                    // dialog appears and phoneReserved stays false. A valid number is stored,
                    // shown masked, and makes the code input visible. A null parse result does
                    // nothing.
                    CertificateVo vo = JSON.parseObject(jo, CertificateVo.class);
                    if (vo != null) {
                        if (TextUtils.isEmpty(vo.phone)) {
                            DialogUtils.showMessageDialog(mContext, family.realname + "  " + family.idcard
                                    + "  \u60a8\u5728\u672c\u9662\u5efa\u6863\u65f6\u672a\u9884\u7559\u624b\u673a\u53f7\uff0c\u8bf7\u5230\u533b\u9662\u7a97\u53e3\u5b8c\u5584\u4fe1\u606f"
                                    + getString(R.string.family_certificate_tips_card));
                        } else if (!RegexUtils.isPhoneNumber(vo.phone)) {
                            DialogUtils.showMessageDialog(mContext, family.realname + "  " + family.idcard
                                    + "  \u60a8\u5728\u672c\u9662\u5efa\u6863\u65f6\u9884\u7559\u624b\u673a\u53f7" + vo.phone
                                    + "\u683c\u5f0f\u9519\u8bef\uff0c\u8bf7\u5230\u533b\u9662\u7a97\u53e3\u4fee\u6539\u4fe1\u606f"
                                    + getString(R.string.family_certificate_tips_card));
                        } else {
                            phoneReserved = true;
                            phone = vo.phone;
                            mobileEdit.setText(RegexUtils.maskPhoneNumber(phone));
                            mobileLayout.setVisibility(View.VISIBLE);
                            // Cards are replaced only when the response carries a non-empty list;
                            // otherwise cards keeps its earlier contents.
                            if (vo.listMedicalCard != null && vo.listMedicalCard.size() > 0) {
                                //第一张卡类型为5时，认证成功后弹窗提示
                                hasSpecialCard = vo.listMedicalCard.get(0).patientMedicalCardType.equals("5");
                                cards.clear();
                                cards.addAll(vo.listMedicalCard);
                            }
                        }
                    }
                })
                .setFailListener((errorCode, errorMsg) -> ToastUtils.showShortToast(errorMsg))
                .setFinishListener(this::dismissLoadingDialog)
                .get();
    }

    //发送验证码
    private void sendSmsCode() {
        // The button is disabled and relabeled before the request so that repeated taps cannot
        // start a second send while one is in flight. A failure restores both; a success hands the
        // button to CountDownButtonHelper.
        getCodeText.setClickable(false);
        getCodeText.setText("\u83b7\u53d6\u4e2d...");
        if (sendSmsRequest == null)
            sendSmsRequest = new ApiRequest();
        // The identity fields come from family, and the birthday timestamp is formatted with
        // DateUtils.dateFormat. This call shows no loading dialog.
        sendSmsRequest.setUrl("util/sendSmsHisPhone")
                .addParam("patientIdentityCardNumber", family.idcard)
                .addParam("patientIdentityCardType", family.cardtype)
                .addParam("patientName", family.realname)
                .addParam("patientMobile", family.mobile)
                .addIntParam("patientSex", family.sexcode)
                .addParam("patientBirthday", DateUtils.formatTimestamp(DateUtils.dateFormat, family.birthdate))
                .setSuccessListener((flag, jo, body) -> {
                    new CountDownButtonHelper(this, getCodeText).start();
                    ToastUtils.showLongToast("\u5df2\u6210\u529f\u53d1\u9001\u77ed\u4fe1");
                })
                .setFailListener((error, msg) -> {
                    ToastUtils.showShortToast(msg);
                    getCodeText.setClickable(true);
                    getCodeText.setText("\u83b7\u53d6\u9a8c\u8bc1\u7801");
                })
                .get();
    }

    //提交短信验证码验证
    private void verifyPhoneCode() {
        // Checks the typed code against the unmasked phone; on success the flow moves on to
        // binding the fetched cards.
        showLoadingDialog(() -> RequestCanceller.cancel(verifyCodeRequest));
        if (verifyCodeRequest == null)
            verifyCodeRequest = new ApiRequest();
        verifyCodeRequest.setUrl("util/phonecode/verify")
                .addParam("mobile", phone)
                .addParam("code", verifyCodeEdit.getText().toString())
                .setSuccessListener((flag, jo, body) -> {
                    chooseCardToBind();
                })
                .setFailListener((errorCode, errorMsg) -> ToastUtils.showShortToast(errorMsg))
                .setFinishListener(this::dismissLoadingDialog)
                .get();
    }

    /**
     * 初始化可选卡类型并弹出选择
     */
    private void initCardTypes() {
        // Builds the two fixed card types, appends them to cardTypes and their titles to
        // cardTypeNames in the same order, then opens the picker. It is only called while
        // cardTypeNames is empty, so the entries are not added twice.
        List<CardTypeVo> typeList = new ArrayList<>();

        CardTypeVo ytk = new CardTypeVo();
        ytk.cardype = "2";//一卡通
        ytk.cardtypetitle = "\u4e00\u5361\u901a";
        typeList.add(ytk);

        CardTypeVo cm = new CardTypeVo();
        cm.cardype = "3";//社保（医保）卡
        cm.cardtypetitle = "\u793e\u4fdd\uff08\u533b\u4fdd\uff09\u5361";
        typeList.add(cm);

        cardTypes.addAll(typeList);

        for (CardTypeVo vo : cardTypes) {
            cardTypeNames.add(vo.cardtypetitle);
        }

        showCardTypePicker();
    }

    //批量添加，手机认证方式时用
    private void addCards(List<CardVo> cardList, Dialog dialog) {
        // Sends the whole card list in one request, serialized to JSON with fastjson. dialog is
        // null when a single card is bound without BindCardDialog.
        showLoadingDialog(() -> RequestCanceller.cancel(addCardsRequest));
        if (addCardsRequest == null)
            addCardsRequest = new ApiRequest();
        addCardsRequest.setUrl("auth/ainfo/card/adds")
                .addParam("fid", family.isLoginUser() ? "" : family.id + "")
                .addParam("cards", JSON.toJSONString(cardList))
                .setSuccessListener((flag, jo, body) -> {
                    if (dialog != null)
                        dialog.dismiss();
                    showBindSuccess();
                })
                .setFailListener((errorCode, errorMsg) -> ToastUtils.showShortToast(errorMsg))
                .setFinishListener(this::dismissLoadingDialog)
                .get();
    }

    //单个添加，卡号认证方式
    private void addCard() {
        // selectedCardType is set by the card type picker listener; submit reaches this point only
        // when cardTypeText is non-empty.
        showLoadingDialog(() -> RequestCanceller.cancel(addCardRequest));
        if (addCardRequest == null)
            addCardRequest = new ApiRequest();
        addCardRequest.setUrl("auth/ainfo/card/add")
                .addParam("fid", family.isLoginUser() ? "" : family.id + "")
                .addParam("cardtype", selectedCardType.cardype)
                .addParam("cardnum", cardNumEdit.getText().toString())
                .setSuccessListener((flag, jo, body) -> {
                    showBindSuccess();
                })
                .setFailListener((errorCode, errorMsg) -> ToastUtils.showShortToast(errorMsg))
                .setFinishListener(this::dismissLoadingDialog)
                .get();
    }

    //添加成功，手机认证方式且为特殊卡时弹窗提示，其它情况直接提示认证成功
    private void showBindSuccess() {
        // Only the phone method with hasSpecialCard set waits for the user to confirm a dialog;
        // every other case shows a toast and finishes at once.
        if (selectedWay.iid == 1 && hasSpecialCard) {
            new MessageDialog.AlertDialogBuilder(mContext)
                    .setMessage(getString(R.string.family_certificate_success))
                    .setCancelable(false)
                    .setPositiveButton("\u786e\u5b9a", (dialog, which) -> {
                        dialog.dismiss();
                        finishCertification();
                    })
                    .create().show();
        } else {
            ToastUtils.showLongToast("\u8ba4\u8bc1\u6210\u529f");
            finishCertification();
        }
    }

    //完成本人认证操作
    private void finishCertification() {
        // Only the logged-in user's stored session is updated, with certificationValidityPeriod
        // set to "1"; other members are reported only through the event.
        if (family.isLoginUser()) {
            final LoginUserVo user = UserSession.getLoginUser();
            user.certificationValidityPeriod = "1";
            UserSession.saveLoginUser(user);//本地保存认证状态
        }
        // Listeners such as CertificateManageActivity reload on this event name; the payload tells
        // them whether the logged-in user was the one certified.
        EventBus.getDefault().post(new Event("CertificateSuccessEvent", family.isLoginUser()));
        if (targetPath != null) {
            Postcard postcard = ARouter.getInstance().build(targetPath);
            // Copies supported extras onto the route. Bundle is tested before Parcelable because a
            // Bundle is itself Parcelable and would otherwise go through withParcelable. Values of
            // other types, such as Long or arrays, are dropped. For example, {id=5, name="x"}
            // becomes withInt("id", 5) and withString("name", "x").
            if (targetBundle != null && targetBundle.size() > 0) {
                for (String key : targetBundle.keySet()) {
                    Object object = targetBundle.get(key);
                    if (object instanceof String)
                        postcard.withString(key, (String) object);
                    else if (object instanceof Integer)
                        postcard.withInt(key, (Integer) object);
                    else if (object instanceof Boolean)
                        postcard.withBoolean(key, (Boolean) object);
                    else if (object instanceof Double)
                        postcard.withDouble(key, (Double) object);
                    else if (object instanceof Bundle)
                        postcard.withBundle(key, (Bundle) object);
                    else if (object instanceof Parcelable)
                        postcard.withParcelable(key, (Parcelable) object);
                }
            }
            postcard.navigation();
        }
        // The activity finishes whether or not a target route was opened.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every request field, whether or not that request was ever started.
        RequestCanceller.cancel(getPhoneRequest);
        RequestCanceller.cancel(sendSmsRequest);
        RequestCanceller.cancel(spareRequest);
        RequestCanceller.cancel(verifyCodeRequest);
        RequestCanceller.cancel(addCardRequest);
        RequestCanceller.cancel(addCardsRequest);
    }
}

/*
 * Lets a patient submit an evaluation built from a template passed in as JSON, which can turn on
 * star scores, a free-text box and selectable labels. onCreate parses the template, and initView
 * builds only the sections the template enables. Score and label items are changed in place as the
 * user taps them. On a submit click, each enabled section is checked in turn and the first failure
 * stops with a toast. Otherwise submitEvaluate sends the order number, doctor, text, selected
 * labels and all scores in one request, and a success posts an event and closes the screen.
 */
package com.dallavan.evaluate.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.adapter.BaseRecyclerAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.KeyboardUtils;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.common.view.InputLinearLayout;
import com.dallavan.common.view.StarBar;
import com.dallavan.evaluate.R;
import com.dallavan.evaluate.model.EvaluateLabVo;
import com.dallavan.evaluate.model.EvaluateScoreVo;
import com.dallavan.evaluate.model.EvaluateTemplateVo;
import com.dallavan.evaluate.model.ParamVo;
import com.jakewharton.rxbinding2.widget.RxTextView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 提交评价
 */
@Route(path = "/evaluate/EvaluateEditActivity")
public class EvaluateEditActivity extends BaseActivity {
    /**
     * These launch values go out with the submission: hisOrderNo is sent as correlationId and
     * evaluateTemplateId as templateId.
     */
    @Autowired(name = "hisOrderNo")
    String hisOrderNo;

    @Autowired(name = "doctorCode")
    String doctorCode;

    @Autowired(name = "doctorName")
    String doctorName;

    @Autowired(name = "templateJson")
    String templateJson;

    @Autowired(name = "evaluateTemplateId")
    int evaluateTemplateId;

    /**
     * Stays null when templateJson is empty. In that case no section is built and the submit click
     * does nothing.
     */
    private EvaluateTemplateVo template;
    private EditText contentEdt;
    private TextView submitTv;
    /**
     * scoreList and labelList are the template's own lists. Star and label taps change their items
     * directly, and the request later reads those same items.
     */
    private List<EvaluateScoreVo> scoreList;
    private List<EvaluateLabVo> labelList;
    /**
     * Created on the first submit and reused for later attempts. It is cancelled when the loading
     * dialog is cancelled or the activity is destroyed.
     */
    private ApiRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evaluate_activity_edit);
        // Parsing happens before initView, which reads template. initView must also run before
        // setupSubmit, because initView assigns submitTv.
        if (!TextUtils.isEmpty(templateJson)) {
            template = JSON.parseObject(templateJson, EvaluateTemplateVo.class);
        }
        initView();
        setupSubmit();
    }

    @SuppressLint({"ClickableViewAccessibility", "CheckResult", "SetTextI18n"})
    private void initView() {
        initToolbar("患者评价");
        // Looked up before the null-template return, so the submit button can still be wired when
        // there is no template.
        submitTv = findViewById(R.id.submit_tv);
        if (template == null) {
            return;
        }

        // A section is shown only when its service is open. Scores and labels also need a
        // non-empty list; the content section needs no list.
        if (template.openScoreService()) {//打分
            scoreList = template.scoreList;
            if (scoreList != null && scoreList.size() > 0) {
                setupScoreList();
            }
        }

        if (template.openContentService()) {//文本
            setupContentInput();
        }

        if (template.openLabelService()) {//标签
            labelList = template.labelList;
            if (labelList != null && labelList.size() > 0) {
                setupLabelList();
            }
        }
    }

    /**
     * 初始化打分
     */
    private void setupScoreList() {
        BaseRecyclerAdapter<EvaluateScoreVo> adapter = new BaseRecyclerAdapter<EvaluateScoreVo>(mContext, R.layout.evaluate_item_score, scoreList) {
            @Override
            protected void convert(ViewHolder holder, EvaluateScoreVo item, int position) {
                holder.setText(R.id.title_tv, item.title);
                StarBar starBar = holder.getView(R.id.star_bar);
                // The bar has five stars, and its initial fill is the item's score cut down to an
                // int.
                starBar.setTotalStarNum(5)
                        .setFillStarNum((int) item.score)
                        .setStarClickable(true)
                        .setOnStarSelectedListener(fillStarNum -> {
                            // Redraws the bar, then stores twice the star count. For example,
                            // picking 3 stars gives a score of 6, so 1 to 5 stars give scores of 2
                            // to 10.
                            starBar.setFillStarNum(fillStarNum).updateStars();
                            //分值为星数的两倍
                            item.score = fillStarNum * 2;
                        })
                        .updateStars();
            }
        };
        RecyclerView recyclerView = findViewById(R.id.score_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * 初始化文本输入框
     */
    @SuppressLint({"ClickableViewAccessibility", "CheckResult", "SetTextI18n"})
    private void setupContentInput() {
        ((ViewStub) findViewById(R.id.view_stub)).inflate();
        // The stub must be inflated first, since the edit box and counter exist only after that.
        // contentEdt stays null when the content service is off, and submitEvaluate then sends
        // empty content.
        contentEdt = findViewById(R.id.evaluate_edt);
        TextView numberTv = findViewById(R.id.number_tv);

        //内容超过4行时不让父布局拦截滑动，由输入框自己滚动
        contentEdt.setOnTouchListener((view, event) -> {
            // With more than 4 lines, the parent is told not to intercept, so drags scroll the
            // text. Returning false lets the edit box still handle the touch itself.
            contentEdt.getParent().requestDisallowInterceptTouchEvent(contentEdt.getLineCount() > 4);
            return false;
        });

        //输入监听
        RxTextView.textChanges(contentEdt)
                .map(CharSequence::toString)
                .filter(text -> {
                    // Over-long text is cut back and dropped here. The setText call emits again
                    // with exactly 500 characters, which passes and shows 500/500. For example,
                    // pasting up to 520 characters keeps the first 500 with the cursor at the end.
                    if (text.length() > 500) {
                        ToastUtils.showLongToast("最多输入500个字符");
                        contentEdt.setText(text.substring(0, 500));
                        contentEdt.setSelection(500);
                        return false;
                    }
                    return true;
                })
                .subscribe(text -> numberTv.setText(text.length() + "/500"));

        InputLinearLayout inputLinearLayout = findViewById(R.id.root_layout);
        inputLinearLayout.setKeyBordStateListener(state -> {
            // State 1 hides the submit button and state 0 shows it again; any other value changes
            // nothing.
            if (state == 1) {
                submitTv.setVisibility(View.GONE);
            } else if (state == 0) {
                submitTv.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 初始化标签
     */
    private void setupLabelList() {
        BaseRecyclerAdapter<EvaluateLabVo> adapter = new BaseRecyclerAdapter<EvaluateLabVo>(mContext, R.layout.evaluate_item_lab, labelList) {
            @Override
            protected void convert(ViewHolder holder, EvaluateLabVo item, int position) {
                RoundTextView textView = holder.getView(R.id.tag_tv);
                textView.setText(item.title);

                // A selected label shows white text on the main color; an unselected one shows the
                // reverse.
                int textColor = ContextCompat.getColor(mContext, item.isSelected ? R.color.white : R.color.main);
                textView.setTextColor(textColor);

                int bgColor = ContextCompat.getColor(mContext, item.isSelected ? R.color.main : R.color.white);
                textView.getDelegate().setBackgroundColor(bgColor);

                textView.setOnClickListener(v -> {
                    // Flips the item's flag in place and redraws the whole list. getSelectedLabels
                    // reads these flags at submit time.
                    item.isSelected = !item.isSelected;
                    notifyDataSetChanged();
                });
            }
        };

        RecyclerView recyclerView = findViewById(R.id.lab_rv);
        // Labels are laid out three to a row.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Returns true to stop submission. The first item with a score below 1 (no star picked) gets a
     * toast naming it, and the rest are not checked. A null list returns false, so it never
     * blocks.
     */
    private boolean checkScores() {
        //校验：至少要打一颗星
        if (scoreList == null) {
            return false;
        }
        for (EvaluateScoreVo scoreVo : scoreList) {
            if (scoreVo.score < 1) {
                ToastUtils.showLongToast("请对" + scoreVo.title + "打分");
                return true;
            }
        }
        return false;
    }

    /**
     * Only ids of selected labels are sent. The list is empty when none are selected, or when the
     * template has no labels.
     */
    private List<ParamVo> getSelectedLabels() {
        // Called both by the label check and when building the request, so the selection is read
        // twice per submit.
        List<ParamVo> list = new ArrayList<>();
        if (labelList == null) {
            return list;
        }
        for (EvaluateLabVo labVo : labelList) {
            if (labVo.isSelected) {
                ParamVo paramVo = new ParamVo();
                paramVo.id = labVo.id;
                list.add(paramVo);
            }
        }
        return list;
    }

    /**
     * Every score item is sent with its id and current score, whether the user touched it or not;
     * none when the template has no scores.
     */
    private List<ParamVo> getScoreParams() {
        // The scores sent are the doubled star values, so 4 stars sends 8 and an untouched item
        // sends its starting score.
        List<ParamVo> list = new ArrayList<>();
        if (scoreList == null) {
            return list;
        }
        for (EvaluateScoreVo scoreVo : scoreList) {
            ParamVo paramVo = new ParamVo();
            paramVo.id = scoreVo.id;
            paramVo.score = scoreVo.score;
            list.add(paramVo);
        }
        return list;
    }

    private void setupSubmit() {
        // The checks run in this order: scores, text, labels. The first failing check returns with
        // a message and nothing is sent.
        RxViewUtils.throttledClicks(submitTv, view -> {
            if (template == null) {
                return;
            }

            // checkScores shows its own toast when it returns true.
            if (template.openScoreService() && checkScores()) {
                return;
            }

            //校验：评价文本
            if (template.openContentService() && TextUtils.isEmpty(contentEdt.getText().toString())) {
                // Text made only of spaces passes this check, since only emptiness is tested.
                ToastUtils.showLongToast("请填写评价");
                // Opens the keyboard on the empty box so the user can start typing straight away.
                KeyboardUtils.showKeyboard(mContext, contentEdt);
                return;
            }

            //校验：标签至少选一个
            if (template.openLabelService() && getSelectedLabels().size() == 0) {
                ToastUtils.showLongToast("至少选择一个标签");
                return;
            }

            //提交
            submitEvaluate();
        });
    }

    private void submitEvaluate() {
        // The dialog is shown before the request is built, and cancelling the dialog cancels the
        // request.
        showLoadingDialog("提交中...", () -> RequestCanceller.cancel(request));
        if (request == null) {
            request = new ApiRequest();
        }
        // Labels and scores are sent as JSON array strings of ParamVo. For example, two selected
        // labels give an array of two objects with only id set.
        request.setUrl("auth/evaluation/addEvaluationDetails")
                .addIntParam("templateId", evaluateTemplateId)
                .addParam("correlationId", hisOrderNo)
                .addParam("doctorCode", doctorCode)
                .addParam("doctorName", doctorName)

                .addParam("content", contentEdt == null ? "" : contentEdt.getText().toString())
                .addParam("labelList", JSON.toJSONString(getSelectedLabels()))
                .addParam("scoreList", JSON.toJSONString(getScoreParams()))

                .setSuccessListener((data, response, extra) -> {
                    // Posts an Event named EvaluateSuccessEvent on the default EventBus before the
                    // screen finishes.
                    ToastUtils.showLongToast("评价成功");
                    EventBus.getDefault().post(new Event("EvaluateSuccessEvent"));
                    finish();
                })
                .setFailListener((errCode, errMsg) -> ToastUtils.showShortToast(errMsg))
                .setFinishListener(this::dismissLoadingDialog)
                .get();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also runs when no submit was ever made, in which case request is still null.
        RequestCanceller.cancel(request);
    }
}

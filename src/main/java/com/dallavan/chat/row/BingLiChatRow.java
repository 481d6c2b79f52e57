/*
 * Renders a sent case-record message as a chat row: the message's extension payload is parsed into
 * patient name, sex, age, optional needed drugs, a condition description and a set of picture
 * thumbnails. onFindViewById binds the views that onSetUpView fills, and addPics rebuilds the
 * thumbnail container every time, so a reused row shows only the current message's pictures.
 * onViewUpdate maps the send status onto the progress spinner and the failure indicator.
 */
package com.dallavan.chat.row;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.util.ResourceUtils;
import com.dallavan.baselib.view.FlowLayout;
import com.dallavan.chat.R;
import com.dallavan.chat.helper.ExtMsgUtil;
import com.dallavan.chat.model.OrderInfoVo;
import com.dallavan.chat.model.ext.ExtBingliVo;
import com.dallavan.chat.model.ext.ExtPicVo;
import com.dallavan.chat.model.ext.ExtVo;
import com.dallavan.common.log.RxViewUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;

import java.util.List;

/**
 * 病例信息的发送item
 */
public class BingLiChatRow extends EaseChatRow {
    /**
     * Order context supplied by the caller; onSetUpView reads its isFzpy flag without a null
     * check, so it must be non-null.
     */
    private OrderInfoVo mOrderInfoVo;

    TextView name_tv;
    TextView sex_tv;
    TextView age_tv;
    TextView drug_tv;
    TextView describe_tv;

    TextView none_pic_tv;
    FlowLayout mFlowLayout;

    public BingLiChatRow(Context context, EMMessage message, int position, BaseAdapter adapter, OrderInfoVo mOrderInfoVo) {
        super(context, message, position, adapter);
        this.mOrderInfoVo = mOrderInfoVo;
    }

    @Override
    protected void onInflateView() {
        inflater.inflate(R.layout.chat_bingli_row_send_message, this);
    }

    @Override
    protected void onFindViewById() {
        name_tv = findViewById(R.id.name_tv);
        sex_tv = findViewById(R.id.sex_tv);
        age_tv = findViewById(R.id.age_tv);
        drug_tv = findViewById(R.id.drug_tv);
        describe_tv = findViewById(R.id.describe_tv);

        none_pic_tv = findViewById(R.id.none_pic_tv);
        mFlowLayout = findViewById(R.id.flow_layout);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onSetUpView() {
        // A missing extension or a details string that does not parse returns early and leaves the
        // inflated views without filled-in text.
        ExtVo extVo = ExtMsgUtil.getExtVo(message);
        if (extVo == null) {
            return;
        }

        ExtBingliVo vo = JSON.parseObject(extVo.details, ExtBingliVo.class);
        if (vo == null) {
            return;
        }

        name_tv.setText(vo.personName);
        sex_tv.setText(vo.getPersonSex());
        age_tv.setText(vo.getPersonAge());
        // The drugs line appears only for orders with isFzpy set; otherwise it is removed from the
        // layout with GONE rather than left blank.
        if (mOrderInfoVo.isFzpy) {
            drug_tv.setText("所需药品：" + vo.drugsNeeded);
        } else {
            drug_tv.setVisibility(GONE);
        }
        describe_tv.setText("病情描述：" + vo.conditionDescription);

        addPics(vo);
    }

    /**
     * Fills the flow layout with one thumbnail per picture, or shows the empty-state text when the
     * list is null or empty.
     */
    private void addPics(ExtBingliVo vo) {
        List<ExtPicVo> pictureList = vo.pictureList;
        if (pictureList == null || pictureList.size() == 0) {
            none_pic_tv.setVisibility(VISIBLE);
            // The container is cleared on this path too, so a recycled row does not keep
            // thumbnails from the message it showed before.
            mFlowLayout.removeAllViews();
            return;
        }

        none_pic_tv.setVisibility(GONE);
        mFlowLayout.removeAllViews();
        for (final ExtPicVo picVo : pictureList) {
            final String fileUrl = picVo.fileUrl;
            final ImageView imageView = new ImageView(context);
            // Width and height both use the dp_60 dimension, with a dp_8 top margin and a dp_10
            // right margin to space the wrapped thumbnails.
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ResourceUtils.getDimensionPixels(R.dimen.dp_60), ResourceUtils.getDimensionPixels(R.dimen.dp_60));
            params.setMargins(0, ResourceUtils.getDimensionPixels(R.dimen.dp_8), ResourceUtils.getDimensionPixels(R.dimen.dp_10), 0);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Glide shows the default image placeholder until the URL loads, and FIT_XY stretches
            // the loaded image to the square bounds.
            Glide.with(context).load(fileUrl).apply(new RequestOptions().placeholder(R.drawable.ease_default_image)).into(imageView);
            // Clicks go through RxViewUtils.throttledClicks. The handler opens the image route
            // with the captured URL and a shared-element transition named pic. This casts context
            // to Activity, so the row must be built with an Activity context or a
            // ClassCastException is thrown.
            RxViewUtils.throttledClicks(imageView, v -> {
                ActivityOptionsCompat options =
                        ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, imageView, "pic");
                ARouter.getInstance()
                        .build("/common/ImgActivity")
                        .withString("url", fileUrl)
                        .withOptionsCompat(options)
                        .navigation(context);
            });
            mFlowLayout.addView(imageView);
        }
    }

    @Override
    protected void onViewUpdate(EMMessage message) {
        // CREATE and INPROGRESS show the spinner, SUCCESS hides both indicators, and FAIL shows
        // only the status view; any other status leaves them unchanged.
        switch (message.status()) {
            case CREATE:
                onMessageCreate();
                break;
            case SUCCESS:
                onMessageSuccess();
                break;
            case FAIL:
                onMessageError();
                break;
            case INPROGRESS:
                onMessageInProgress();
                break;
        }
    }

    private void onMessageCreate() {
        progressBar.setVisibility(View.VISIBLE);
        statusView.setVisibility(View.GONE);

    }

    private void onMessageSuccess() {
        progressBar.setVisibility(View.GONE);
        statusView.setVisibility(View.GONE);

    }

    private void onMessageError() {
        progressBar.setVisibility(View.GONE);
        statusView.setVisibility(View.VISIBLE);
    }

    private void onMessageInProgress() {
        progressBar.setVisibility(View.VISIBLE);
        statusView.setVisibility(View.GONE);

    }
}

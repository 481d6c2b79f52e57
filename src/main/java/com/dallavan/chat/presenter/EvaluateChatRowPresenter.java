/*
 * Drives the evaluation bubble in a chat. It builds EvaluateChatRow views, marks received
 * one-to-one messages as read, and on a bubble click fetches data from the server and opens an
 * evaluation screen. A received bubble leads to getEvaluateTemplate and the edit screen; a sent
 * bubble leads to getEvaluateDetails and the detail screen. Both requests read the order set by
 * setOrder and use the activity set by setLoadingActivity for the loading dialog, so both setters
 * must run before any click.
 */
package com.dallavan.chat.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.chat.model.OrderInfoVo;
import com.dallavan.chat.row.EvaluateChatRow;
import com.dallavan.common.network.ApiRequest;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter;
import com.hyphenate.exceptions.HyphenateException;

public class EvaluateChatRowPresenter extends EaseChatRowPresenter {
    /**
     * Handed unchanged to every row this presenter creates.
     */
    private String mUserName;
    private OrderInfoVo mOrderInfoVo;
    private BaseLoadingActivity mActivity;

    /**
     * Raw JSON bodies from the latest template and detail responses, overwritten on each success
     * callback.
     */
    private String mTemplateJson;
    private String mDetailJson;

    public EvaluateChatRowPresenter(String userName) {
        mUserName = userName;
    }

    @Override
    protected EaseChatRow onCreateChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        return new EvaluateChatRow(context, message, position, adapter, mUserName);
    }

    @Override
    protected void handleReceiveMessage(EMMessage message) {
        // A read ack is sent once per message and only in one-to-one chats; a HyphenateException
        // is printed and not rethrown.
        if (!message.isAcked() && message.getChatType() == EMMessage.ChatType.Chat) {
            try {
                EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
        }
    }

    public void setOrder(OrderInfoVo order) {
        mOrderInfoVo = order;
    }

    public void setLoadingActivity(BaseLoadingActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onBubbleClick(EMMessage message) {
        if (message.direct() == EMMessage.Direct.RECEIVE) {//我接收到的消息，肯定是未评价的
            getEvaluateTemplate();//接收方，获取评价模板
        } else {//我发送的消息，肯定是已评价的
            getEvaluateDetails();//获取评价详情，展示
        }
    }

    /** 获取某次评价的详情 */
    private void getEvaluateDetails() {
        // The dialog opened here is closed by the finish listener below, not by the success or
        // fail branches.
        mActivity.showLoadingDialog("评价内容获取中...");

        ApiRequest request = new ApiRequest();
        // templateId is 3 when the order's isFzpy flag is set and 1 otherwise, and consultId ties
        // the query to this order.
        request.setUrl("auth/evaluation/queryPatientEvaluateDetails")
                .addIntParam("templateId", mOrderInfoVo.isFzpy ? 3 : 1)
                .addParam("correlationId", mOrderInfoVo.consultId)
                .setSuccessListener((status, json, message) -> {
                    mDetailJson = json;
                    // A null body shows a failure toast and opens nothing; otherwise the raw
                    // string is passed to the detail screen unparsed.
                    if (mDetailJson == null) {
                        ToastUtils.showLongToast("评价内容获取失败");
                        return;
                    }
                    ARouter.getInstance().build("/evaluate/EvaluateDetailActivity")
                            .withString("detailJson", mDetailJson)
                            .navigation();
                })
                .setFailListener((code, message) -> ToastUtils.showShortToast(message))
                .setFinishListener(() -> mActivity.dismissLoadingDialog())
                .get();
    }

    /** 获取评价界面模板 */
    private void getEvaluateTemplate() {
        mActivity.showLoadingDialog("评价模板获取中...");

        ApiRequest request = new ApiRequest();
        request.setUrl("auth/evaluation/getEvaluationTemplate")
                .addIntParam("templateId", mOrderInfoVo.isFzpy ? 3 : 1)
                .setSuccessListener((status, json, message) -> {
                    mTemplateJson = json;
                    // Null or empty bodies stop here, before any parsing.
                    if (TextUtils.isEmpty(mTemplateJson)) {
                        ToastUtils.showLongToast("评价模板获取失败");
                        return;
                    }
                    JSONObject jsonObject = JSONObject.parseObject(mTemplateJson);
                    // getIntValue yields 0 when isService is absent, so a template without the
                    // flag is treated like evaluation being switched off.
                    int isService = jsonObject.getIntValue("isService");
                    if (isService != 1) {
                        ToastUtils.showLongToast("暂未开启评价功能");
                        return;
                    }
                    // The same 3-or-1 template id goes to the edit screen, along with the order's
                    // consultId as hisOrderNo and the doctor's code and name.
                    ARouter.getInstance()
                            .build("/evaluate/EvaluateEditActivity")
                            .withInt("evaluateTemplateId", mOrderInfoVo.isFzpy ? 3 : 1)
                            .withString("templateJson", mTemplateJson)
                            .withString("hisOrderNo", mOrderInfoVo.consultId)
                            .withString("doctorCode", mOrderInfoVo.doctorCode)
                            .withString("doctorName", mOrderInfoVo.doctorName)
                            .navigation();
                })
                .setFailListener((code, message) -> ToastUtils.showLongToast(message))
                .setFinishListener(() -> mActivity.dismissLoadingDialog())
                .get();
    }
}

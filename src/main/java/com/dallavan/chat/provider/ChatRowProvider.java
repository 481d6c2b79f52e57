/*
 * Maps each chat message to a row view type id and to the presenter that builds its row.
 * getCustomChatRowType and getCustomChatRow follow the same decision order. Text messages are
 * split by their extension object (none, common, system, defined with a content type, or end), and
 * voice and image messages are split by direction. The two methods must stay in step, because the
 * adapter groups rows for view reuse by type id and the presenter must build a matching row. The
 * constructor's activity, user name and order are handed on to the presenters that need them.
 */
package com.dallavan.chat.provider;

import android.widget.BaseAdapter;

import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.chat.helper.ExtMsgUtil;
import com.dallavan.chat.model.OrderInfoVo;
import com.dallavan.chat.model.ext.ExtVo;
import com.dallavan.chat.presenter.BigExpressionChatRowPresenter;
import com.dallavan.chat.presenter.BingLiChatRowPresenter;
import com.dallavan.chat.presenter.ChuFangChatRowPresenter;
import com.dallavan.chat.presenter.EndChatRowPresenter;
import com.dallavan.chat.presenter.EvaluateChatRowPresenter;
import com.dallavan.chat.presenter.ImageChatRowPresenter;
import com.dallavan.chat.presenter.RecordChatRowPresenter;
import com.dallavan.chat.presenter.TextChatRowPresenter;
import com.dallavan.chat.presenter.TipsChatRowPresenter;
import com.dallavan.chat.presenter.VoiceChatRowPresenter;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter;

public class ChatRowProvider implements EaseCustomChatRowProvider {
    private String mUserName;
    private BaseLoadingActivity mActivity;
    private OrderInfoVo mOrderInfoVo;

    public ChatRowProvider(BaseLoadingActivity activity, String userName, OrderInfoVo order) {
        mActivity = activity;
        mUserName = userName;
        mOrderInfoVo = order;
    }

    @Override
    public int getCustomChatRowType(EMMessage message) {
        // For example, a received text message with no extension and no big-expression flag goes
        // through returnTextChatType and gets 14, while the same message sent gets 13.
        if (message.getType() == EMMessage.Type.TXT) {
            ExtVo extVo = ExtMsgUtil.getExtVo(message);
            if (extVo == null) {//没有拓展字段
                return returnTextChatType(message);
            }

            // Common messages share ids 13 and 14 with plain text, so they reuse the plain text
            // rows.
            if (extVo.isCommonMsg()) {
                return message.direct() == EMMessage.Direct.RECEIVE ? 14 : 13;
            }

            if (extVo.isSystemMsg()) {
                return 3;
            }

            if (extVo.isDefineMsg()) {
                // A defined message whose content type is outside 1 to 5 falls through to the
                // end-message check and, if that fails too, to 0.
                switch (extVo.contentType) {
                    case 1://立项信息
                        return 10;
                    case 2://病历
                        return 12;
                    case 3://处方
                        return 1;
                    case 4://评价
                        return 5;
                    case 5://评价
                        return 6;
                    default:
                        break;
                }
            }
            if (extVo.isEndMsg()) {
                return 7;
            }
        }

        if (message.getType() == EMMessage.Type.VOICE) {
            return message.direct() == EMMessage.Direct.RECEIVE ?
                    18 : 17;
        }

        if (message.getType() == EMMessage.Type.IMAGE) {
            return message.direct() == EMMessage.Direct.RECEIVE ?
                    20 : 19;
        }

        // Text messages that match no branch above, and every other message type, end here with 0.
        return 0;
    }

    @Override
    public EaseChatRowPresenter getCustomChatRow(EMMessage message, int position, BaseAdapter adapter) {
        // The branch order matches getCustomChatRowType, and null here is the counterpart of type
        // 0.
        if (message.getType() == EMMessage.Type.TXT) {
            ExtVo extVo = ExtMsgUtil.getExtVo(message);
            if (extVo == null)//没有拓展字段
                return returenTextChatRowPresenter(message);

            if (extVo.isCommonMsg()) {
                return new TextChatRowPresenter(mUserName);
            }

            if (extVo.isSystemMsg()) {
                return new TipsChatRowPresenter(mUserName);
            }

            if (extVo.isDefineMsg()) {
                switch (extVo.contentType) {
                    case 1://立项信息
                        return new BingLiChatRowPresenter(mOrderInfoVo);
                    case 2://病历
                        return new RecordChatRowPresenter(mOrderInfoVo);
                    case 3://处方
                        return new ChuFangChatRowPresenter(mOrderInfoVo);
                    // Content types 4 and 5 get different type ids (5 and 6) but the same
                    // presenter class, whose onBubbleClick then picks the template or the details
                    // by message direction.
                    case 4:case 5://评价（未评价/已评价）
                        // Both setters are called here because the presenter's request methods use
                        // the order and the activity directly.
                        EvaluateChatRowPresenter presenter = new EvaluateChatRowPresenter(mUserName);

                        //传递给评价模块的参数
                        presenter.setOrder(mOrderInfoVo);
                        presenter.setLoadingActivity(mActivity);

                        return presenter;
                    default:
                        break;
                }
            }
            if (extVo.isEndMsg()) {
                return new EndChatRowPresenter();
            }

        }

        if (message.getType() == EMMessage.Type.VOICE) {
            return new VoiceChatRowPresenter();
        }

        if (message.getType() == EMMessage.Type.IMAGE) {
            return new ImageChatRowPresenter();
        }

        return null;
    }

    /** 返回文本类型
     * 1.普通文本；2.大表情
     */
    private int returnTextChatType(EMMessage message) {
        // The attribute defaults to false when absent, so only messages that set it get 15 or 16.
        if (message.getBooleanAttribute("em_is_big_expression", false)) {
            return message.direct() == EMMessage.Direct.RECEIVE ?
                    16 : 15;
        }

        return message.direct() == EMMessage.Direct.RECEIVE ? 14 : 13;
    }

    /**
     * This is the presenter-side twin of returnTextChatType and must test the same attribute, so
     * that the type and the presenter agree.
     */
    private EaseChatRowPresenter returenTextChatRowPresenter(EMMessage message) {
        if (message.getBooleanAttribute("em_is_big_expression", false)) {
            return new BigExpressionChatRowPresenter();
        }
        return new TextChatRowPresenter(mUserName);
    }

    @Override
    public int getCustomChatRowTypeCount() {
        // The number of custom row types, which equals the largest id returned above.
        return 20;
    }
}

/*
 * Stand-in for EaseUI (com.hyphenate.easeui), the chat UI kit on top of the Hyphenate chat SDK.
 * Only a renamed AndroidX successor is served, which cannot work with the app's support-library
 * screens, so this works on the in-process chat stand-in (com.hyphenate.chat). Written from the
 * app's callers, not from the kit's source.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.hyphenate.chat.EMMessage;

/**
 * One message in the message list. The subclass inflates its layout into the row and finds its views; then the row
 * is filled from the message. Views the base looks for in the layout: progress_bar (sending), msg_status (failed)
 * and bubble (the part a tap goes to). The stand-in's rows need neither their position nor the list's adapter.
 */
public abstract class EaseChatRow extends LinearLayout {
    protected final LayoutInflater inflater;
    protected final Context context;
    protected final EMMessage message;
    protected View progressBar;
    protected View statusView;
    private final View bubble;

    public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context);
        this.context = context;
        this.message = message;
        inflater = LayoutInflater.from(context);
        setOrientation(VERTICAL);
        onInflateView();
        progressBar = findViewById(id("progress_bar"));
        statusView = findViewById(id("msg_status"));
        // Only these three views are looked for; EaseUI's row also fills the avatar, user name,
        // time stamp and read and delivered marks.
        bubble = findViewById(id("bubble"));
        onFindViewById();
    }

    /** The id of the view named so in the app's layouts. */
    protected int id(String name) {
        return getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /** Fills the row from its message; a tap on the bubble goes to onBubbleClick. */
    public void setUpView(OnClickListener onBubbleClick) {
        onSetUpView();
        onViewUpdate(message);
        if (bubble != null) {
            bubble.setOnClickListener(onBubbleClick);
        }
    }

    /** The sending state of a sent message: the spinner while it goes, the failure mark when it failed. */
    protected void showSendStatus(EMMessage message) {
        if (progressBar != null && statusView != null) {
            EMMessage.Status status = message.status();
            progressBar.setVisibility(status == EMMessage.Status.CREATE || status == EMMessage.Status.INPROGRESS ? VISIBLE : GONE);
            statusView.setVisibility(status == EMMessage.Status.FAIL ? VISIBLE : GONE);
        }
    }

    protected abstract void onInflateView();

    protected abstract void onFindViewById();

    protected abstract void onSetUpView();

    protected abstract void onViewUpdate(EMMessage message);
}

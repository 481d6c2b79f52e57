/*
 * Stand-in for EaseUI (com.hyphenate.easeui), the chat UI kit on top of the Hyphenate chat SDK.
 * Only a renamed AndroidX successor is served, which cannot work with the app's support-library
 * screens, so this works on the in-process chat stand-in (com.hyphenate.chat). Written from the
 * app's callers, not from the kit's source.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.ui.EaseChatFragment.EaseChatFragmentHelper;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of a conversation, oldest first, each through the row the app's provider gives it (the stand-in has
 * no rows of its own: a message no provider takes is not shown). Refreshes run on the main thread, whatever thread
 * asks for them.
 */
public class EaseChatMessageList extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ListView listView;
    private final MessageAdapter adapter = new MessageAdapter();
    private EMConversation conversation;
    private EaseCustomChatRowProvider provider;
    private EaseChatFragmentHelper helper;

    public EaseChatMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        listView.setDivider(null);
        listView.setAdapter(adapter);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void init(EMConversation conversation, EaseCustomChatRowProvider provider, EaseChatFragmentHelper helper) {
        this.conversation = conversation;
        this.provider = provider;
        this.helper = helper;
    }

    public void refresh() {
        handler.post(adapter::reload);
    }

    /** Shows the messages again and scrolls to the newest. */
    public void refreshSelectLast() {
        handler.post(() -> {
            adapter.reload();
            listView.setSelection(adapter.getCount() - 1);
        });
    }

    /** Drops the refreshes that are still waiting, for a screen that goes away. */
    public void cancelAllTimers() {
        handler.removeCallbacksAndMessages(null);
    }

    private class MessageAdapter extends BaseAdapter {
        private List<EMMessage> messages = new ArrayList<>();

        void reload() {
            // Reloading doesn't mark the conversation's messages as read, as EaseUI's list does on
            // refresh.
            messages = conversation.getAllMessages();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EMMessage message = getItem(position);
            // A row is built anew on every call and convertView is never reused, where EaseUI's
            // adapter keeps rows by view type and reuses them.
            EaseChatRowPresenter presenter = provider != null && provider.getCustomChatRowType(message) > 0
                    ? provider.getCustomChatRow(message, position, this) : null;
            if (presenter == null) {
                return new View(getContext());
            }
            View row = presenter.createChatRow(getContext(), message, position, this);
            presenter.setup(message, helper);
            return row;
        }
    }
}

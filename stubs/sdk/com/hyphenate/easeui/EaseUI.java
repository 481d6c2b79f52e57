/*
 * Stand-in for EaseUI (com.hyphenate.easeui), the chat UI kit on top of the Hyphenate chat SDK.
 * Only a renamed AndroidX successor is served, which cannot work with the app's support-library
 * screens, so this works on the in-process chat stand-in (com.hyphenate.chat). Written from the
 * app's callers, not from the kit's source.
 */
package com.hyphenate.easeui;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.domain.EaseAvatarOptions;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseNotifier;

/**
 * Starts the chat client and keeps the settings the chat screens show users with: how avatars are
 * drawn and where a user's name and avatar come from.
 */
public class EaseUI {
    private static final EaseUI instance = new EaseUI();

    private Context appContext;
    private EaseAvatarOptions avatarOptions;
    private EaseUserProfileProvider userProfileProvider;
    private EaseNotifier notifier;

    /**
     * Gives the name and avatar to show for a chat user name.
     */
    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);
    }

    private EaseUI() {
    }

    public static EaseUI getInstance() {
        return instance;
    }

    /**
     * Starts the chat client once per application; true when this call started it, false when it
     * was already started for this application.
     */
    public synchronized boolean init(Context context, EMOptions options) {
        Context application = context.getApplicationContext();
        // A repeat call for the same application returns false here, where EaseUI's init returns
        // true once it has started; nor does this check that it runs in the app's main process.
        if (application == appContext) {
            return false;
        }
        appContext = application;
        avatarOptions = null;
        userProfileProvider = null;
        notifier = new EaseNotifier(application);
        EMClient.getInstance().init(application, options);
        return true;
    }

    public void setAvatarOptions(EaseAvatarOptions avatarOptions) {
        this.avatarOptions = avatarOptions;
    }

    /** Tells the user of new messages. */
    public EaseNotifier getNotifier() {
        return notifier;
    }

    public void setUserProfileProvider(EaseUserProfileProvider userProfileProvider) {
        this.userProfileProvider = userProfileProvider;
    }
}

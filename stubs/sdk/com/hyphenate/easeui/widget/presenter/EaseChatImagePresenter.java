/*
 * Stand-in for EaseUI (com.hyphenate.easeui), the chat UI kit on top of the Hyphenate chat SDK.
 * Only a renamed AndroidX successor is served, which cannot work with the app's support-library
 * screens, so this works on the in-process chat stand-in (com.hyphenate.chat). Written from the
 * app's callers, not from the kit's source.
 */
package com.hyphenate.easeui.widget.presenter;

/**
 * Picture messages: a tap on one does nothing (EaseUI's full-screen picture is not part of the stand-in).
 */
public abstract class EaseChatImagePresenter extends EaseChatRowPresenter {
}

/*
 * Stand-in for EaseUI (com.hyphenate.easeui), the chat UI kit on top of the Hyphenate chat SDK.
 * Only a renamed AndroidX successor is served, which cannot work with the app's support-library
 * screens, so this works on the in-process chat stand-in (com.hyphenate.chat). Written from the
 * app's callers, not from the kit's source.
 */
package com.hyphenate.easeui.domain;

/**
 * A chat user as the chat screens show them: user name, nickname and avatar URL.
 */
public class EaseUser {
    private final String username;
    private String nickname;
    private String avatar;

    public EaseUser(String username) {
        this.username = username;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}

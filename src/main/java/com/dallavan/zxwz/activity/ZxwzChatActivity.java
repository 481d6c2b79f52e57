/*
 * Hosts the consultation chat screen in one fragment. The routing fields userId, LoginUserId and
 * orderInfoVo are handed to ZxwzChatFragment as arguments together with chatType 2, and the
 * fragment is added to the container only when none is there yet.
 */
package com.dallavan.zxwz.activity;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.chat.model.OrderInfoVo;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.zxwz.R;
import com.dallavan.zxwz.fragment.ZxwzChatFragment;

@Route(path = "/zxwz/ZxwzChatActivity")
public class ZxwzChatActivity extends BaseActivity {

    @Autowired(name = "userId")
    String userId;
    @Autowired(name = "LoginUserId")
    String loginUserId;
    @Autowired(name = "orderInfoVo")
    OrderInfoVo orderInfoVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zxwz_activity_chat);
        initChatView();
    }

    private void initChatView() {
        initToolbar("问诊详情");
        // If a fragment is already in the container, as after recreation, adding another would
        // stack a second copy.
        if (getSupportFragmentManager().findFragmentById(R.id.container) != null) {
            return;
        }
        // The Intent only assembles the Bundle: after putExtra, getExtras holds userId and
        // chatType, so it is not null.
        Intent intent = new Intent();
        intent.putExtra("userId", userId);
        intent.putExtra("chatType", 2);
        Bundle bundle = intent.getExtras();
        bundle.putString("LoginUserId", loginUserId);
        bundle.putParcelable("orderInfoVo", orderInfoVo);
        ZxwzChatFragment fragment = new ZxwzChatFragment();
        fragment.setArguments(bundle);
        // Uses add, not replace, which is safe because the check above ensures the container is
        // empty.
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
    }
}

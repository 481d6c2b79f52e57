/*
 * Hosts the repeat-prescription chat screen: it sets the layout and toolbar, then adds one
 * FzpyChatFragment to the container. The fragment receives the routed userId, login user id and
 * order info as its arguments.
 */
package com.dallavan.fzpy.activity;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.chat.model.OrderInfoVo;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.fzpy.R;
import com.dallavan.fzpy.fragment.FzpyChatFragment;

@Route(path = "/fzpy/FzpyChatActivity")
public class FzpyChatActivity extends BaseActivity {

    @Autowired(name = "userId")
    String userId;
    @Autowired(name = "LoginUserId")
    String loginUserId;
    @Autowired(name = "orderInfoVo")
    OrderInfoVo orderInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fzpy_activity_chat);
        setupFragment();
    }

    private void setupFragment() {
        initToolbar("复诊配药详情");
        // After recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a second one.
        if (getSupportFragmentManager().findFragmentById(R.id.container) != null) {
            return;
        }
        // The Intent only serves to build a Bundle, and chatType 2 goes along with the ids and
        // order. These fields must already be injected, or null values are passed on to the
        // fragment.
        Intent intent = new Intent();
        intent.putExtra("userId", userId);
        intent.putExtra("chatType", 2);
        Bundle bundle = intent.getExtras();
        bundle.putString("LoginUserId", loginUserId);
        bundle.putParcelable("orderInfoVo", orderInfo);
        FzpyChatFragment fragment = new FzpyChatFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fragment)
                .commit();
    }
}

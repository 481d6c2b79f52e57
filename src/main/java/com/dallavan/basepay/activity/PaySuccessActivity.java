/*
 * Confirms a payment and sends the user on according to two flags. isFromAppointPay picks the
 * appointment flow or the order flow, and isCloud picks between opening a routed screen and
 * posting an event bus message. The bottom button and the toolbar's done item both run
 * navigateNext, which then finishes the screen.
 */
package com.dallavan.basepay.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.event.Event;
import com.dallavan.basepay.R;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.model.FamilyVo;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/basepay/PaySuccessActivity")
public class PaySuccessActivity extends BaseActivity {
    @Autowired(name = "isCloud")
    boolean isCloud;
    @Autowired(name = "familyVo")
    FamilyVo familyVo;
    @Autowired(name = "isFromAppointPay")
    boolean isFromAppointPay;
    private TextView button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.basepay_activity_success);
        setupViews();
        bindButtonClick();
    }

    private void setupViews() {
        initToolbar("支付成功");
        // Clearing the navigation icon removes the toolbar's back arrow.
        mToolbar.setNavigationIcon(null);
        button = (TextView) findViewById(R.id.btn);
        button.setText(getButtonText());
        // For an appointment payment outside cloud mode the button is hidden. The done menu item
        // still runs navigateNext and posts "SignSuccessEvent".
        if (isFromAppointPay && !isCloud) {
            button.setVisibility(View.GONE);
        }
    }

    private String getButtonText() {
        String text;
        // isFromAppointPay takes precedence over isCloud. Appointment payments get the
        // appointment-record label, cloud-only payments get the order label, and with neither flag
        // the details label is used.
        if (isFromAppointPay) {
            text = "查看预约记录";
        } else if (isCloud) {
            text = "查看订单";
        } else {
            text = "查看详情";
        }
        return text;
    }

    private void bindButtonClick() {
        RxViewUtils.throttledClicks(button, view -> navigateNext());
    }

    private void navigateNext() {
        // There are four cases. Appointment with cloud opens AppointRecordActivity with isCloud;
        // appointment alone posts "SignSuccessEvent"; cloud alone opens OrderActivity with
        // familyVo; neither posts "ShowPayedFragmentEvent".
        if (isFromAppointPay) {
            if (isCloud) {
                ARouter.getInstance().build("/appoint/AppointRecordActivity").withBoolean("isCloud", isCloud).navigation();
            } else {
                EventBus.getDefault().post(new Event("SignSuccessEvent"));
            }
        } else {
            if (isCloud) {
                ARouter.getInstance().build("/order/OrderActivity").withParcelable("familyVo", familyVo).navigation();
            } else {
                EventBus.getDefault().post(new Event("ShowPayedFragmentEvent"));
            }
        }

        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.common_menu_tv, menu);
        TextView doneBtn = (TextView) menu.findItem(R.id.item_common).getActionView();
        doneBtn.setText("完成");
        // The done item goes through the same navigateNext as the button, so it also finishes the
        // screen.
        RxViewUtils.throttledClicks(doneBtn, view -> navigateNext());
        return super.onCreateOptionsMenu(menu);
    }
}

/*
 * Copies the emergencyNumber string extra from the launching Intent into CheckExpressActivity's
 * field when ARouter calls inject. The target is cast to that activity, so any other object throws
 * ClassCastException, and the field has to stay non-private for this class to assign it.
 */
package com.dallavan.order.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class CheckExpressActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        CheckExpressActivity substitute = (CheckExpressActivity)target;
        // getStringExtra returns null when the Intent has no such extra, so the field can end up
        // null.
        substitute.emergencyNumber = substitute.getIntent().getStringExtra("emergencyNumber");
    }
}

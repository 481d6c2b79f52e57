/*
 * Copies the ARouter routing extras "AROUTER_PATH" and "AROUTER_BUNDLE" from a LoginActivity's
 * launching Intent into its routePath and routeBundle fields.
 */
package com.dallavan.account.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class LoginActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        // The target must be a LoginActivity, or this cast throws ClassCastException.
        LoginActivity substitute = (LoginActivity)target;
        substitute.routeBundle = (android.os.Bundle) substitute.getIntent().getParcelableExtra("AROUTER_BUNDLE");
        substitute.routePath = substitute.getIntent().getStringExtra("AROUTER_PATH");
    }
}

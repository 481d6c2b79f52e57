/*
 * Fills CompleteInfoActivity.path from the "AROUTER_PATH" string extra and bundle from the
 * "AROUTER_BUNDLE" Parcelable extra, cast to Bundle; each is null when its extra is missing.
 * SerializationService is also fetched from ARouter.
 */
package com.dallavan.family.activity;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class CompleteInfoActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CompleteInfoActivity substitute = (CompleteInfoActivity)target;
    substitute.path = substitute.getIntent().getStringExtra("AROUTER_PATH");
    substitute.bundle = (Bundle)substitute.getIntent().getParcelableExtra("AROUTER_BUNDLE");
  }
}

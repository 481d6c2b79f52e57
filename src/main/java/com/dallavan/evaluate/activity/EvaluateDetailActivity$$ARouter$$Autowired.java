/*
 * Sets the target activity's detailJson field from the intent string extra named "detailJson", and
 * gets the router's serialization service first.
 */
package com.dallavan.evaluate.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class EvaluateDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    EvaluateDetailActivity substitute = (EvaluateDetailActivity)target;
    substitute.detailJson = substitute.getIntent().getStringExtra("detailJson");
  }
}

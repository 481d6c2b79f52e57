/*
 * Fills the doctorCode field of a MoreEvaluateActivity from the launch intent's string extra, or
 * null when absent, after storing a SerializationService fetched from ARouter.
 */
package com.dallavan.evaluate.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class MoreEvaluateActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MoreEvaluateActivity substitute = (MoreEvaluateActivity)target;
    substitute.doctorCode = substitute.getIntent().getStringExtra("doctorCode");
  }
}

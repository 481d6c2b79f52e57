/*
 * Fills the pharmacyId field of InstructionsOfTakeActivity from the "pharmacyId" string extra of
 * the intent that started it, when ARouter field injection runs.
 */
package com.dallavan.order.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class InstructionsOfTakeActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    InstructionsOfTakeActivity substitute = (InstructionsOfTakeActivity) target;
    // The field stays null when the intent has no such extra.
    substitute.pharmacyId = substitute.getIntent().getStringExtra("pharmacyId");
  }
}

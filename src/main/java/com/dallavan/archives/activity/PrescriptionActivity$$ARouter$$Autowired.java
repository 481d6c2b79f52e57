/*
 * Fills a PrescriptionActivity's fields from its launch Intent when inject is called with it as
 * target. The "isFromPay" extra lands in fromPay and keeps the field's current value (false unless
 * set) when absent. "emergencyNumber" and "familyVo" become null when missing.
 */
package com.dallavan.archives.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class PrescriptionActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    PrescriptionActivity substitute = (PrescriptionActivity)target;
    substitute.fromPay = substitute.getIntent().getBooleanExtra("isFromPay", substitute.fromPay);
    substitute.emergencyNumber = substitute.getIntent().getStringExtra("emergencyNumber");
    substitute.family = substitute.getIntent().getParcelableExtra("familyVo");
  }
}

/*
 * Copies the launching Intent's "isCloud" and "familyVo" extras into a ConfirmPayActivity's fields
 * when ARouter injects it, assigning the fields directly, which is why they are not private.
 */
package com.dallavan.pay.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.common.model.FamilyVo;

public class ConfirmPayActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ConfirmPayActivity substitute = (ConfirmPayActivity)target;
    // A missing extra keeps isCloud's current value.
    substitute.isCloud = substitute.getIntent().getBooleanExtra("isCloud", substitute.isCloud);
    substitute.family = substitute.getIntent().getParcelableExtra("familyVo");
  }
}

/*
 * When ARouter injects a PaySuccessActivity, copies isCloud, familyVo and isFromAppointPay from
 * its intent. The booleans keep their current field values if absent, and familyVo becomes null.
 * These are the same keys PayFailedActivity sends.
 */
package com.dallavan.basepay.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.common.model.FamilyVo;

// Generated code. Do not modify!
public class PaySuccessActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    PaySuccessActivity substitute = (PaySuccessActivity)target;
    substitute.isCloud = substitute.getIntent().getBooleanExtra("isCloud", substitute.isCloud);
    substitute.familyVo = (FamilyVo)substitute.getIntent().getParcelableExtra("familyVo");
    substitute.isFromAppointPay = substitute.getIntent().getBooleanExtra("isFromAppointPay", substitute.isFromAppointPay);
  }
}

/*
 * When ARouter injects a PayFailedActivity, copies four intent extras into its fields. The two
 * booleans keep the field's current value if their extra is absent, while outTradeNo and familyVo
 * become null.
 */
package com.dallavan.basepay.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.common.model.FamilyVo;

// Generated code. Do not modify!
public class PayFailedActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    PayFailedActivity substitute = (PayFailedActivity)target;
    substitute.isCloud = substitute.getIntent().getBooleanExtra("isCloud", substitute.isCloud);
    substitute.outTradeNo = substitute.getIntent().getStringExtra("outTradeNo");
    // Works only if familyVo was put as a Parcelable, matching withParcelable in the code that
    // navigates here.
    substitute.familyVo = (FamilyVo)substitute.getIntent().getParcelableExtra("familyVo");
    substitute.isFromAppointPay = substitute.getIntent().getBooleanExtra("isFromAppointPay", substitute.isFromAppointPay);
  }
}

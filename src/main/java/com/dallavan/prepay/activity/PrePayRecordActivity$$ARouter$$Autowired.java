/*
 * Sets PrePayRecordActivity.family from the "familyVo" parcelable extra of the activity's
 * launching Intent. The extra key matches the name given in @Autowired.
 */
package com.dallavan.prepay.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class PrePayRecordActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    PrePayRecordActivity substitute = (PrePayRecordActivity)target;
    // A missing extra leaves family null, which later screen code dereferences.
    substitute.family = substitute.getIntent().getParcelableExtra("familyVo");
  }
}

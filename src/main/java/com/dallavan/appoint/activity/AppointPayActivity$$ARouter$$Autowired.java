/*
 * Reads isCloud, the familyVo parcelable and the hisOrderNumber string from the launch Intent into
 * AppointPayActivity's fields. isCloud keeps its prior value when its extra is absent, while the
 * two object fields become null.
 */
package com.dallavan.appoint.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class AppointPayActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    AppointPayActivity substitute = (AppointPayActivity)target;
    substitute.isCloud = substitute.getIntent().getBooleanExtra("isCloud", substitute.isCloud);
    substitute.familyVo = substitute.getIntent().getParcelableExtra("familyVo");
    substitute.hisOrderNumber = substitute.getIntent().getStringExtra("hisOrderNumber");
  }
}

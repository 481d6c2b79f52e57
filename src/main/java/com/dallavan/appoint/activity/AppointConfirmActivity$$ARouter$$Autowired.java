/*
 * Copies the launch Intent's extras into AppointConfirmActivity's fields when inject is called,
 * each field taking the extra stored under its matching key. The boolean and int fields keep their
 * current values when their extras are absent; the string and parcelable fields become null
 * instead.
 */
package com.dallavan.appoint.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class AppointConfirmActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    AppointConfirmActivity substitute = (AppointConfirmActivity)target;
    // getBooleanExtra falls back to the field's existing value, so a missing isCloud leaves the
    // field at false.
    substitute.isCloud = substitute.getIntent().getBooleanExtra("isCloud", substitute.isCloud);
    substitute.diseaseStr = substitute.getIntent().getStringExtra("diseaseStr");
    substitute.describeStr = substitute.getIntent().getStringExtra("describeStr");
    // A missing key yields null here, and initViews reads docVo and numberVo without checks.
    substitute.docVo = substitute.getIntent().getParcelableExtra("docVo");
    substitute.selectDate = substitute.getIntent().getStringExtra("selectDate");
    substitute.timeFlag = substitute.getIntent().getIntExtra("timeFlag", substitute.timeFlag);
    substitute.numberVo = substitute.getIntent().getParcelableExtra("numberVo");
    substitute.familyVo = substitute.getIntent().getParcelableExtra("familyVo");
  }
}

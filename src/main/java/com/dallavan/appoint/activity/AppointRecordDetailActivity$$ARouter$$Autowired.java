/*
 * Copies the "isCloud" boolean and the "appointRecordVo" Parcelable from the launching Intent into
 * an AppointRecordDetailActivity. isCloud keeps its current value when absent; appointRecordVo is
 * assigned whatever getParcelableExtra returns.
 */
package com.dallavan.appoint.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class AppointRecordDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    AppointRecordDetailActivity substitute = (AppointRecordDetailActivity)target;
    substitute.isCloud = substitute.getIntent().getBooleanExtra("isCloud", substitute.isCloud);
    substitute.appointRecordVo = substitute.getIntent().getParcelableExtra("appointRecordVo");
  }
}

/*
 * Fills a CheckReportActivity's source from the "source" int extra, keeping the field's current
 * value when that extra is missing. It fills familyVo from the "familyVo" Parcelable extra, after
 * casting the target.
 */
package com.dallavan.report.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class CheckReportActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CheckReportActivity substitute = (CheckReportActivity)target;
    substitute.source = substitute.getIntent().getIntExtra("source", substitute.source);
    substitute.familyVo = substitute.getIntent().getParcelableExtra("familyVo");
  }
}

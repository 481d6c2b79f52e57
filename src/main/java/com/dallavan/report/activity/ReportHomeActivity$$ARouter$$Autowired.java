/*
 * Fills a ReportHomeActivity's source from the "source" int extra of its launching Intent. When
 * the extra is absent the field keeps its current value, which is 0 for a fresh instance.
 */
package com.dallavan.report.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ReportHomeActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ReportHomeActivity substitute = (ReportHomeActivity)target;
    substitute.source = substitute.getIntent().getIntExtra("source", substitute.source);
  }
}

/*
 * Fills an InspectDetailActivity's inspectVo and familyVo fields from the Parcelable extras of the
 * same names on its launching Intent. A missing extra leaves that field null, and a target of any
 * other type fails the cast.
 */
package com.dallavan.report.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class InspectDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    InspectDetailActivity substitute = (InspectDetailActivity)target;
    substitute.inspectVo = substitute.getIntent().getParcelableExtra("inspectVo");
    substitute.familyVo = substitute.getIntent().getParcelableExtra("familyVo");
  }
}

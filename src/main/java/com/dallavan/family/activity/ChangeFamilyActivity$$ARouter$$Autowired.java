/*
 * Copies the "title" string extra of the launching Intent into ChangeFamilyActivity.title when
 * inject receives that activity; title stays null when the extra is absent. It also fetches
 * SerializationService from ARouter.
 */
package com.dallavan.family.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ChangeFamilyActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ChangeFamilyActivity substitute = (ChangeFamilyActivity)target;
    substitute.title = substitute.getIntent().getStringExtra("title");
  }
}

/*
 * Fills the source and familyVo fields of OrderActivity from the intent extras of the same names
 * when ARouter field injection runs.
 */
package com.dallavan.order.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.common.model.FamilyVo;

public class OrderActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    OrderActivity substitute = (OrderActivity) target;
    // When the "source" extra is absent the field keeps its current value.
    substitute.source = substitute.getIntent().getIntExtra("source", substitute.source);
    // Stays null without the extra, which makes OrderActivity fetch the contact list instead of
    // showing its tabs at once.
    substitute.familyVo = (FamilyVo) substitute.getIntent().getParcelableExtra("familyVo");
  }
}

/*
 * Sets ZyfyActivity's family field from the "familyVo" parcelable extra of the intent that started
 * it, after looking up ARouter's SerializationService.
 */
package com.dallavan.inventory.activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.dallavan.common.model.FamilyVo;

public class ZyfyActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ZyfyActivity substitute = (ZyfyActivity)target;
    // The key matches the @Autowired name on the field. If the intent has no such extra,
    // getParcelableExtra returns null and family is left null.
    substitute.family = substitute.getIntent().getParcelableExtra("familyVo") ;
  }
}

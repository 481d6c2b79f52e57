/*
 * Fills an opened HistoryRecordsActivity's family field from the "familyVo" parcelable extra of
 * its intent, and looks up ARouter's SerializationService into a field of its own.
 */
package com.dallavan.inventory.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class HistoryRecordsActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    HistoryRecordsActivity substitute = (HistoryRecordsActivity)target;
    // The key matches the name in the @Autowired annotation on the family field.
    substitute.family = substitute.getIntent().getParcelableExtra("familyVo");
  }
}

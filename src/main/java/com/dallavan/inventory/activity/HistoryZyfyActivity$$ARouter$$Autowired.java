/*
 * Fills an opened HistoryZyfyActivity's family field from the "familyVo" extra and its
 * recordNumber field from the "inHospitalRecordNumber" string extra, and looks up ARouter's
 * SerializationService into a field.
 */
package com.dallavan.inventory.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class HistoryZyfyActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    HistoryZyfyActivity substitute = (HistoryZyfyActivity)target;
    substitute.family = substitute.getIntent().getParcelableExtra("familyVo");
    // This is the extra that HistoryRecordsActivity puts on each row's navigation.
    substitute.recordNumber = substitute.getIntent().getStringExtra("inHospitalRecordNumber");
  }
}

/*
 * Fills the familyVo and orderVo fields of ScanCodeExecuteActivity from the parcelable intent
 * extras of the same names when ARouter field injection runs.
 */
package com.dallavan.order.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.order.model.OrderVo;

public class ScanCodeExecuteActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ScanCodeExecuteActivity substitute = (ScanCodeExecuteActivity) target;
    // The activity reads both fields while it builds its views in onCreate, so a launch needs both
    // extras.
    substitute.familyVo = (FamilyVo) substitute.getIntent().getParcelableExtra("familyVo");
    substitute.orderVo = (OrderVo) substitute.getIntent().getParcelableExtra("orderVo");
  }
}

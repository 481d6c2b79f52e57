/*
 * Copies four extras from a DiseaseDescribeActivity's launching Intent into its fields: the
 * parcelables "docVo" and "numberVo", the string "selectDate" and the int "timeFlag". timeFlag
 * keeps its current value when absent, while the object fields become null when their extras are
 * missing.
 */
package com.dallavan.appoint.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class DiseaseDescribeActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    DiseaseDescribeActivity substitute = (DiseaseDescribeActivity)target;
    substitute.docVo = substitute.getIntent().getParcelableExtra("docVo");
    substitute.selectDate = substitute.getIntent().getStringExtra("selectDate");
    substitute.timeFlag = substitute.getIntent().getIntExtra("timeFlag", substitute.timeFlag);
    substitute.numberVo = substitute.getIntent().getParcelableExtra("numberVo");
  }
}

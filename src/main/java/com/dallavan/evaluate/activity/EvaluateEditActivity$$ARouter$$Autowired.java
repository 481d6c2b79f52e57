/*
 * Copies the launch intent's extras into the matching fields of the EvaluateEditActivity passed to
 * inject, casting the target without a check. Before that, it looks up a SerializationService
 * through ARouter and stores it in its own field.
 */
package com.dallavan.evaluate.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class EvaluateEditActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    EvaluateEditActivity substitute = (EvaluateEditActivity)target;
    substitute.hisOrderNo = substitute.getIntent().getStringExtra("hisOrderNo");
    substitute.doctorCode = substitute.getIntent().getStringExtra("doctorCode");
    substitute.doctorName = substitute.getIntent().getStringExtra("doctorName");
    substitute.templateJson = substitute.getIntent().getStringExtra("templateJson");
    // If the evaluateTemplateId extra is missing, the field keeps its current value. Missing
    // string extras set their fields to null.
    substitute.evaluateTemplateId = substitute.getIntent().getIntExtra("evaluateTemplateId", substitute.evaluateTemplateId);
  }
}

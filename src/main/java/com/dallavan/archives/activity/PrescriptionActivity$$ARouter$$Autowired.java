package com.dallavan.archives.activity;

import com.alibaba.android.arouter.c.a_2;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.g;

public class PrescriptionActivity$$ARouter$$Autowired implements g {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = a_2.a().a(SerializationService.class);
    PrescriptionActivity substitute = (PrescriptionActivity)target;
    substitute.fromPay = substitute.getIntent().getBooleanExtra("isFromPay", substitute.fromPay);
    substitute.emergencyNumber = substitute.getIntent().getStringExtra("emergencyNumber");
    substitute.family = substitute.getIntent().getParcelableExtra("familyVo");
  }
}

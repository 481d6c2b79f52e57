package com.dallavan.order.activity;

import com.alibaba.android.arouter.c.a_2;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class CheckExpressActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = a_2.a().a(SerializationService.class);
        CheckExpressActivity substitute = (CheckExpressActivity)target;
        substitute.emergencyNumber = substitute.getIntent().getStringExtra("emergencyNumber");
    }
}

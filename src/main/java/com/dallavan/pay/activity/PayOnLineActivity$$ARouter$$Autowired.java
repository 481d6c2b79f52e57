/*
 * Copies the launch extras into a PayOnLineActivity's routed fields. isCloud and sendType keep the
 * field's current value when their extra is missing. familyVo, addressVo, boilSign and
 * identificationNumber become null when absent. PayOnLineActivity needs addressVo only for cloud
 * payment with sendType 2. It always needs identificationNumber, which is a comma-separated list
 * it later splits.
 */
package com.dallavan.pay.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.address.model.AddressVo;
import com.dallavan.common.model.FamilyVo;

public class PayOnLineActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    PayOnLineActivity substitute = (PayOnLineActivity)target;
    substitute.isCloud = substitute.getIntent().getBooleanExtra("isCloud", substitute.isCloud);
    substitute.familyVo = (FamilyVo)substitute.getIntent().getParcelableExtra("familyVo");
    substitute.boilSign = substitute.getIntent().getStringExtra("boilSign");
    substitute.sendType = substitute.getIntent().getIntExtra("sendType", substitute.sendType);
    substitute.addressVo = (AddressVo)substitute.getIntent().getParcelableExtra("addressVo");
    substitute.identificationNumber = substitute.getIntent().getStringExtra("identificationNumber");
  }
}

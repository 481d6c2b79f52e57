/*
 * Copies the launching Intent's extras into the AddressEditActivity passed in as an Object. The
 * boolean "isModify" goes into modify, keeping the field's current value when the extra is absent.
 * The Parcelable "addressVo" goes into addressVo.
 */
package com.dallavan.address.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.address.model.AddressVo;

public class AddressEditActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    AddressEditActivity substitute = (AddressEditActivity)target;
    substitute.modify = substitute.getIntent().getBooleanExtra("isModify", substitute.modify);
    // A missing "addressVo" extra yields null, which the edit screen handles by starting with an
    // empty form.
    substitute.addressVo = (AddressVo) substitute.getIntent().getParcelableExtra("addressVo");
  }
}

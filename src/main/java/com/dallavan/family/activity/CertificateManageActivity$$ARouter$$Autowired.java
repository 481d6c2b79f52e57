/*
 * Fills a CertificateManageActivity's family field from the "familyVo" parcelable extra of its
 * launching intent; the activity reads that member's name, ID and cards as soon as it builds its
 * views.
 */
package com.dallavan.family.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class CertificateManageActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CertificateManageActivity substitute = (CertificateManageActivity)target;
    substitute.family = substitute.getIntent().getParcelableExtra("familyVo");
  }
}

/*
 * Copies the launching intent's extras into a CertificateActivity: the parcelable "familyVo" goes
 * into family, and "AROUTER_PATH" and "AROUTER_BUNDLE" go into targetPath and targetBundle, which
 * the activity reads after certification to route onward.
 */
package com.dallavan.family.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class CertificateActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The target must be a CertificateActivity, because this cast throws for any other object.
    CertificateActivity substitute = (CertificateActivity)target;
    substitute.family = substitute.getIntent().getParcelableExtra("familyVo");
    substitute.targetPath = substitute.getIntent().getStringExtra("AROUTER_PATH");
    substitute.targetBundle = substitute.getIntent().getParcelableExtra("AROUTER_BUNDLE");
  }
}

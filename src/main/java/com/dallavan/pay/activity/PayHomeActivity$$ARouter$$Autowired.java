/*
 * Copies the launch extras into a PayHomeActivity's routed fields. isCloud and source fall back to
 * the value the field already holds when the extra is absent. baseCardVo becomes null when no
 * "baseCardVo" parcelable is present, which PayHomeActivity reads as "use the logged-in user".
 */
package com.dallavan.pay.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.common.model.BaseCardVo;

public class PayHomeActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    PayHomeActivity substitute = (PayHomeActivity)target;
    substitute.isCloud = substitute.getIntent().getBooleanExtra("isCloud", substitute.isCloud);
    substitute.baseCardVo = (BaseCardVo)substitute.getIntent().getParcelableExtra("baseCardVo");
    substitute.source = substitute.getIntent().getIntExtra("source", substitute.source);
  }
}

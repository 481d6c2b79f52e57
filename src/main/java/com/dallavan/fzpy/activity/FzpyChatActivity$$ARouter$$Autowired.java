/*
 * Copies the intent extras "userId", "LoginUserId" and "orderInfoVo" into the matching
 * FzpyChatActivity fields when ARouter injection runs. The keys must equal the @Autowired names,
 * and an absent extra leaves its field null.
 */
package com.dallavan.fzpy.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.chat.model.OrderInfoVo;

public class FzpyChatActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    FzpyChatActivity substitute = (FzpyChatActivity)target;
    substitute.userId = substitute.getIntent().getStringExtra("userId");
    substitute.loginUserId = substitute.getIntent().getStringExtra("LoginUserId");
    substitute.orderInfo = (OrderInfoVo)substitute.getIntent().getParcelableExtra("orderInfoVo");
  }
}

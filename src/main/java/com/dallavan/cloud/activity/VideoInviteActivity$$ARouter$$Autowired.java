/*
 * ARouter injector for VideoInviteActivity: inject(target) casts the target and copies its
 * intent's "meetingVoJsonStr" string extra into the activity's package-visible field of the same
 * name.
 */
package com.dallavan.cloud.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class VideoInviteActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    VideoInviteActivity substitute = (VideoInviteActivity)target;
    substitute.meetingVoJsonStr = substitute.getIntent().getStringExtra("meetingVoJsonStr");
  }
}

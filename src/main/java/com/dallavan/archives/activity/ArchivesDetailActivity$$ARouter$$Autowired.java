/*
 * Fills an ArchivesDetailActivity's fields from its launch Intent when inject is called with it as
 * target. The "source" extra keeps the field's current value (0 unless set) when absent, while
 * "familyVo" and "archivesVo" become null when missing.
 */
package com.dallavan.archives.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ArchivesDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ArchivesDetailActivity substitute = (ArchivesDetailActivity)target;
    substitute.source = substitute.getIntent().getIntExtra("source", substitute.source);
    substitute.family = substitute.getIntent().getParcelableExtra("familyVo");
    substitute.archives = substitute.getIntent().getParcelableExtra("archivesVo");
  }
}

package com.dallavan.archives.activity;

import com.alibaba.android.arouter.c.a_2;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.g;

public class ArchivesDetailActivity$$ARouter$$Autowired implements g {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = a_2.a().a(SerializationService.class);
    ArchivesDetailActivity substitute = (ArchivesDetailActivity)target;
    substitute.source = substitute.getIntent().getIntExtra("source", substitute.source);
    substitute.family = substitute.getIntent().getParcelableExtra("familyVo");
    substitute.archives = substitute.getIntent().getParcelableExtra("archivesVo");
  }
}

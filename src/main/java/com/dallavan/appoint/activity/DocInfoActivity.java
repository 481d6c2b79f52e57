/*
 * Shows a titled page of plain text: the title and content fields are marked for ARouter
 * autowiring under the same keys that DocHomeActivity's openDocInfo sends, and onCreate puts title
 * in the toolbar and content into content_tv.
 */
package com.dallavan.appoint.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.appoint.R;
import com.dallavan.common.activity.base.BaseActivity;

@Route(path = "/appoint/DocInfoActivity")
public class DocInfoActivity extends BaseActivity {

    @Autowired
    String title, content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_activity_doc_info);

        initToolbar(title);
        ((TextView)findViewById(R.id.content_tv)).setText(content);
    }

}

package com.dallavan.mzfy;

import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.appoint.AppointTestSupport;
import com.dallavan.mzfy.activity.MzfyDetailActivity;
import com.dallavan.mzfy.activity.MzfyHomeActivity;
import com.dallavan.testing.TestApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.dallavan.account.AccountTestSupport.tap;
import static com.dallavan.account.AccountTestSupport.text;
import static com.dallavan.hlwyy.pub.ShellTestSupport.startRoute;
import static org.junit.Assert.assertEquals;

/** Outpatient expenses (/mzfy/MzfyHomeActivity) of the logged-in patient and one expense's detail. */
@RunWith(RobolectricTestRunner.class)
public class MzfyTest extends AppointTestSupport {

    @Test
    public void thePatientsExpensesAndTheDetailOfOne() throws Exception {
        MzfyHomeActivity home = startRoute("/mzfy/MzfyHomeActivity", MzfyHomeActivity.class);
        TestApi.await(() -> "张伟".equals(text(home, R.id.name_tv)));
        TextView refunded = (TextView) item(home, R.id.date_tv, "2024-03-15").findViewById(R.id.status_tv);
        assertEquals("已退费", refunded.getText().toString());
        tap(clock, item(home, R.id.date_tv, "2024-04-22"));

        MzfyDetailActivity detail = next(MzfyDetailActivity.class);
        item(detail, R.id.dept_tv, "消化内科");
        assertEquals("陈磊", text(detail, R.id.doc_tv));
        assertEquals("医保", text(detail, R.id.nature_rtv));
        assertEquals("FP202404220101", text(detail, R.id.invoice_num_tv));
        assertEquals("¥ 45.00", text(detail, R.id.total_cost_tv));
        ViewGroup settlement = detail.findViewById(R.id.flow_layout);
        assertEquals(2, settlement.getChildCount());
        assertEquals("31.50", ((TextView) settlement.getChildAt(0).findViewById(R.id.value_tv)).getText().toString());
        assertEquals("2盒", ((TextView) item(detail, R.id.name_tv, "奥美拉唑肠溶胶囊").findViewById(R.id.count_tv)).getText().toString());
    }
}

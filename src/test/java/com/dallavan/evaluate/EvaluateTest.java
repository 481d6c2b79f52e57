/*
 * Drives the evaluation screens end to end against the test server's store. A visit is opened from
 * the cloud records, and its evaluation is submitted only after each refusal (scores, then text,
 * then labels) has been met. The result is then read back both from the store and from the detail
 * screens. visit and evaluations read the store directly, so assertions check what the server kept
 * rather than what a screen shows. rate only reaches score rows that are already laid out, so
 * callers first wait for a score row to appear.
 */
package com.dallavan.evaluate;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.appoint.activity.AppointRecordActivity;
import com.dallavan.appoint.activity.AppointRecordDetailActivity;
import com.dallavan.evaluate.activity.EvaluateDetailActivity;
import com.dallavan.evaluate.activity.EvaluateEditActivity;
import com.dallavan.evaluate.activity.MoreEvaluateActivity;
import com.dallavan.appoint.AppointTestSupport;
import com.dallavan.testing.TestApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.dallavan.account.AccountTestSupport.tap;
import static com.dallavan.account.AccountTestSupport.text;
import static com.dallavan.account.AccountTestSupport.type;
import static com.dallavan.appoint.AppointTestSupport.item;
import static com.dallavan.appoint.AppointTestSupport.next;
import static com.dallavan.appoint.AppointTestSupport.open;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Evaluations: write one of a visit from its record, see it, a doctor's list. */
@RunWith(RobolectricTestRunner.class)
public class EvaluateTest extends AppointTestSupport {

    /**
     * The second appointment of the logged-in account, the one the first test evaluates; it is
     * read live from the store, so isEvaluable reflects the submit.
     */
    private JSONObject visit() {
        return server.store().account("13800138000").getJSONArray("appointments").getJSONObject(1);
    }

    /**
     * Every evaluation the store holds, in stored order; the tests expect a new one at index 3,
     * after the three already there.
     */
    private List<JSONObject> evaluations() {
        return server.store().data().getJSONArray("evaluations").toJavaList(JSONObject.class);
    }

    /** Fills every score row's stars up to stars. */
    private void rate(EvaluateEditActivity edit, int stars) {
        // Only rows the RecyclerView has laid out are its children, so a row off screen is not
        // rated; stars must lie between 1 and the number of stars in a bar, or getChildAt returns
        // null.
        RecyclerView scores = edit.findViewById(R.id.score_rv);
        for (int i = 0; i < scores.getChildCount(); i++) {
            ((ViewGroup) scores.getChildAt(i).findViewById(R.id.star_bar)).getChildAt(stars - 1).performClick();
        }
    }

    @Test
    public void evaluateAVisitFromItsRecordAndSeeTheEvaluation() throws Exception {
        AppointRecordActivity records = open(ARouter.getInstance().build("/appoint/AppointRecordActivity")
                .withBoolean("isCloud", true), AppointRecordActivity.class);
        ((ViewPager) records.findViewById(R.id.viewpager)).setCurrentItem(1);
        // The pager has already been moved to its second page (index 1) before the row with the
        // doctor's name is looked for.
        tap(clock, item(records, R.id.doc_tv, "王建国"));
        AppointRecordDetailActivity detail = next(AppointRecordDetailActivity.class);
        // The evaluate button only shows once the record detail has loaded, so a tap before then
        // would hit a hidden view.
        TestApi.await(() -> detail.findViewById(R.id.evaluate_rtv).getVisibility() == View.VISIBLE);
        tap(clock, detail, R.id.evaluate_rtv);

        EvaluateEditActivity edit = next(EvaluateEditActivity.class);
        // Each submit tap meets the next refusal in turn: first scores, then text, then at least
        // one label.
        tap(clock, edit, R.id.submit_tv);
        awaitToast("请对服务态度打分");
        // Waits for the 平台服务 score row, so that rate finds the rows attached.
        item(edit, R.id.title_tv, "平台服务");
        rate(edit, 4);
        tap(clock, edit, R.id.submit_tv);
        awaitToast("请填写评价");
        type(edit, R.id.evaluate_edt, "医生很耐心，讲得很清楚。");
        // The counter reads 12 because the typed sentence has twelve characters, punctuation
        // included, out of the 500 allowed.
        assertEquals("12/500", text(edit, R.id.number_tv));
        tap(clock, edit, R.id.submit_tv);
        awaitToast("至少选择一个标签");
        item(edit, R.id.tag_tv, "耐心细致").findViewById(R.id.tag_tv).performClick();
        tap(clock, edit, R.id.submit_tv);
        awaitToast("评价成功");
        JSONObject added = evaluations().get(3);
        assertEquals("[11]", added.getString("labelIds"));
        // Four stars on the third score row are kept as a score of 8.
        assertEquals(8, added.getJSONArray("scoreList").getJSONObject(2).getIntValue("score"));
        // Once the evaluation is stored, the visit is no longer evaluable.
        assertEquals(0, visit().getIntValue("isEvaluable"));

        // Back on the record detail, the stars replace the evaluate button once the detail
        // reloads.
        TestApi.await(() -> detail.findViewById(R.id.star_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.evaluate_rtv).getVisibility());
        tap(clock, detail, R.id.star_bar);
        EvaluateDetailActivity seen = next(EvaluateDetailActivity.class);
        assertEquals("医生很耐心，讲得很清楚。", text(seen, R.id.evaluate_content_tv));
        ViewGroup chips = seen.findViewById(R.id.flow_layout);
        assertEquals("耐心细致", ((TextView) chips.getChildAt(0)).getText().toString());
    }

    @Test
    public void aTemplateWithoutScoresTextOrLabelsSubmitsAtOnce() throws Exception {
        JSONObject template = server.store().data().getJSONArray("evaluationTemplates").getJSONObject(0);
        // With all three services off, the form requires nothing, so the very first submit
        // succeeds.
        template.put("isScoreService", 0);
        template.put("isContentService", 0);
        template.put("isLabelService", 0);
        EvaluateEditActivity edit = open(ARouter.getInstance().build("/evaluate/EvaluateEditActivity")
                .withString("templateJson", template.toJSONString()).withInt("evaluateTemplateId", 2)
                .withString("hisOrderNo", "HIS202405100005").withString("doctorCode", "D1001")
                .withString("doctorName", "王建国"), EvaluateEditActivity.class);
        // With text off, the text field is not in the layout at all.
        assertTrue(edit.findViewById(R.id.evaluate_edt) == null);
        tap(clock, edit, R.id.submit_tv);
        awaitToast("评价成功");
        // Empty content and empty arrays are still stored for the parts that are not used.
        assertEquals("", evaluations().get(3).getString("content"));
        assertEquals("[]", evaluations().get(3).getString("labelIds"));
        assertEquals("[]", evaluations().get(3).getString("scoreList"));
    }

    @Test
    public void aDoctorsEvaluationsLoadUntilAllAreShown() throws Exception {
        MoreEvaluateActivity more = open(ARouter.getInstance().build("/evaluate/MoreEvaluateActivity")
                .withString("doctorCode", "D1001"), MoreEvaluateActivity.class);
        // Both reviewers' rows must show before the list reports that everything is loaded.
        item(more, R.id.name_tv, "吴**");
        item(more, R.id.name_tv, "李**");
        awaitToast("已加载全部");
    }
}

/*
 * Checks the family list reached from the Me tab for a seeded account. Each row shows the member's
 * relation, certification link and cards, and every link on a row starts the right screen with the
 * right extras. Rows are found by shown name through row and read with cell. The second test grows
 * the account to six members with addCopies and checks the list at its limit.
 */
package com.dallavan.family.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.common.model.FamilyVo;
import com.dallavan.family.R;
import com.dallavan.hlwyy.pub.ShellTestSupport;
import com.dallavan.hlwyy.pub.activity.MainTabActivity;
import com.dallavan.server.HospitalApiServer;
import com.dallavan.testing.TestApi;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.dallavan.account.AccountTestSupport.rxClock;
import static com.dallavan.account.AccountTestSupport.tap;
import static com.dallavan.account.AccountTestSupport.text;
import static com.dallavan.family.FamilyTestSupport.addCopies;
import static com.dallavan.family.FamilyTestSupport.row;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitStartedActivity;
import static com.dallavan.hlwyy.pub.ShellTestSupport.launch;
import static com.dallavan.hlwyy.pub.ShellTestSupport.startRoute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The family list (/family/MyFamilyListActivity), from the Me tab: members, their cards and certification, the way on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MyFamilyListActivityTest {

    private HospitalApiServer server;
    private TestScheduler clock;

    @Before
    public void setUp() throws Exception {
        server = TestApi.restart();
        clock = rxClock();
    }

    @After
    public void tearDown() {
        ShellTestSupport.closeScreens();
        RxJavaPlugins.reset();
    }

    /**
     * Every row has views with the same ids, so the lookup runs inside the given row to keep
     * members apart.
     */
    private static String cell(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void membersWithCardsAndCertificationLeadOn() throws Exception {
        TestApi.login("13800138000", "123456");
        MainTabActivity main = startRoute("/app/MainTabActivity", MainTabActivity.class);
        ((ViewGroup) main.findViewById(com.dallavan.hlwyy.pub.R.id.tabLayout)).getChildAt(2).performClick();
        // The third tab, opened on the line above, holds the family entry.
        tap(clock, main, com.dallavan.hlwyy.pub.R.id.my_family_layout);
        MyFamilyListActivity list = launch(awaitStartedActivity(), MyFamilyListActivity.class);

        View self = row(list, R.id.name_tv, "张伟");
        assertEquals("本人", cell(self, R.id.relation_tv));
        // The certified self row offers 认证管理 and shows the tag icon; the uncertified parent row
        // below offers 去认证 and hides it.
        assertEquals("认证管理", cell(self, R.id.certificate_tv));
        assertEquals(View.VISIBLE, self.findViewById(R.id.tag_iv).getVisibility());
        ViewGroup cards = self.findViewById(R.id.flow_layout);
        // Each card is one child of the row's flow layout, labelled with card type and number.
        assertEquals(2, cards.getChildCount());
        assertEquals("一卡通 2100012345", ((TextView) cards.getChildAt(0)).getText().toString());
        View mother = row(list, R.id.name_tv, "李秀英");
        assertEquals("父母", cell(mother, R.id.relation_tv));
        assertEquals("去认证", cell(mother, R.id.certificate_tv));
        // A member without cards gets placeholder text in place of the card list.
        assertEquals("暂无就诊卡信息", cell(mother, R.id.common_tv));
        assertEquals(View.GONE, mother.findViewById(R.id.tag_iv).getVisibility());
        // Three members added and three places left, six in all.
        assertEquals("已经添加3人，还能添加3人", text(list, R.id.tips_tv));

        tap(clock, self.findViewById(R.id.modify_info_tv));
        Intent own = awaitStartedActivity();
        assertEquals(CompleteInfoActivity.class.getName(), own.getComponent().getClassName());
        // One's own row opens CompleteInfoActivity read-only; the default here is true, so the
        // extra must be present and false.
        assertFalse(own.getBooleanExtra("isCanModify", true));
        tap(clock, mother.findViewById(R.id.modify_info_tv));
        Intent other = awaitStartedActivity();
        assertEquals(FamilyInfoActivity.class.getName(), other.getComponent().getClassName());
        // Another member opens FamilyInfoActivity in modify mode; both flags default to false
        // here, so both must be set true.
        assertTrue(other.getBooleanExtra("isModifyFamily", false) && other.getBooleanExtra("isCanModify", false));
        assertEquals("李秀英", ((FamilyVo) other.getParcelableExtra("familyVo")).realname);
        // The certification link depends on the member's state: the uncertified parent goes to
        // CertificateActivity and the certified self to CertificateManageActivity.
        tap(clock, mother.findViewById(R.id.certificate_tv));
        assertEquals(CertificateActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());
        tap(clock, self.findViewById(R.id.certificate_tv));
        assertEquals(CertificateManageActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());
        tap(clock, list, R.id.add_family_layout);
        Intent add = awaitStartedActivity();
        assertEquals(AddFamilyActivity.class.getName(), add.getComponent().getClassName());
        // Adding passes isAddFamily, whose default false here means it must be set.
        assertTrue(add.getBooleanExtra("isAddFamily", false));
    }

    @Test
    public void sixMembersHideTheAddBar() throws Exception {
        TestApi.login("13800138000", "123456");
        // Three copies on top of the three seeded members make six.
        addCopies(server, "13800138000", 3);
        MyFamilyListActivity list = startRoute("/family/MyFamilyListActivity", MyFamilyListActivity.class);
        // Waiting for a copy's row makes sure the list has loaded the larger family before the tip
        // is read.
        row(list, R.id.name_tv, "成员13");
        assertEquals("已经添加6人，还能添加0人", text(list, R.id.tips_tv));
        // With no places left, the add bar is gone.
        assertEquals(View.GONE, list.findViewById(R.id.bottom_layout).getVisibility());
    }
}

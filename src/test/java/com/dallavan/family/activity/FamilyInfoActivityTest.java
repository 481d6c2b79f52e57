/*
 * Opens a member's detail screen from the family list and checks that editing and deleting reach
 * both the fake server's stored family and the list behind the screen. setUp logs in a seeded
 * account and keeps the list activity running. open taps a row's modify link and launches the
 * intent that tap started, so both tests enter the same way. The time zone is pinned because the
 * stored birthdate is in epoch milliseconds.
 */
package com.dallavan.family.activity;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.family.R;
import com.dallavan.hlwyy.pub.ShellTestSupport;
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

import java.util.TimeZone;

import static com.dallavan.account.AccountTestSupport.rxClock;
import static com.dallavan.account.AccountTestSupport.tap;
import static com.dallavan.account.AccountTestSupport.text;
import static com.dallavan.account.AccountTestSupport.type;
import static com.dallavan.family.FamilyTestSupport.member;
import static com.dallavan.family.FamilyTestSupport.row;
import static com.dallavan.family.FamilyTestSupport.saveItem;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitDialog;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitStartedActivity;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitToast;
import static com.dallavan.hlwyy.pub.ShellTestSupport.launch;
import static com.dallavan.hlwyy.pub.ShellTestSupport.startRoute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A member's details (/family/FamilyInfoActivity) from the family list: modify, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class FamilyInfoActivityTest {

    private HospitalApiServer server;
    private TestScheduler clock;
    private TimeZone zone;
    /**
     * The list stays alive under the detail screen, so the tests can see it reload after a save or
     * a delete.
     */
    private MyFamilyListActivity list;

    @Before
    public void setUp() throws Exception {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));   // the phone's zone is the hospital's
        server = TestApi.restart();
        clock = rxClock();
        TestApi.login("13800138000", "123456");
        list = startRoute("/family/MyFamilyListActivity", MyFamilyListActivity.class);
    }

    @After
    public void tearDown() {
        ShellTestSupport.closeScreens();
        RxJavaPlugins.reset();
        TimeZone.setDefault(zone);
    }

    /**
     * Finds the list row by its shown name, taps that row's own modify link, and launches the
     * intent it started as FamilyInfoActivity.
     */
    private FamilyInfoActivity open(String name) throws InterruptedException {
        tap(clock, row(list, R.id.name_tv, name).findViewById(R.id.modify_info_tv));
        return launch(awaitStartedActivity(), FamilyInfoActivity.class);
    }

    @Test
    public void modifyAMember() throws Exception {
        FamilyInfoActivity info = open("李秀英");
        // Relation, certificate type, sex and birthday come prefilled from the stored member.
        assertEquals("父母", text(info, R.id.relation_tv));
        assertEquals("身份证", text(info, R.id.certificate_type_tv));
        assertEquals("女", text(info, R.id.sex_tv));
        assertEquals("1960-03-03", text(info, R.id.birthday_tv));
        type(info, R.id.name_edt, "李秀兰");
        type(info, R.id.mobile_edt, "13700137001");
        // Saves through the screen's save item.
        tap(clock, saveItem(info));
        awaitToast("修改成功");
        assertTrue(info.isFinishing());

        // The member is looked up by the new name, which shows the rename reached the store.
        JSONObject kept = member(server, "13800138000", "李秀兰");
        assertEquals("13700137001", kept.getString("mobile"));
        // Relation keeps its stored code 1, shown above as 父母; only name and mobile were edited.
        assertEquals("1", kept.getString("relation"));
        // 1960-03-03 00:00 in Shanghai, the birthday shown before editing, so the edit left it as
        // it was.
        assertEquals(-310291200000L, kept.getLongValue("birthdate"));
        // Finding a row under the new name shows that the list reloaded.
        row(list, R.id.name_tv, "李秀兰");
    }

    @Test
    public void deleteAMember() throws Exception {
        FamilyInfoActivity info = open("李秀英");
        tap(clock, info, R.id.delete_family_tv);
        // Deleting asks for confirmation first.
        ShellTestSupport.tap(awaitDialog("确定"), true);
        awaitToast("删除成功");
        assertTrue(info.isFinishing());
        // member gives null once no stored member of the account has that name.
        assertNull(member(server, "13800138000", "李秀英"));
        // The list reloads after the delete: this account showed three added and three free, and
        // now shows one fewer added and one more free.
        TestApi.await(() -> "已经添加2人，还能添加4人".equals(text(list, R.id.tips_tv)));
    }
}

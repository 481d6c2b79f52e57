/*
 * Helpers that the family screen tests share; they read and write the test server's store and act
 * on the views the screens build. member finds the stored JSON for a name, and the other store
 * helpers build on it. addMember copies the uncertified 李秀英, and addCopies repeats that, so both
 * assume 李秀英 exists on the account. row, pick and saveItem each wait through TestApi.await until
 * their view exists, so they can be called right after a tap.
 */
package com.dallavan.family;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.server.HospitalApiServer;
import com.dallavan.testing.TestApi;

import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

/** What the family tests share: members as the server keeps them, list rows, the pickers and the save item. */
public final class FamilyTestSupport {

    /**
     * No instances are made; there are only static helpers.
     */
    private FamilyTestSupport() {
    }

    /** The member of this account with this name, as the server keeps it (null if there is none). */
    public static JSONObject member(HospitalApiServer server, String mobile, String name) {
        // Walking the list under the store's monitor keeps it from overlapping any other code that
        // synchronizes on the store.
        synchronized (server.store()) {
            for (Object member : server.store().account(mobile).getJSONArray("family")) {
                if (name.equals(((JSONObject) member).getString("realname"))) {
                    // Returns the store's own object, not a copy, so later server changes show up
                    // in it and edits made by a test reach the server.
                    return (JSONObject) member;
                }
            }
        }
        // A caller that dereferences the result fails with a NullPointerException when no member
        // matches.
        return null;
    }

    /** Adds a copy of the account's uncertified 李秀英 under another id, name and ID number; answers it as handed on. */
    public static FamilyVo addMember(HospitalApiServer server, String mobile, int id, String name, String idcard) {
        synchronized (server.store()) {
            // The JSON round trip makes a deep copy, so edits to the new member never touch 李秀英;
            // taking the store lock again inside member is allowed because Java monitors are
            // reentrant.
            JSONObject copy = JSON.parseObject(member(server, mobile, "李秀英").toJSONString());
            copy.put("id", id);
            copy.put("realname", name);
            copy.put("idcard", idcard);
            server.store().account(mobile).getJSONArray("family").add(copy);
            // The returned FamilyVo is a separate conversion, so changing it does not change the
            // store.
            return copy.toJavaObject(FamilyVo.class);
        }
    }

    /** Adds count members (ids from 11, names 成员11...) to the account, as if added before. */
    public static void addCopies(HospitalApiServer server, String mobile, int count) {
        // A count of 3 adds ids 11, 12 and 13, named 成员11 to 成员13, with ID numbers X11 to X13; a
        // count of 0 adds none.
        for (int id = 11; id < 11 + count; id++) {
            addMember(server, mobile, id, "成员" + id, "X" + id);
        }
    }

    /** The member as the screens hand it on. */
    public static FamilyVo familyVo(HospitalApiServer server, String mobile, String name) {
        return member(server, mobile, name).toJavaObject(FamilyVo.class);
    }

    /** The row of the screen's list whose text view reads text, once the list shows it. */
    public static View row(Activity screen, int textId, String text) throws InterruptedException {
        AtomicReference<View> found = new AtomicReference<>();
        TestApi.await(() -> {
            RecyclerView list = screen.findViewById(com.dallavan.family.R.id.recyclerview);
            // A list that is not yet found or not attached counts as not ready, and the poll
            // simply runs again.
            for (int i = 0; list != null && list.isAttachedToWindow() && i < list.getChildCount(); i++) {
                TextView tv = list.getChildAt(i).findViewById(textId);
                // contentEquals compares the shown CharSequence character by character, so styled
                // text with the same characters still matches.
                if (tv != null && text.contentEquals(tv.getText())) {
                    // If several rows match, the last one checked is kept.
                    found.set(list.getChildAt(i));
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    /** Picks the option at index in the picker that shows, and confirms. */
    public static void pick(int index) throws InterruptedException {
        // Waits for the newest dialog to be showing and to hold the wheel container; an older
        // dialog can still be the latest just after the tap.
        TestApi.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(com.dallavan.baselib.R.id.base_picker_wheels) != null);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Only the first wheel is set, so this helper serves one-column pickers.
        NumberPicker wheel = (NumberPicker) ((android.view.ViewGroup) picker.findViewById(
                com.dallavan.baselib.R.id.base_picker_wheels)).getChildAt(0);
        // index is the wheel's value and must lie within the wheel's range.
        wheel.setValue(index);
        picker.findViewById(com.dallavan.baselib.R.id.base_picker_confirm_tv).performClick();
    }

    /** The toolbar's save item (a text action view), once the menu is made. */
    public static TextView saveItem(Activity screen) throws InterruptedException {
        Toolbar toolbar = screen.findViewById(com.dallavan.family.R.id.toolbar);
        // The menu is made after the screen starts, so the item is awaited before its action view
        // is read.
        TestApi.await(() -> toolbar.getMenu().findItem(com.dallavan.family.R.id.item_common) != null);
        return (TextView) toolbar.getMenu().findItem(com.dallavan.family.R.id.item_common).getActionView();
    }
}

/*
 * Static helpers that read family members from the test server's store and find views that are on
 * screen, waiting until they appear. shown polls find until a shown view with the id and text
 * exists. row climbs from that view to the direct child of the nearest RecyclerView. pickFamily
 * posts the same event the family screen posts.
 */
package com.dallavan.order;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.event.Event;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.server.HospitalApiServer;
import com.dallavan.testing.TestApi;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.atomic.AtomicReference;

/** What the order, report and archive tests share: the family pick, and finding what a screen shows. */
public final class RecordsTestSupport {

    private RecordsTestSupport() {
    }

    /** Member index of the account's family as the server holds it. */
    public static FamilyVo family(HospitalApiServer server, String mobile, int index) {
        // Round-trips the stored JSON through text to build a FamilyVo. An index past the end of
        // the family array throws.
        return JSON.parseObject(server.store().account(mobile).getJSONArray("family").getJSONObject(index).toJSONString(),
                FamilyVo.class);
    }

    /** The family screen's pick, as it reaches the screens that listen for it. */
    public static void pickFamily(FamilyVo family) {
        EventBus.getDefault().post(new Event("ChangeFamilyEvent", family));
    }

    /** The shown text view with this id reading text, under root, once there is one. */
    public static TextView shown(View root, int id, String text) throws InterruptedException {
        // AtomicReference only carries the result out of the lambda.
        AtomicReference<TextView> found = new AtomicReference<>();
        TestApi.await(() -> {
            found.set(find(root, id, text));
            return found.get() != null;
        });
        return found.get();
    }

    public static TextView shown(Activity activity, int id, String text) throws InterruptedException {
        return shown(activity.getWindow().getDecorView(), id, text);
    }

    /** The list row holding the shown text view with this id reading text. */
    public static View row(View root, int id, String text) throws InterruptedException {
        View view = shown(root, id, text);
        // Climbs until the parent is a RecyclerView, so the returned view is the row itself. A
        // view outside any RecyclerView climbs past the root and ends in a NullPointerException.
        for (ViewParent parent = view.getParent(); !(parent instanceof RecyclerView); parent = parent.getParent()) {
            view = (View) parent;
        }
        return view;
    }

    public static View row(Activity activity, int id, String text) throws InterruptedException {
        return row(activity.getWindow().getDecorView(), id, text);
    }

    /** Rows of the visible list with this id under root (a page's list, not the ones of other pages). */
    public static int rows(View root, int listId) {
        View list = find(root, listId, null);
        // Returns -1 when no shown list has the id, which sets that case apart from an empty list.
        return list == null ? -1 : ((RecyclerView) list).getAdapter().getItemCount();
    }

    private static <T extends View> T find(View view, int id, String text) {
        // A view that is not shown prunes its whole subtree, so views on other pages or under
        // hidden parents never match.
        if (!view.isShown()) {
            return null;
        }
        // A null text matches on the id alone. Otherwise the view must be a TextView with exactly
        // that text.
        if (view.getId() == id && (text == null || view instanceof TextView && text.equals(((TextView) view).getText().toString()))) {
            @SuppressWarnings("unchecked") T found = (T) view;
            return found;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The search is depth-first in child order, and the first match wins.
                T found = find(((ViewGroup) view).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

/*
 * Supplies a search screen. onCreate inflates common_activity_search and wires the toolbar's back
 * arrow to finish. The options menu then adds a SearchView that opens expanded and is restyled:
 * hint from getSearchHint, text colours and size, no underline, a custom cursor and no side
 * margins. Only a submitted query reaches the subclass's search; the subclass fills recyclerView
 * with results.
 */
package com.dallavan.common.activity.base;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.dallavan.common.R;

import java.lang.reflect.Field;

public abstract class BaseSearchActivity extends BaseActivity {

    protected Toolbar toolbar;

    protected RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_search);
        initViews();
    }

    protected void initViews() {
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recyclerview);

        setSupportActionBar(toolbar);
        // setSupportActionBar on the line above is what makes the action bar non-null here.
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.base_back_black);
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.common_menu_search, menu);

        MenuItem searchItem = menu.findItem(R.id.item_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // search_src_text is the support library's id for the SearchView's text field.
        SearchView.SearchAutoComplete autoComplete = searchView.findViewById(R.id.search_src_text);
        autoComplete.setHintTextColor(ContextCompat.getColor(mContext, R.color.text_hint));
        autoComplete.setHint(getSearchHint());
        autoComplete.setTextSize(16);
        autoComplete.setTextColor(ContextCompat.getColor(mContext, R.color.text_primary));

        searchView.setIconifiedByDefault(true);
        // Expands at once so the text field shows without a tap on the search icon.
        searchView.onActionViewExpanded();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                search(s);
                // Returning false also lets SearchView run its own default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Typing alone never triggers a search; only submit does.
                return false;
            }
        });

        //更改下划线背景
        try {
            // Reads private support-library fields by reflection; if a field name is absent the
            // exception is printed and the default underline or cursor stays.
            Field field = searchView.getClass().getDeclaredField("mSearchPlate");
            field.setAccessible(true);
            View mSearchPlate = (View) field.get(searchView);
            mSearchPlate.setBackground(null);
            // Four getSuperclass steps climb from SearchAutoComplete through
            // AppCompatAutoCompleteTextView, AutoCompleteTextView and EditText to TextView, which
            // declares the cursor field, so this depends on that hierarchy depth.
            Field filed = autoComplete.getClass().getSuperclass().getSuperclass().getSuperclass().getSuperclass().getDeclaredField("mCursorDrawableRes");
            filed.setAccessible(true);
            filed.set(autoComplete, R.drawable.common_edt_cursor);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        //去除外边距
        LinearLayout frame = searchView.findViewById(R.id.search_edit_frame);
        // Zeroes the text frame's horizontal margins so the field lines up with the toolbar
        // content.
        LinearLayout.MarginLayoutParams paramsFrame = (LinearLayout.MarginLayoutParams) frame.getLayoutParams();
        paramsFrame.leftMargin = 0;
        paramsFrame.rightMargin = 0;
        frame.setLayoutParams(paramsFrame);

        return super.onCreateOptionsMenu(menu);
    }

    protected abstract void search(String searchText);

    protected abstract String getSearchHint();
}

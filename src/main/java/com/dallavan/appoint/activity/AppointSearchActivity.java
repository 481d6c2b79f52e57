/*
 * Searches departments and doctors by keyword and lists the matches with the keyword coloured in
 * each name. A tapped doctor opens that doctor's home page; any other result opens the
 * department's doctor list. A search starts when the keyboard's search action fires with non-empty
 * text. It sends the hospital code, the query and an outpatient type (2 for cloud, 1 otherwise),
 * then refills the searchResults list that the adapter was built on. The searching flag decides
 * between loading, empty and error pages and silently clearing the list.
 */
package com.dallavan.appoint.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.appoint.R;
import com.dallavan.appoint.model.SearchVo;
import com.dallavan.baselib.adapter.BaseRecyclerAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.KeyboardUtils;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.log.PriceFormatter;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.model.DeptVo;
import com.dallavan.common.model.DocVo;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/appoint/AppointSearchActivity")
public class AppointSearchActivity extends BaseActivity {
    @Autowired(name = "isCloud")
    boolean isCloud;

    private EditText searchEdt;
    private BaseRecyclerAdapter<SearchVo> adapter;

    private ApiRequest request;
    private String keyword;
    private boolean searching; // Set once a search was started from the keyboard's search action

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_activity_search);
        initViews();
        initListeners();
    }

    private void initViews() {
        searchEdt = findViewById(R.id.search_edt);

        RecyclerView rcvList = findViewById(R.id.recyclerview);
        mLoadViewHelper = new LoadViewHelper(rcvList);
        // The adapter holds the searchResults list itself. search updates the screen by clearing
        // and refilling that list, then calling notifyDataSetChanged. Field initializers run
        // before onCreate, so the list is non-null here.
        adapter = new BaseRecyclerAdapter<SearchVo>(mContext, R.layout.appoint_item_search, searchResults) {
            @Override
            protected void convert(ViewHolder holder, SearchVo searchVo, int position) {
                holder.setText(R.id.type_tv, searchVo.getTypeStr());

                TextView nameTv = (TextView) holder.getView(R.id.name_tv);
                String targetText = searchVo.getStr();
                // indexOf finds only the first occurrence and returns -1 when the keyword is
                // absent, so keyEnd is used only in the contains branch. For example, "Cardiology"
                // with keyword "dio" gives keyStart 3 and keyEnd 6.
                int keyStart = targetText.indexOf(keyword);
                int keyEnd = keyStart + keyword.length();
                if (targetText.contains(keyword)) {
                    nameTv.setText(PriceFormatter.colorize(targetText,
                            keyStart,
                            keyEnd,
                            ContextCompat.getColor(context, R.color.main)
                    ));
                } else {
                    nameTv.setText(targetText);
                }
                RxViewUtils.throttledClicks(holder.getConvertView(), v -> {
                    // Both routes get a DeptVo built from the result's department fields; only a
                    // doctor result also gets a DocVo.
                    DeptVo deptVo = new DeptVo();
                    deptVo.departmentName = searchVo.departmentName;
                    deptVo.departmentCode = searchVo.departmentCode;
                    // For docHomePage
                    if (searchVo.isDoc()) {
                        DocVo docVo = new DocVo();
                        docVo.doctorCode = searchVo.doctorCode;
                        docVo.doctorName = searchVo.doctorName;

                        ARouter.getInstance().build("/appoint/DocHomeActivity")
                                .withBoolean("isCloud", isCloud)
                                .withParcelable("deptVo", deptVo)
                                .withParcelable("docVo", docVo)
                                .navigation();
                    // For docListPage
                    } else {

                        ARouter.getInstance().build("/appoint/DocListActivity")
                                .withBoolean("isCloud", isCloud)
                                .withParcelable("deptVo", deptVo)
                                .navigation();
                    }
                });
            }
        };
        rcvList.setLayoutManager(new LinearLayoutManager(mContext));
        rcvList.setAdapter(adapter);
    }

    private void initListeners() {
        findViewById(R.id.back_iv).setOnClickListener(v -> finish());

        searchEdt.setOnEditorActionListener((v, actionId, ev) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // keyword is stored before searching so that convert highlights the same text the
                // request used.
                keyword = searchEdt.getText().toString();
                // Empty text shows a toast and reopens the keyboard. True is returned either way,
                // so the search action is consumed.
                if (!TextUtils.isEmpty(keyword)) {
                    KeyboardUtils.hideKeyboard(this);
                    searching = true;
                    search(keyword);
                } else {
                    ToastUtils.showLongToast(getString(R.string.common_input_key_words_please));
                    KeyboardUtils.showKeyboard(mContext, searchEdt);
                }
                return true;
            }
            return false;
        });
    }

    private List<SearchVo> searchResults = new ArrayList<>();

    private void search(String queryStr) {
        // Only while searching is set does the list area switch to the loading page; the same flag
        // chooses the empty and error pages below.
        if (searching) {
            mLoadViewHelper.showLoading();
        }
        if (request == null) request = new ApiRequest();
        request.setUrl("auth/appointment/queryDeptAndDoctor")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("query", queryStr)
                .addIntParam("outpatientTpye", isCloud ? 2 : 1)
                .setSuccessListener((flag, responseStr, msg) -> {
                    List<SearchVo> list = JSON.parseArray(responseStr, SearchVo.class);
                    // A non-empty reply replaces the previous results completely.
                    if (list != null && list.size() > 0) {
                        searchResults.clear();
                        searchResults.addAll(list);
                        adapter.notifyDataSetChanged();
                        mLoadViewHelper.showContent();

                    } else if (searching) {
                        mLoadViewHelper.showEmpty();
                    } else {
                        searchResults.clear();
                        adapter.notifyDataSetChanged();
                    }
                })
                .setFailListener((errorNo, msg) -> {
                    if (searching) {
                        ToastUtils.showLongToast(msg);
                        // Retry re-sends queryStr, the text of the failed search, not the current
                        // edit-box text.
                        mLoadViewHelper.showError(v -> search(queryStr));
                    } else {
                        searchResults.clear();
                        adapter.notifyDataSetChanged();
                    }
                })
                .get();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestCanceller.cancel(request);
    }

    @Override
    public void onEventBus(Event event) {
        // Closes on AppointSuccessEvent.
        if ("AppointSuccessEvent".equals(event.name)) {
            finish();
        }
    }
}

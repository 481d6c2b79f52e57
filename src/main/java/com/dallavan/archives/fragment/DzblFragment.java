/*
 * Shows one visit's electronic medical record as a vertical list of six titled text rows, fetched
 * for the visit number passed in the arguments. The fetch is lazy. onActivityCreated builds the
 * list and marks the view ready, and then either it or the loadData hook calls loadRecord,
 * depending on visibility and on whether a request has already finished. loadRecord parses the
 * response as a single record object, and fillRecords flattens that object into the rows that the
 * adapter shares through the records list.
 */
package com.dallavan.archives.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.dallavan.archives.R;
import com.dallavan.archives.model.DzblVo;
import com.dallavan.baselib.adapter.BaseRecyclerAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.UserSession;
import com.dallavan.common.fragment.BaseLazyLoadFragment;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;

import java.util.ArrayList;
import java.util.List;

/**
 * 电子病历---就诊电子病历
 */
public class DzblFragment extends BaseLazyLoadFragment {
    /**
     * Read once in onCreate from the "emergencyNumber" argument and sent unchanged as the query
     * parameter; it stays null when no arguments were set.
     */
    private String emergencyNumber;//用于接口查询病历
    private BaseRecyclerAdapter<DzblVo> adapter;
    /**
     * The adapter is built on this same list instance, so the code clears and refills it in place
     * and then calls notifyDataSetChanged, rather than replacing it.
     */
    private List<DzblVo> records = new ArrayList<>();
    /**
     * Created on first load and reused by every retry, so onDestroy has a single request to
     * cancel.
     */
    private ApiRequest request;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            emergencyNumber = getArguments().getString("emergencyNumber");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.base_fragment_list, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initRecyclerView();
        // isLoaded is set only after initRecyclerView, so loadData cannot reach loadRecord before
        // the adapter and loadViewHelper exist.
        isLoaded = true;
        // isPrepared becomes true in the finish listener after any completed request, success or
        // failure, so a finished load is not repeated by later visibility changes.
        if (userVisible && !isPrepared)
            loadRecord();
    }

    /**
     * 初始化列表
     */
    private void initRecyclerView() {
        adapter = new BaseRecyclerAdapter<DzblVo>(context, R.layout.archives_item_dzbl, records) {
            @Override
            protected void convert(ViewHolder holder, DzblVo item, final int position) {
                holder.setText(R.id.title_tv, item.title);
                holder.setText(R.id.content_tv, item.content);
            }
        };
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        loadViewHelper = new LoadViewHelper(recyclerView);
    }

    @Override
    protected void loadData() {
        // Same guard as in onActivityCreated: the view must be built and no earlier request may
        // have finished.
        if (isLoaded && !isPrepared)
            loadRecord();
    }

    private void loadRecord() {
        loadViewHelper.showLoading();
        if (request == null)
            request = new ApiRequest();
        request
                .setUrl("auth/outpatient/doc/getMedicalRecord")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("emergencyNumber", emergencyNumber)
                .setSuccessListener((code, body, extra) -> {
                    // The body is one JSON object rather than an array; a body that parses to null
                    // shows the empty view instead of six blank rows.
                    DzblVo vo = JSON.parseObject(body, DzblVo.class);
                    if (vo != null) {
                        // Clearing first keeps the list at exactly six rows even if a later
                        // success arrives after an earlier one.
                        records.clear();
                        fillRecords(vo);
                        adapter.notifyDataSetChanged();
                        loadViewHelper.showContent();
                    } else {
                        loadViewHelper.showEmpty();
                    }
                })
                .setFailListener((code, message) -> {
                    ToastUtils.showShortToast(message);
                    // The retry view calls loadRecord again, which reuses the same request object
                    // and shows the loading view anew.
                    loadViewHelper.showError(v -> loadRecord());
                })
                .setFinishListener(() -> isPrepared = true)
                .get();
    }

    /**
     * Each row reuses DzblVo with only title and content set. The fixed order is chief complaint,
     * present illness, past history, physical examination, auxiliary examination and handling
     * opinion, so one response always adds six rows, whatever their content.
     */
    private void fillRecords(DzblVo vo) {
        DzblVo item = new DzblVo();
        item.title = "主诉";
        item.content = vo.mainComplaint;
        records.add(item);
        DzblVo item1 = new DzblVo();
        item1.title = "现病史";
        item1.content = vo.medicalHistory;
        records.add(item1);
        DzblVo item2 = new DzblVo();
        item2.title = "既往史";
        item2.content = vo.pastHistory;
        records.add(item2);
        DzblVo item3 = new DzblVo();
        item3.title = "体格检查";
        item3.content = vo.physicalExamination;
        records.add(item3);

        DzblVo item4 = new DzblVo();
        item4.title = "辅助检查";
        item4.content = vo.supplementaryExamination;
        records.add(item4);

        DzblVo item5 = new DzblVo();
        item5.title = "处理意见";
        item5.content = vo.handlingOpinions;
        records.add(item5);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels an in-flight request so its listeners do not touch views or the adapter after
        // the fragment is gone.
        RequestCanceller.cancel(request);
    }
}

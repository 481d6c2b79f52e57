/*
 * Shows one prescription as a list of drug rows, with a header for date, barcode and, for
 * payment-sourced data, patient details, and a footer for cost, prescriber and reviewer. The data
 * arrives in the arguments in one of two models, and the fromPay flag set in onCreate decides
 * which model every later step reads. initList builds the drug adapter, wraps it to add the header
 * and footer, and attaches it to the RecyclerView. Nothing is fetched here; all content comes from
 * the arguments.
 */
package com.dallavan.archives.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.archives.R;
import com.dallavan.archives.model.DrugDetailVo;
import com.dallavan.archives.model.PayPrescriptionVo;
import com.dallavan.archives.model.PrescriptionVo;
import com.dallavan.baselib.adapter.BaseRecyclerAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.adapter.wrapper.HeaderFooterAdapter;
import com.dallavan.baselib.util.BarcodeUtils;
import com.dallavan.baselib.util.DateUtils;
import com.dallavan.baselib.util.ResourceUtils;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.fragment.BaseFragment;
import com.dallavan.common.log.LogUtils;
import com.dallavan.common.log.PriceFormatter;
import com.dallavan.common.model.FamilyVo;

/**
 * 处方详情
 */
@Route(path = "/archives/PrescriptionFragment")
public class PrescriptionFragment extends BaseFragment {
    /**
     * Read when fromPay is false; it must then be non-null, because initList and both bind methods
     * dereference it.
     */
    private PrescriptionVo prescription;
    /**
     * Read when fromPay is true; it must then be non-null for the same reason.
     */
    private PayPrescriptionVo payPrescription;
    /**
     * Only the patient header uses it, so it is needed only when fromPay is true.
     */
    private FamilyVo family;
    private boolean fromPay;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            prescription = getArguments().getParcelable("prescriptionVo");
            payPrescription = getArguments().getParcelable("payPrescriptionVo");
            // This flag selects between the two models throughout the fragment, so it has to match
            // whichever model was supplied.
            this.fromPay = getArguments().getBoolean("isFromPay");
            this.family = getArguments().getParcelable("familyVo");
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
        initList();
    }

    private void initList() {
        // The drug rows come from drugItems for payment data and from drugDatails otherwise.
        BaseRecyclerAdapter<DrugDetailVo> adapter = new BaseRecyclerAdapter<DrugDetailVo>(context, R.layout.archives_item_prescription,
                fromPay ? payPrescription.drugItems : prescription.drugDatails) {
            @Override
            protected void convert(ViewHolder holder, DrugDetailVo vo, int position) {
                // Each getter receives fromPay, the same flag that picked the row list.
                holder.setText(R.id.name_tv, vo.getNameAndSpecifications(fromPay));
                holder.setText(R.id.use_method_tv, vo.getUseMethod(fromPay));
                holder.setText(R.id.drug_number_tv, vo.getDrugNumber(fromPay));
            }
        };
        // The drug adapter is wrapped so that the header and footer views scroll with the rows,
        // and the wrapper, not the inner adapter, is what gets attached.
        HeaderFooterAdapter wrapper = new HeaderFooterAdapter<>(adapter);
        addHeader(wrapper);
        addFooter(wrapper);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(wrapper);
    }

    private void addFooter(HeaderFooterAdapter wrapper) {
        // Inflating with a null parent drops the root's layout parameters, so full width and a
        // fixed 80dp height are set explicitly on the next line.
        View footer = LayoutInflater.from(context).inflate(R.layout.archives_layout_prescriptions_foot, null);
        footer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ResourceUtils.getDimensionPixels(R.dimen.dp_80)));
        try {
            // Double.parseDouble throws on a null or non-numeric amount. The catch below only logs
            // it, so the cost text keeps whatever the layout set.
            double drugCost = Double.parseDouble(fromPay ? payPrescription.recipeAmount : prescription.totalCost);
            ((TextView) footer.findViewById(R.id.drug_cost_tv)).setText(PriceFormatter.formatPrice(drugCost, 14, 16));
        } catch (Exception e) {
            // Only the cost is inside the try; the doctor and reviewer texts are set whether or
            // not parsing failed.
            LogUtils.error("TAG", e.getMessage());
        }
        ((TextView) footer.findViewById(R.id.prescribed_doc_tv)).setText(fromPay ? payPrescription.doctorName : prescription.doctorName);
        ((TextView) footer.findViewById(R.id.assessor_tv)).setText(fromPay ? payPrescription.auditors : prescription.auditingDoctor);
        // The footer is attached before initList sets the adapter on the RecyclerView.
        wrapper.addFooterView(footer);
    }

    /**
     * 添加日期、条形码，和患者信息(如果是来自缴费详情的话)
     */
    private void addHeader(HeaderFooterAdapter wrapper) {
        // Like the footer, this uses a null parent, so the layout parameters are set by hand on
        // the next line.
        View header = LayoutInflater.from(context).inflate(R.layout.archives_layout_prescriptions_header, null);
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        //日期和条形码
        bindDateAndQrCode(header, fromPay ? payPrescription.recipeDate : prescription.prescriptionDate, fromPay ? payPrescription.recipeNo : prescription.prescriptionNo);
        //患者信息(只有在从缴费详情过来的时候会有)
        bindPatientInfo(header);
        //添加到列表中
        wrapper.addHeaderView(header);
    }

    @SuppressLint("SetTextI18n")
    private void bindDateAndQrCode(View header, String date, String code) {
        // Every view is looked up inside the header tree, not in rootView, because the header is
        // not yet attached when this runs.
        TextView dateTv = header.findViewById(R.id.prescription_date_tv);
        RoundTextView typeRtv = header.findViewById(R.id.type_rtv);//处方类型，不显示
        TextView noTv = header.findViewById(R.id.qr_code_tv);
        ImageView qrCodeIv = header.findViewById(R.id.qr_code_iv);

        // The date is reformatted from "yyyy-MM-dd HH:mm:ss" to "yyyy-MM-dd", dropping the time; a
        // null date leaves the layout's text.
        if (date != null)
            dateTv.setText(DateUtils.convertDatePattern(date, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));

        // The type badge is always hidden.
        typeRtv.setVisibility(View.GONE);
        // An empty or null number skips both the text and the barcode, so no barcode is built from
        // an empty string.
        if (!TextUtils.isEmpty(code)) {
            noTv.setText("NO." + code);
            // For a number "12345" the label reads "NO.12345" and the barcode encodes "12345" at
            // 300dp by 60dp.
            qrCodeIv.setImageBitmap(BarcodeUtils.createBarcode(context, code, ResourceUtils.getDimensionPixels(R.dimen.dp_300), ResourceUtils.getDimensionPixels(R.dimen.dp_60), false));
        }
    }

    /**
     * 绑定患者信息(如果是来自缴费详情的话)
     */
    private void bindPatientInfo(View header) {
        // Patient details appear only for payment data; otherwise the stub is never inflated and
        // takes no layout space.
        if (!fromPay)
            return;
        ViewStub stub = header.findViewById(R.id.view_stub);
        // The patient views exist only after the stub is inflated, so every findViewById below has
        // to come after this call.
        stub.inflate();
        TextView nameTv = header.findViewById(R.id.name_tv);
        TextView sexTv = header.findViewById(R.id.sex_tv);
        TextView ageTv = header.findViewById(R.id.age_tv);
        TextView numberTv = header.findViewById(R.id.number_tv);
        TextView mobileTv = header.findViewById(R.id.mobile_tv);
        TextView typeTv = header.findViewById(R.id.type_tv);
        TextView deptTv = header.findViewById(R.id.dept_tv);
        TextView diseaseTv = header.findViewById(R.id.disease_tv);
        //赋值
        nameTv.setText(payPrescription.patientName);
        // Sex, age and mobile come from the family model, and the other fields come from the
        // payment prescription, so family must be non-null here.
        sexTv.setText(family.getSex());
        ageTv.setText(family.getAge());
        numberTv.setText(payPrescription.medicalRecordNumber);
        mobileTv.setText(family.mobile);
        typeTv.setText(payPrescription.patientNature);
        deptTv.setText(payPrescription.departmentName);
        diseaseTv.setText(payPrescription.diagnosticResults);
    }
}

/*
 * Stand-in for the hospital's HTTP API (test and manual-run code, not part of the app): a patient's orders (drug
 * orders, lab and exam orders: orderType 1, 2, 3) with their cost items, the express tracking of home-delivered drugs
 * and the pharmacies drugs are picked up at. Only the account's own family members' orders are answered. Data:
 * HospitalStore, seeded from hospital.json (orders, expresses, pharmacies).
 */
package com.dallavan.server;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.server.HospitalStore.ApiException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

final class OrderApi {

    private OrderApi() {
    }

    /**
     * The patient's orders of this type, newest first (OrderVo fields), each with its visit's card, department, doctor,
     * diagnosis and HIS order number.
     */
    static List<JSONObject> orders(HospitalStore store, JSONObject account, String patientCode, int orderType) {
        synchronized (store) {
            ReportApi.patient(account, patientCode);
            List<JSONObject> answer = new ArrayList<>();
            for (JSONObject order : HospitalStore.list(store.data(), "orders")) {
                if (order.getString("patientCode").equals(patientCode) && order.getIntValue("orderType") == orderType) {
                    JSONObject vo = new JSONObject(true);
                    vo.putAll(order);
                    for (JSONObject visit : HospitalStore.list(store.data(), "visits")) {
                        if (visit.getString("emergencyNumber").equals(order.getString("emergencyNumber"))) {
                            for (String key : new String[]{"patientMedicalCardNumber", "departmentName", "doctorName",
                                    "diagnosisName", "hisOrderNumber"}) {
                                vo.put(key, visit.get(key));
                            }
                        }
                    }
                    answer.add(vo);
                }
            }
            answer.sort(Comparator.comparing((JSONObject o) -> o.getString("costDate")).reversed());
            return answer;
        }
    }

    /** The parcels sent for the drug order of this visit (ExpressVo fields); refused for another's order. */
    static List<JSONObject> express(HospitalStore store, JSONObject account, String emergencyNumber) {
        synchronized (store) {
            boolean own = false;
            for (JSONObject order : HospitalStore.list(store.data(), "orders")) {
                if (order.getString("emergencyNumber").equals(emergencyNumber) && "2".equals(order.getString("takeWay"))) {
                    ReportApi.patient(account, order.getString("patientCode"));
                    own = true;
                }
            }
            if (!own) {
                throw new ApiException(0, "未查询到配送订单");
            }
            List<JSONObject> answer = new ArrayList<>();
            for (JSONObject parcel : HospitalStore.list(store.data(), "expresses")) {
                if (parcel.getString("emergencyNumber").equals(emergencyNumber)) {
                    answer.add(parcel);
                }
            }
            return answer;
        }
    }

    /** The pharmacies with these ids ("YF01" or "YF01,YF02"), with address, telephone and coordinates (PharmacyVo). */
    static JSONObject pharmacy(HospitalStore store, String pharmacyId) {
        synchronized (store) {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject pharmacy : HospitalStore.list(store.data(), "pharmacies")) {
                if (Arrays.asList(String.valueOf(pharmacyId).split(",")).contains(pharmacy.getString("pharmacyId"))) {
                    found.add(pharmacy);
                }
            }
            JSONObject answer = new JSONObject(true);
            answer.put("pharmacyInfoList", found);
            return answer;
        }
    }
}

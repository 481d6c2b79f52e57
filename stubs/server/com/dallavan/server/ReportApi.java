/*
 * Stand-in for the hospital's HTTP API (test and manual-run code, not part of the app): a patient's reports and past
 * visits. Lab (inspectReports) and exam (checkReports) reports are listed per patient and source (1 outpatient,
 * 2 inpatient) or per visit, paged; a visit (visits) holds its electronic record, its prescriptions (answered in the
 * doctors' shape and in the pay screens' shape) and the patient's disease description. Only the account's own
 * family members' data is answered. Data: HospitalStore, seeded from hospital.json.
 */
package com.dallavan.server;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.server.HospitalStore.ApiException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class ReportApi {

    private static final String[] RECIPE_TITLES = {"", "西药方", "成药方", "草药方"};

    private ReportApi() {
    }

    /** The account's family member with this patient code; refused for anyone else's. */
    static JSONObject patient(JSONObject account, String patientCode) {
        for (JSONObject member : HospitalStore.list(account, "family")) {
            String code = member.getString("patientcode");
            if (code != null && !code.isEmpty() && code.equals(patientCode)) {
                return member;
            }
        }
        throw new ApiException(0, "就诊人不存在");
    }

    /** A report list: the patient's reports of this source, newest first. */
    static List<JSONObject> reports(HospitalStore store, JSONObject account, String kind, String patientCode,
                                    int source, String timeKey) {
        synchronized (store) {
            patient(account, patientCode);
            List<JSONObject> answer = new ArrayList<>();
            for (JSONObject report : HospitalStore.list(store.data(), kind)) {
                if (report.getString("patientCode").equals(patientCode) && report.getIntValue("source") == source) {
                    answer.add(report);
                }
            }
            answer.sort(Comparator.comparing((JSONObject r) -> r.getString(timeKey)).reversed());
            return answer;
        }
    }

    /** One page (pageNo from 1) of a visit's reports. */
    static List<JSONObject> visitReports(HospitalStore store, JSONObject account, String kind, String emergencyNumber,
                                         int pageNo, int pageSize) {
        synchronized (store) {
            visit(store, account, emergencyNumber);
            List<JSONObject> answer = new ArrayList<>();
            for (JSONObject report : HospitalStore.list(store.data(), kind)) {
                if (emergencyNumber.equals(report.getString("emergencyNumber"))) {
                    answer.add(report);
                }
            }
            return page(answer, pageNo, pageSize);
        }
    }

    /** One page of the patient's past visits of this record type, newest first (ArchivesVo fields). */
    static List<JSONObject> visits(HospitalStore store, JSONObject account, String patientCode, int pageNo,
                                   int pageSize, int historyRecordType) {
        synchronized (store) {
            patient(account, patientCode);
            List<JSONObject> answer = new ArrayList<>();
            for (JSONObject visit : HospitalStore.list(store.data(), "visits")) {
                if (visit.getString("patientCode").equals(patientCode)
                        && visit.getIntValue("historyRecordType") == historyRecordType) {
                    JSONObject vo = new JSONObject(true);
                    vo.putAll(visit);
                    vo.remove("medicalRecord");
                    vo.remove("prescriptions");
                    vo.remove("disease");
                    answer.add(vo);
                }
            }
            answer.sort(Comparator.comparing((JSONObject v) -> v.getString("diagnosisDate")).reversed());
            return page(answer, pageNo, pageSize);
        }
    }

    /** The visit's electronic record, or null when none was written. */
    static JSONObject medicalRecord(HospitalStore store, JSONObject account, String emergencyNumber) {
        synchronized (store) {
            return visit(store, account, emergencyNumber).getJSONObject("medicalRecord");
        }
    }

    /** The visit's prescriptions as the doctors' record shows them (PrescriptionVo). */
    static List<JSONObject> drugPrescriptions(HospitalStore store, JSONObject account, String emergencyNumber) {
        synchronized (store) {
            JSONObject visit = visit(store, account, emergencyNumber);
            JSONObject patient = patient(account, visit.getString("patientCode"));
            List<JSONObject> answer = new ArrayList<>();
            for (JSONObject recipe : HospitalStore.list(visit, "prescriptions")) {
                JSONObject vo = new JSONObject(true);
                vo.put("title", RECIPE_TITLES[recipe.getIntValue("recipeType")]);
                vo.put("prescriptionType", recipe.getString("recipeType"));
                vo.put("prescriptionNo", recipe.getString("recipeNo"));
                vo.put("prescriptionDate", recipe.getString("recipeDate"));
                vo.put("totalCost", recipe.getString("recipeAmount"));
                vo.put("doctorName", recipe.getString("doctorName"));
                vo.put("auditingDoctor", recipe.getString("auditors"));
                vo.put("departmentName", visit.getString("departmentName"));
                vo.put("diagnosticName", visit.getString("diagnosisName"));
                vo.put("patientName", patient.getString("realname"));
                vo.put("patientSex", String.valueOf(patient.getIntValue("sexcode")));
                List<JSONObject> drugs = new ArrayList<>();
                for (JSONObject drug : HospitalStore.list(recipe, "drugs")) {
                    JSONObject d = new JSONObject(true);
                    d.put("drugName", drug.getString("drugName"));
                    d.put("drugSpecifications", drug.getString("specification"));
                    d.put("drugQuantum", drug.getString("quantity"));
                    d.put("drugUnit", drug.getString("unit"));
                    d.put("drugConsumption", drug.getString("dose"));
                    d.put("drugFrequency", drug.getString("frequency"));
                    d.put("drugUsage", drug.getString("usage"));
                    drugs.add(d);
                }
                vo.put("drugDatails", drugs);
                answer.add(vo);
            }
            return answer;
        }
    }

    /** The visit's prescriptions as the pay screens show them (PayPrescriptionVo); recipeId "" means all. */
    static List<JSONObject> recipes(HospitalStore store, JSONObject account, String visitNo, String recipeId) {
        synchronized (store) {
            JSONObject visit = visit(store, account, visitNo);
            JSONObject patient = patient(account, visit.getString("patientCode"));
            List<JSONObject> answer = new ArrayList<>();
            for (JSONObject recipe : HospitalStore.list(visit, "prescriptions")) {
                if (recipeId != null && !recipeId.isEmpty() && !recipeId.equals(recipe.getString("recipeNo"))) {
                    continue;
                }
                JSONObject vo = new JSONObject(true);
                for (String key : new String[]{"recipeNo", "recipeType", "recipeDate", "recipeAmount", "doctorName",
                        "auditors"}) {
                    vo.put(key, recipe.getString(key));
                }
                vo.put("recipeId", recipe.getString("recipeNo"));
                vo.put("visitNo", visitNo);
                vo.put("patientCode", patient.getString("patientcode"));
                vo.put("patientName", patient.getString("realname"));
                vo.put("medicalRecordNumber", visit.getString("patientMedicalCardNumber"));
                vo.put("patientNature", visit.getString("patientNature"));
                vo.put("departmentName", visit.getString("departmentName"));
                vo.put("diagnosticResults", visit.getString("diagnosisName"));
                List<JSONObject> drugs = new ArrayList<>();
                for (JSONObject drug : HospitalStore.list(recipe, "drugs")) {
                    JSONObject d = new JSONObject(true);
                    d.putAll(drug);
                    d.put("dayTimes", d.remove("frequency"));
                    drugs.add(d);
                }
                vo.put("drugItems", drugs);
                answer.add(vo);
            }
            return answer;
        }
    }

    /** The disease description the patient gave for the visit with this HIS order number, or null. */
    static JSONObject diseaseDescription(HospitalStore store, String hisOrderNumber) {
        synchronized (store) {
            for (JSONObject visit : HospitalStore.list(store.data(), "visits")) {
                if (visit.getString("hisOrderNumber").equals(hisOrderNumber)) {
                    return visit.getJSONObject("disease");
                }
            }
            throw new ApiException(0, "就诊记录不存在");
        }
    }

    /** The visit with this number, when it is one of the account's family members'. */
    private static JSONObject visit(HospitalStore store, JSONObject account, String emergencyNumber) {
        for (JSONObject visit : HospitalStore.list(store.data(), "visits")) {
            if (visit.getString("emergencyNumber").equals(emergencyNumber)) {
                patient(account, visit.getString("patientCode"));
                return visit;
            }
        }
        throw new ApiException(0, "就诊记录不存在");
    }

    private static List<JSONObject> page(List<JSONObject> items, int pageNo, int pageSize) {
        int from = Math.max(0, (pageNo - 1) * pageSize);
        return new ArrayList<>(items.subList(Math.min(from, items.size()), Math.min(from + pageSize, items.size())));
    }
}

/*
 * Stand-in for the hospital's HTTP API (test and manual-run code, not part of the app): smart triage and sign-in.
 * The triage page names a standard department; "standardDepartments" of hospital.json maps it to the hospital's own
 * departments. Registrations are held per account ("registrations"); a seeded one gives its day as "day" (days from
 * today) and its times as HH:mm:ss, made into dates when read, so the seed's registrations are always today's.
 */
package com.dallavan.server;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.server.HospitalStore.ApiException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

final class GuideApi {

    private GuideApi() {
    }

    /** The hospital's departments for one standard department of the triage page; none for a code it doesn't know. */
    static List<JSONObject> matchedDepartments(HospitalStore store, String standardDepartmentCode) {
        if (standardDepartmentCode == null || standardDepartmentCode.isEmpty()) {
            throw new ApiException(0, "参数错误: standardDepartmentCode");
        }
        synchronized (store) {
            for (JSONObject standard : HospitalStore.list(store.data(), "standardDepartments")) {
                if (standardDepartmentCode.equals(standard.getString("standardDepartmentCode"))) {
                    return HospitalStore.list(standard, "departments");
                }
            }
            return new ArrayList<>();
        }
    }

    /** Today's registrations of the account's patients (SignVo rows), cancelled ones left out, earliest first. */
    static List<JSONObject> todaysRegistrations(HospitalStore store, JSONObject account) {
        String today = day(0);
        List<JSONObject> answer = new ArrayList<>();
        synchronized (store) {
            for (JSONObject registration : HospitalStore.list(account, "registrations")) {
                JSONObject row = row(account, registration);
                if (row.getString("scheduleDate").startsWith(today) && row.getIntValue("orderStatus") != 2) {
                    answer.add(row);
                }
            }
        }
        answer.sort((a, b) -> a.getString("beginTime").compareTo(b.getString("beginTime")));
        return answer;
    }

    /** The registration form (GhdVo) of one of the account's registrations. */
    static JSONObject registrationForm(HospitalStore store, JSONObject account, String hisOrderNumber) {
        synchronized (store) {
            for (JSONObject registration : HospitalStore.list(account, "registrations")) {
                if (registration.getString("hisOrderNumber").equals(hisOrderNumber)) {
                    JSONObject form = row(account, registration);
                    JSONObject patient = patient(account, registration.getString("patientCode"));
                    form.put("patientSex", patient.getIntValue("sexcode"));
                    form.put("patientAge", age(patient.getLongValue("birthdate")));
                    return form;
                }
            }
        }
        throw new ApiException(0, "未查询到挂号单");
    }

    /** The registration with its dates made and the patient's name, mobile and card as they are now. */
    private static JSONObject row(JSONObject account, JSONObject registration) {
        JSONObject row = new JSONObject(true);
        row.putAll(registration);
        if (registration.containsKey("day")) {
            int day = registration.getIntValue("day");
            row.remove("day");
            row.put("scheduleDate", day(day));
            row.put("beginTime", day(day) + " " + registration.getString("beginTime"));
            row.put("endTime", day(day) + " " + registration.getString("endTime"));
            row.put("commitTime", day(day - 1) + " " + registration.getString("commitTime"));
        }
        JSONObject patient = patient(account, registration.getString("patientCode"));
        row.put("patientName", patient.getString("realname"));
        row.put("mobile", patient.getString("mobile"));
        row.put("patientMedicalCardNumber", patient.getString("outpatientCardNo"));
        return row;
    }

    private static JSONObject patient(JSONObject account, String patientCode) {
        for (JSONObject member : HospitalStore.list(account, "family")) {
            if (member.getString("patientcode").equals(patientCode)) {
                return member;
            }
        }
        throw new ApiException(0, "就诊人不存在");
    }

    private static String day(int fromToday) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, fromToday);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    private static int age(long birthdate) {
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(new Date(birthdate));
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        return now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR) ? age - 1 : age;
    }
}

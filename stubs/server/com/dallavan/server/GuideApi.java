/*
 * Stand-in for the hospital's HTTP API (test and manual-run code, not part of the app): smart triage and sign-in.
 * The triage page names a standard department; "standardDepartments" of hospital.json maps it to the hospital's own
 * departments. Sign-in lists the day's bookings at the hospital ("appointments" of an account, outpatientType 1); a
 * seeded booking gives its day as "day" (days from the server's start), its times as HH:mm:ss and its number as
 * timeFlag and serialNumber, made into the booking's fields when the data is loaded. Days are the hospital's
 * (Asia/Shanghai), as the appointment stand-in counts them.
 */
package com.dallavan.server;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.server.HospitalStore.ApiException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

final class GuideApi {

    private static final TimeZone HOSPITAL_ZONE = TimeZone.getTimeZone("Asia/Shanghai");

    private GuideApi() {
    }

    /** Gives the seeded bookings that name their day by "day" their dates, times and number. */
    static void datesFromToday(JSONObject data) {
        for (JSONObject account : HospitalStore.list(data, "accounts")) {
            for (JSONObject booking : HospitalStore.list(account, "appointments")) {
                if (booking.containsKey("day")) {
                    int day = (Integer) booking.remove("day");
                    String date = day(day, "yyyy-MM-dd");
                    booking.put("scheduleDate", date);
                    booking.put("beginTime", date + " " + booking.getString("beginTime"));
                    booking.put("endTime", date + " " + booking.getString("endTime"));
                    booking.put("commitTime", day(day - 1, "yyyy-MM-dd") + " " + booking.getString("commitTime"));
                    booking.put("scheduleDetailId", booking.getString("doctorCode") + "-" + day(day, "yyyyMMdd") + "-"
                            + booking.remove("timeFlag") + "-" + booking.remove("serialNumber"));
                }
            }
        }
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

    /** Today's bookings at the hospital (SignVo rows), cancelled (2) and lapsed (8) ones left out, earliest first. */
    static List<JSONObject> todaysRegistrations(HospitalStore store, JSONObject account) {
        String today = day(0, "yyyy-MM-dd");
        List<JSONObject> answer = new ArrayList<>();
        synchronized (store) {
            for (JSONObject booking : HospitalStore.list(account, "appointments")) {
                int status = booking.getIntValue("orderStatus");
                if (booking.getIntValue("outpatientType") == 1 && today.equals(booking.getString("scheduleDate"))
                        && status != 2 && status != 8) {
                    answer.add(row(account, booking));
                }
            }
        }
        answer.sort((a, b) -> a.getString("beginTime").compareTo(b.getString("beginTime")));
        return answer;
    }

    /** The registration form (GhdVo) of one of the account's bookings. */
    static JSONObject registrationForm(HospitalStore store, JSONObject account, String hisOrderNumber) {
        synchronized (store) {
            for (JSONObject booking : HospitalStore.list(account, "appointments")) {
                if (booking.getString("hisOrderNumber").equals(hisOrderNumber)) {
                    JSONObject form = row(account, booking);
                    JSONObject patient = patient(account, booking);
                    form.put("departmentLocation", booking.getString("visitAddress"));
                    form.put("patientSex", patient.getIntValue("sexcode"));
                    form.put("patientAge", age(patient.getLongValue("birthdate")));
                    return form;
                }
            }
        }
        throw new ApiException(0, "未查询到挂号单");
    }

    /** The booking with the patient's code and mobile, and its number. */
    private static JSONObject row(JSONObject account, JSONObject booking) {
        JSONObject row = new JSONObject(true);
        row.putAll(booking);
        JSONObject patient = patient(account, booking);
        row.put("patientCode", patient.getString("patientcode"));
        row.put("mobile", patient.getString("mobile"));
        String number = booking.getString("scheduleDetailId");
        row.put("serialNumber", number.substring(number.lastIndexOf('-') + 1));
        return row;
    }

    private static JSONObject patient(JSONObject account, JSONObject booking) {
        for (JSONObject member : HospitalStore.list(account, "family")) {
            if (member.getString("idcard").equals(booking.getString("patientIdentityCardNumber"))) {
                return member;
            }
        }
        throw new ApiException(0, "就诊人不存在");
    }

    private static String day(int fromToday, String pattern) {
        Calendar calendar = Calendar.getInstance(HOSPITAL_ZONE);
        calendar.add(Calendar.DAY_OF_MONTH, fromToday);
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(HOSPITAL_ZONE);
        return format.format(calendar.getTime());
    }

    private static int age(long birthdate) {
        Calendar now = Calendar.getInstance(HOSPITAL_ZONE);
        Calendar birth = Calendar.getInstance(HOSPITAL_ZONE);
        birth.setTime(new Date(birthdate));
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        boolean before = now.get(Calendar.MONTH) != birth.get(Calendar.MONTH) ? now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                : now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH);   // birthday not yet this year
        return before ? age - 1 : age;
    }
}

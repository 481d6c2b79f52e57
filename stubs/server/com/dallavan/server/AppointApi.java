/*
 * Stand-in for the hospital's appointment API (test and manual-run code, not part of the app): departments, doctors
 * and their schedules from hospital.json, the numbers of each half-day, bookings, the cloud clinic's fee budget and
 * cancellation. Schedules are kept as days from today ("day" 0 to 6 of the 7-day cycle); a number is taken while a
 * booking holds it, so a booked number is no longer offered and a cancelled or timed-out one is offered again.
 * An unpaid cloud booking must be paid within PAY_SECONDS, else it times out.
 */
package com.dallavan.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.server.HospitalStore.ApiException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

final class AppointApi {

    static final int PAY_SECONDS = 15 * 60;
    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    private static final List<Integer> HOLDING = Arrays.asList(1, 4, 5, 6, 7);   // order states that hold a number

    private AppointApi() {
    }

    /** 1 outpatient, 2 cloud clinic; the app sends it as outpatientType or outpatientTpye. */
    private static int type(Map<String, String> p) {
        String value = p.containsKey("outpatientType") ? p.get("outpatientType") : p.get("outpatientTpye");
        return "2".equals(value) ? 2 : 1;
    }

    private static boolean offers(JSONObject item, int type) {
        return item.getJSONArray("outpatientTypes").contains(type);
    }

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format;
    }

    /** The date of day 0..6 of the cycle (0 = today). */
    private static Date day(int offset) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return calendar.getTime();
    }

    static List<JSONObject> cycle() {
        List<JSONObject> dates = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
            calendar.setTime(day(i));
            JSONObject date = new JSONObject(true);
            date.put("date", format("yyyy-MM-dd").format(day(i)));
            date.put("weekOfDay", WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
            dates.add(date);
        }
        return dates;
    }

    private static JSONObject dept(HospitalStore store, String code) {
        for (JSONObject group : HospitalStore.list(store.data(), "departments")) {
            for (JSONObject child : HospitalStore.list(group, "child")) {
                if (child.getString("departmentCode").equals(code)) {
                    return child;
                }
            }
        }
        throw new ApiException(0, "科室不存在");
    }

    private static JSONObject doctor(HospitalStore store, String code) {
        for (JSONObject doctor : HospitalStore.list(store.data(), "doctors")) {
            if (doctor.getString("doctorCode").equals(code)) {
                return doctor;
            }
        }
        throw new ApiException(0, "医生不存在");
    }

    static List<JSONObject> departments(HospitalStore store, Map<String, String> p) {
        int type = type(p);
        synchronized (store) {
            List<JSONObject> groups = new ArrayList<>();
            for (JSONObject group : HospitalStore.list(store.data(), "departments")) {
                JSONArray children = new JSONArray();
                for (JSONObject child : HospitalStore.list(group, "child")) {
                    if (offers(child, type)) {
                        children.add(child);
                    }
                }
                if (!children.isEmpty()) {
                    JSONObject answer = new JSONObject(true);
                    answer.putAll(group);
                    answer.put("child", children);
                    groups.add(answer);
                }
            }
            return groups;
        }
    }

    /** Departments and doctors whose name holds the keyword. */
    static List<JSONObject> search(HospitalStore store, Map<String, String> p) {
        String query = p.get("query") == null ? "" : p.get("query").trim();
        int type = type(p);
        List<JSONObject> found = new ArrayList<>();
        if (query.isEmpty()) {
            return found;
        }
        synchronized (store) {
            for (JSONObject group : HospitalStore.list(store.data(), "departments")) {
                for (JSONObject child : HospitalStore.list(group, "child")) {
                    if (offers(child, type) && child.getString("departmentName").contains(query)) {
                        found.add(docVo(child, null));
                    }
                }
            }
            for (JSONObject doctor : HospitalStore.list(store.data(), "doctors")) {
                if (offers(doctor, type) && doctor.getString("doctorName").contains(query)) {
                    found.add(docVo(dept(store, doctor.getString("departmentCode")), doctor));
                }
            }
            return found;
        }
    }

    /** The schedule of the doctor on day offset and half-day timeFlag for this outpatient type, or null. */
    private static JSONObject schedule(JSONObject doctor, int offset, int timeFlag, int type) {
        for (JSONObject s : HospitalStore.list(doctor, "schedules")) {
            if (s.getIntValue("day") == offset && s.getIntValue("timeFlag") == timeFlag
                    && s.getIntValue("outpatientType") == type) {
                return s;
            }
        }
        return null;
    }

    private static int offset(String date) {
        for (int i = 0; i < 7; i++) {
            if (format("yyyy-MM-dd").format(day(i)).equals(date)) {
                return i;
            }
        }
        return -1;
    }

    private static double fee(JSONObject doctor, JSONObject schedule) {
        return schedule.containsKey("regFee") ? schedule.getDoubleValue("regFee") : doctor.getDoubleValue("regFee");
    }

    /** The numbers of one half-day: 30-minute slots from 08:00 or 14:00; taken ones have leftNumber 0. */
    private static List<JSONObject> numbers(HospitalStore store, JSONObject doctor, String date, int timeFlag, int type) {
        List<JSONObject> numbers = new ArrayList<>();
        int offset = offset(date);
        JSONObject schedule = offset < 0 ? null : schedule(doctor, offset, timeFlag, type);
        if (schedule == null || schedule.getIntValue("isStop") == 1) {
            return numbers;
        }
        List<String> taken = new ArrayList<>();
        for (JSONObject account : HospitalStore.list(store.data(), "accounts")) {
            for (JSONObject record : records(account)) {
                if (HOLDING.contains(record.getIntValue("orderStatus"))) {
                    taken.add(record.getString("scheduleDetailId"));
                }
            }
        }
        for (int i = 0; i < schedule.getIntValue("numbers"); i++) {
            int minutes = (timeFlag == 1 ? 8 * 60 : 14 * 60) + 30 * i;
            JSONObject number = new JSONObject(true);
            number.put("serialNumber", doctor.getString("doctorCode") + "-" + date.replace("-", "") + "-" + timeFlag + "-" + (i + 1));
            number.put("totalNumber", 1);
            number.put("leftNumber", taken.contains(number.getString("serialNumber")) ? 0 : 1);
            number.put("regFee", fee(doctor, schedule));
            number.put("beginTime", String.format("%s %02d:%02d:00", date, minutes / 60, minutes % 60));
            number.put("endTime", String.format("%s %02d:%02d:00", date, (minutes + 30) / 60, (minutes + 30) % 60));
            number.put("timeFlag", timeFlag);
            numbers.add(number);
        }
        return numbers;
    }

    static List<JSONObject> numbers(HospitalStore store, Map<String, String> p) {
        synchronized (store) {
            return numbers(store, doctor(store, p.get("doctorCode")), p.get("schedulingDate"),
                    "2".equals(p.get("timeFlag")) ? 2 : 1, type(p));
        }
    }

    /** The half-days of the cycle the doctor works for this type (SchedulesVo), scheduleCount = numbers left. */
    private static List<JSONObject> schedules(HospitalStore store, JSONObject doctor, int type, String onlyDate) {
        JSONObject dept = dept(store, doctor.getString("departmentCode"));
        List<JSONObject> answer = new ArrayList<>();
        for (JSONObject date : cycle()) {
            for (int timeFlag = 1; timeFlag <= 2; timeFlag++) {
                JSONObject s = schedule(doctor, offset(date.getString("date")), timeFlag, type);
                if (s == null || (onlyDate != null && !onlyDate.equals(date.getString("date")))) {
                    continue;
                }
                int left = 0;
                for (JSONObject number : numbers(store, doctor, date.getString("date"), timeFlag, type)) {
                    left += number.getIntValue("leftNumber");
                }
                JSONObject vo = new JSONObject(true);
                vo.put("departmentCode", dept.getString("departmentCode"));
                vo.put("departmentName", dept.getString("departmentName"));
                vo.put("scheduleDate", date.getString("date"));
                vo.put("timeFlag", timeFlag);
                vo.put("isStop", s.getIntValue("isStop"));
                vo.put("scheduleCount", left);
                vo.put("regFee", (int) fee(doctor, s));
                vo.put("visitAddress", doctor.getString("visitAddress"));
                answer.add(vo);
            }
        }
        return answer;
    }

    /** DocVo (or a search result) of the doctor in dept; dept alone when doctor is null. */
    private static JSONObject docVo(JSONObject dept, JSONObject doctor) {
        JSONObject vo = new JSONObject(true);
        if (doctor != null) {
            vo.putAll(doctor);
            vo.remove("schedules");
            vo.remove("outpatientTypes");
        }
        vo.put("departmentCode", dept.getString("departmentCode"));
        vo.put("departmentName", dept.getString("departmentName"));
        return vo;
    }

    /** Doctors of the department (working on scheduleDate when given), sourceState 1 numbers left, 2 full, 3 stopped. */
    static List<JSONObject> doctors(HospitalStore store, Map<String, String> p) {
        int type = type(p);
        String date = p.get("scheduleDate") == null || p.get("scheduleDate").isEmpty() ? null : p.get("scheduleDate");
        synchronized (store) {
            JSONObject dept = dept(store, p.get("departmentCode"));
            List<JSONObject> answer = new ArrayList<>();
            for (JSONObject doctor : HospitalStore.list(store.data(), "doctors")) {
                List<JSONObject> schedules = doctor.getString("departmentCode").equals(dept.getString("departmentCode"))
                        && offers(doctor, type) ? schedules(store, doctor, type, date) : new ArrayList<>();
                if (schedules.isEmpty()) {
                    continue;
                }
                boolean open = false, left = false;
                for (JSONObject s : schedules) {
                    open |= s.getIntValue("isStop") == 0;
                    left |= s.getIntValue("isStop") == 0 && s.getIntValue("scheduleCount") > 0;
                }
                JSONObject vo = docVo(dept, doctor);
                vo.put("regFee", schedules.get(0).getDoubleValue("regFee"));   // this type's fee, as its numbers have it
                vo.put("sourceState", left ? "1" : open ? "2" : "3");
                vo.put("score", EvaluateApi.doctorScore(store, doctor.getString("doctorCode")));
                answer.add(vo);
            }
            return answer;
        }
    }

    static JSONObject doctorHome(HospitalStore store, Map<String, String> p) {
        synchronized (store) {
            JSONObject doctor = doctor(store, p.get("doctorCode"));
            JSONObject home = docVo(dept(store, doctor.getString("departmentCode")), doctor);
            home.put("score", EvaluateApi.doctorScore(store, doctor.getString("doctorCode")));
            home.put("listSchedule", schedules(store, doctor, type(p), null));
            return home;
        }
    }

    // ---------------------------------------------------------------- bookings

    /** Keeps the uploaded case pictures of a cloud booking (PicVo list; the app sends one file part a picture). */
    static List<JSONObject> caseHistory(HospitalStore store, Map<String, String> p, List<byte[]> files) {
        synchronized (store) {
            if (p.get("uid") == null || !p.get("uid").matches("\\d+") || store.accountById(Integer.parseInt(p.get("uid"))) == null) {
                throw new ApiException(0, "用户不存在");
            }
            if (files == null || files.stream().anyMatch(file -> file.length == 0)) {
                throw new ApiException(0, "请选择病历图片");
            }
            List<JSONObject> pics = new ArrayList<>();
            for (byte[] file : files) {
                String path = "/upload/case/" + p.get("uid") + "_" + System.nanoTime() + "_" + pics.size() + ".jpg";
                store.uploads.put(path, file);
                JSONObject pic = new JSONObject(true);
                pic.put("id", path.substring(path.lastIndexOf('/') + 1));
                pic.put("type", "jpg");
                pic.put("fileurl", path);
                pic.put("fsize", String.valueOf(file.length));
                pics.add(pic);
            }
            return pics;
        }
    }

    static List<JSONObject> records(JSONObject account) {
        if (!account.containsKey("appointments")) {
            account.put("appointments", new JSONArray());
        }
        List<JSONObject> records = HospitalStore.list(account, "appointments");
        long now = System.currentTimeMillis();
        for (JSONObject record : records) {
            if (record.getIntValue("payStatus") == 1 && record.containsKey("payBefore")) {
                long left = (record.getLongValue("payBefore") - now) / 1000;
                record.put("remainingPaymentTime", Math.max(0, left));
                if (left <= 0) {   // unpaid in time: the booking lapses and frees its number
                    record.put("payStatus", 3);
                    record.put("orderStatus", 8);
                }
            }
        }
        return records;
    }

    /** The account's booking with this HIS order number, in any of its states. */
    static JSONObject record(JSONObject account, String hisOrderNumber) {
        for (JSONObject record : records(account)) {
            if (record.getString("hisOrderNumber").equals(hisOrderNumber)) {
                return record;
            }
        }
        throw new ApiException(0, "预约记录不存在");
    }

    private static JSONObject patient(JSONObject account, String patientCode) {
        for (JSONObject member : HospitalStore.list(account, "family")) {
            for (JSONObject card : HospitalStore.list(member, "listHisBusCard")) {
                if (card.getString("patientBusCardId").equals(patientCode)) {
                    JSONObject patient = new JSONObject(true);
                    patient.putAll(member);
                    patient.put("cardNumber", card.getString("patientBusCardNumber"));
                    patient.put("cardType", card.getString("patientBusCardType"));
                    return patient;
                }
            }
        }
        throw new ApiException(0, "请选择本账号的就诊人及就诊卡");
    }

    /** Books a number: cloud bookings (outpatientType 2) wait for their fee, others are paid at the hospital. */
    static JSONObject confirm(HospitalStore store, JSONObject account, Map<String, String> p) {
        int type = type(p);
        synchronized (store) {
            JSONObject patient = patient(account, p.get("patientCode"));
            JSONObject doctor = doctor(store, p.get("doctorCode"));
            String date = p.get("scheduleDate");
            int timeFlag = "2".equals(p.get("timeFlag")) ? 2 : 1;
            JSONObject number = null;
            for (JSONObject n : numbers(store, doctor, date, timeFlag, type)) {
                if (n.getString("serialNumber").equals(p.get("scheduleDetailId"))) {
                    number = n;
                }
            }
            if (number == null) {
                throw new ApiException(0, "号源不存在");
            }
            if (number.getIntValue("leftNumber") == 0) {
                throw new ApiException(0, "该号源已被预约，请选择其他号源");
            }
            for (JSONObject other : HospitalStore.list(store.data(), "accounts")) {
                for (JSONObject r : records(other)) {
                    if (HOLDING.contains(r.getIntValue("orderStatus")) && date.equals(r.getString("scheduleDate"))
                            && r.getString("departmentCode").equals(doctor.getString("departmentCode"))
                            && patient.getString("idcard").equals(r.getString("patientIdentityCardNumber"))) {
                        throw new ApiException(0, "该就诊人当日已预约该科室，不能重复预约");
                    }
                }
            }
            JSONObject dept = dept(store, doctor.getString("departmentCode"));
            int next = 1;
            for (JSONObject other : HospitalStore.list(store.data(), "accounts")) {
                next += records(other).size();
            }
            JSONObject record = new JSONObject(true);
            record.put("hisOrderNumber", String.format("HIS%s%04d", format("yyyyMMdd").format(new Date()), next));
            record.put("outpatientType", type);
            record.put("patientName", patient.getString("realname"));
            record.put("patientIdentityCardNumber", patient.getString("idcard"));
            record.put("patientMedicalCardNumber", patient.getString("cardNumber"));
            record.put("patientMedicalCardType", patient.getString("cardType"));
            record.put("departmentCode", dept.getString("departmentCode"));
            record.put("departmentName", dept.getString("departmentName"));
            record.put("doctorCode", doctor.getString("doctorCode"));
            record.put("doctorName", doctor.getString("doctorName"));
            record.put("doctorLevel", doctor.getString("doctorLevel"));
            record.put("appointmentType", doctor.getIntValue("doctorType"));
            record.put("scheduleDate", date);
            record.put("beginTime", number.getString("beginTime"));
            record.put("endTime", number.getString("endTime"));
            record.put("scheduleDetailId", number.getString("serialNumber"));
            record.put("regFee", String.format("%.2f", number.getDoubleValue("regFee")));
            record.put("visitAddress", doctor.getString("visitAddress"));
            record.put("commitTime", format("yyyy-MM-dd HH:mm:ss").format(new Date()));
            record.put("orderStatus", 1);
            record.put("payStatus", 1);
            record.put("isEvaluable", 0);
            if (type == 2) {
                record.put("payBefore", System.currentTimeMillis() + PAY_SECONDS * 1000L);
                record.put("remainingPaymentTime", PAY_SECONDS);
                record.put("diseaseName", p.get("diseaseName"));
                record.put("diseaseDescribe", p.get("diseaseDescribe"));
                record.put("pictureUrl", p.get("pictureUrl"));
            }
            account.getJSONArray("appointments").add(record);
            if (type != 2) {
                return null;
            }
            JSONObject vo = new JSONObject(true);
            vo.put("success", true);
            vo.put("hisOrderNumber", record.getString("hisOrderNumber"));
            vo.put("patientCode", p.get("patientCode"));
            vo.put("serialNumber", record.getString("scheduleDetailId"));
            vo.put("regFee", record.getString("regFee"));
            vo.put("clinicLocation", record.getString("visitAddress"));
            return vo;
        }
    }

    /** visitStatus 1: bookings still to be seen; 2: all; newest first. */
    static List<JSONObject> list(HospitalStore store, JSONObject account, Map<String, String> p) {
        int type = type(p);
        boolean waiting = "1".equals(p.get("visitStatus"));
        synchronized (store) {
            List<JSONObject> answer = new ArrayList<>();
            for (JSONObject record : records(account)) {
                int status = record.getIntValue("orderStatus");
                if (record.getIntValue("outpatientType") == type && (!waiting || status == 1 || status == 5)) {
                    answer.add(0, record);
                }
            }
            return answer;
        }
    }

    static void cancel(HospitalStore store, JSONObject account, Map<String, String> p) {
        synchronized (store) {
            JSONObject record = record(account, p.get("hisOrderNumber"));
            int status = record.getIntValue("orderStatus");
            if (status != 1 && status != 5) {
                throw new ApiException(0, "该预约已不能取消");
            }
            record.put("orderStatus", 2);
            record.put("refundReason", p.get("refundReason"));
        }
    }

    /** An unpaid booking, refused when paid, lapsed or cancelled. */
    static JSONObject unpaid(JSONObject account, String hisOrderNumber) {
        JSONObject record = record(account, hisOrderNumber);
        if (record.getIntValue("payStatus") == 2) {
            throw new ApiException(0, "该预约已支付");
        }
        if (record.getIntValue("orderStatus") != 1) {
            throw new ApiException(0, "该预约已失效");
        }
        return record;
    }

    /** What the booking's fee comes to (BudgetVo), and the seconds left to pay it. */
    static JSONObject budget(HospitalStore store, JSONObject account, Map<String, String> p) {
        synchronized (store) {
            JSONObject record = unpaid(account, p.get("hisOrderNumber"));
            String number = record.getString("hisOrderNumber").substring(3);
            record.put("invoiceNumber", "INV" + number);
            JSONObject budget = new JSONObject(true);
            budget.put("amount", record.getString("regFee"));
            budget.put("invoiceNumber", record.getString("invoiceNumber"));
            budget.put("paymentBudgetNumber", "PB" + number);
            budget.put("settlementDetails", "挂号费：" + record.getString("regFee") + "元,就诊人：" + record.getString("patientName")
                    + ",医生：" + record.getString("doctorName"));
            budget.put("remainingPaymentTime", record.getIntValue("remainingPaymentTime"));
            return budget;
        }
    }

    /** A booking whose fee is 0 is paid without the payment platform. */
    static void payZero(HospitalStore store, JSONObject account, Map<String, String> p) {
        synchronized (store) {
            JSONObject record = unpaid(account, p.get("hisOrderNumber"));
            if (Double.parseDouble(record.getString("regFee")) != 0) {
                throw new ApiException(0, "订单金额不为0，请选择支付方式支付");
            }
            paid(record);
        }
    }

    static void paid(JSONObject record) {
        record.put("payStatus", 2);
        record.put("remainingPaymentTime", 0);
        record.remove("payBefore");
    }
}

/*
 * Part of the hospital API stand-in (test and manual-run code, not part of the app): the cloud clinic and its video
 * visits. Seed data in hospital.json: "videoSdk" (what the app's video SDK starts with), "cloudQueues" (each cloud
 * doctor's number now called), "cloudMeetings" (video visits the doctors started), and per account
 * "cloudAppointments" (dayOffset: days from today), joined by the paid cloud bookings still to be seen (AppointApi's
 * "appointments"); the bills to pay are BillApi's "toPayBills". Answering an invite is recorded on the meeting and as
 * a call on the appointment; an accepted call is the doctor calling that number.
 */
package com.dallavan.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.server.HospitalStore.ApiException;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static com.dallavan.server.HospitalStore.list;

class CloudApi {

    private static final String[] WEEKS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private final HospitalStore store;

    CloudApi(HospitalStore store) {
        this.store = store;
    }

    /** Bills still to pay (toPayBills, see BillApi) of the account's patients of this outpatient type (2: cloud). */
    JSONObject countPayment(JSONObject account, int outpatientType) {
        synchronized (store) {
            List<String> patients = new ArrayList<>();
            for (JSONObject member : list(account, "family")) {
                patients.add(member.getString("patientcode"));
            }
            int count = 0;
            for (JSONObject bill : list(store.data(), "toPayBills")) {
                if (bill.getIntValue("outpatientType") == outpatientType && patients.contains(bill.getString("patientCode"))) {
                    count++;
                }
            }
            return count(count);
        }
    }

    /** The account's cloud appointments today: the ones waiting in the cloud queue. */
    JSONObject waitingCount(JSONObject account) {
        synchronized (store) {
            return count(cloudWaiting(account, 1).size());
        }
    }

    /** Type 1: today's cloud appointments with the doctor's number now called; type 2: the coming ones, soonest first. */
    List<JSONObject> cloudWaiting(JSONObject account, int type) {
        synchronized (store) {
            List<JSONObject> answer = new ArrayList<>();
            List<JSONObject> appointments = list(account, "cloudAppointments");
            for (JSONObject record : AppointApi.records(account)) {
                int status = record.getIntValue("orderStatus");
                if (record.getIntValue("outpatientType") == 2 && record.getIntValue("payStatus") == 2
                        && (status == 1 || status == 5)) {
                    JSONObject appointment = new JSONObject(true);
                    appointment.put("patientName", record.getString("patientName"));
                    appointment.put("registerDepartmentName", record.getString("departmentName"));
                    appointment.put("doctorName", record.getString("doctorName"));
                    appointment.put("dayOffset", ChronoUnit.DAYS.between(LocalDate.now(ZoneId.of("Asia/Shanghai")),
                            LocalDate.parse(record.getString("scheduleDate"))));
                    appointment.put("planStartTime", record.getString("beginTime").substring(11, 16));
                    appointment.put("planEndTime", record.getString("endTime").substring(11, 16));
                    String number = record.getString("scheduleDetailId");
                    appointment.put("myNumber", number.substring(number.lastIndexOf('-') + 1));
                    appointments.add(appointment);
                }
            }
            for (JSONObject appointment : appointments) {
                int dayOffset = appointment.getIntValue("dayOffset");
                if (type == 1 ? dayOffset != 0 : dayOffset <= 0) {
                    continue;
                }
                Calendar day = Calendar.getInstance();
                day.add(Calendar.DAY_OF_MONTH, dayOffset);
                JSONObject vo = new JSONObject(true);
                vo.putAll(appointment);
                vo.remove("dayOffset");
                vo.put("visitDate", new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()));
                vo.put("weeks", WEEKS[day.get(Calendar.DAY_OF_WEEK) - 1]);
                vo.put("visitToday", dayOffset == 0);
                vo.put("currentNumber", cloudQueue(appointment.getString("doctorName")).getString("currentNumber"));
                answer.add(vo);
            }
            answer.sort((a, b) -> a.getString("visitDate").compareTo(b.getString("visitDate")));
            return answer;
        }
    }

    /** What the app's video SDK starts with; null when the hospital has none set up. */
    JSONObject sdkInfo() {
        synchronized (store) {
            return store.data().getJSONObject("videoSdk");
        }
    }

    /** The patient answered a video invite: 1 accepted, 8 refused. */
    void updateStatus(JSONObject account, String uid, String meetingId, int connectStatus) {
        synchronized (store) {
            if (connectStatus != 1 && connectStatus != 8) {
                throw new ApiException(0, "参数错误: connectStatus");
            }
            JSONObject meeting = null;
            for (JSONObject m : list(store.data(), "cloudMeetings")) {
                if (m.getString("meetingId").equals(meetingId)) {
                    meeting = m;
                }
            }
            String userId = account.getJSONObject("user").getString("id");
            if (meeting == null || !meeting.getString("uid").equals(uid) || !userId.equals(uid)) {
                throw new ApiException(0, "视频邀请不存在");
            }
            meeting.put("connectStatus", connectStatus);
            for (JSONObject appointment : list(account, "cloudAppointments")) {
                if (appointment.getIntValue("id") != meeting.getIntValue("appointmentId")) {
                    continue;
                }
                JSONArray calls = appointment.getJSONArray("odsVideoRecordList");
                JSONObject call = new JSONObject(true);
                call.put("statusCode", connectStatus);
                call.put("status", connectStatus == 1 ? "已接听" : "已拒绝");
                call.put("id", calls.size() + 1);
                call.put("endTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                calls.add(0, call);
                if (connectStatus == 1) {
                    cloudQueue(appointment.getString("doctorName")).put("currentNumber", appointment.getString("myNumber"));
                }
            }
        }
    }

    private JSONObject cloudQueue(String doctorName) {
        for (JSONObject queue : list(store.data(), "cloudQueues")) {
            if (queue.getString("doctorName").equals(doctorName)) {
                return queue;
            }
        }
        throw new ApiException(0, "医生未开通云诊室: " + doctorName);
    }

    private static JSONObject count(int count) {
        JSONObject answer = new JSONObject();
        answer.put("count", count);
        return answer;
    }
}

/*
 * Part of the hospital API stand-in (test and manual-run code, not part of the app): the queues of the hospital's
 * consulting rooms. Seed data in hospital.json: "queues" (departments with their rooms' queues: the number called when
 * the server starts, the last number given out, minutes per patient) and per account "queueNumbers" (the numbers its
 * patients hold; a booking of today, once paid, holds its number in its doctor's room). Each room calls its next
 * number every avgTime minutes from the server's start, up to its last number; a number once called and passed leaves
 * the patient's queues.
 */
package com.dallavan.server;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.dallavan.server.HospitalStore.list;

class QueueApi {

    private final HospitalStore store;
    private final long started = System.currentTimeMillis();

    QueueApi(HospitalStore store) {
        this.store = store;
    }

    /** The numbers the account's patients hold and not yet passed, with where their queue stands. */
    List<JSONObject> myQueues(JSONObject account) {
        synchronized (store) {
            List<JSONObject> answer = new ArrayList<>();
            List<JSONObject> numbers = list(account, "queueNumbers");
            for (JSONObject booking : GuideApi.todaysRegistrations(store, account)) {
                if (booking.getIntValue("payStatus") == 2) {
                    numbers.add(booking);
                }
            }
            for (JSONObject number : numbers) {
                for (JSONObject department : list(store.data(), "queues")) {
                    for (JSONObject queue : list(department, "listQueues")) {
                        int serial = number.getIntValue("serialNumber"), current = called(queue);
                        boolean room = queue.getString("queueName").equals(number.getString("queueName"))
                                || queue.getString("doctorName").equals(number.getString("doctorName"));
                        if (!room || serial < current) {
                            continue;
                        }
                        JSONObject vo = new JSONObject(true);
                        vo.put("departmentName", department.getString("departmentName"));
                        vo.put("departmentLocation", department.getString("departmentLocation"));
                        vo.put("departmentCode", department.getString("departmentCode"));
                        vo.put("doctorName", queue.getString("doctorName"));
                        vo.put("serialNumber", String.valueOf(serial));
                        vo.put("currentNumber", String.valueOf(current));
                        vo.put("frontNumber", serial - current);
                        vo.put("waitingNumber", serial - current);
                        vo.put("avgTime", queue.getDoubleValue("avgTime"));
                        vo.put("expectTime", (serial - current) * queue.getIntValue("avgTime") + "分钟");
                        vo.put("queuesUpdateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(calledAt(queue))));
                        for (String key : new String[]{"patientName", "patientCode", "patientMedicalCardNumber",
                                "patientMedicalCardType"}) {
                            vo.put(key, number.getString(key));
                        }
                        answer.add(vo);
                    }
                }
            }
            return answer;
        }
    }

    /**
     * One page (pageNo from 1) of the departments with their rooms' queues. A keyword keeps the departments whose
     * name holds it, with all their rooms, and the rooms whose name holds it.
     */
    List<JSONObject> hospitalQueues(String keyword, int pageNo, int pageSize) {
        synchronized (store) {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject department : list(store.data(), "queues")) {
                boolean whole = keyword == null || department.getString("departmentName").contains(keyword);
                List<JSONObject> rooms = new ArrayList<>();
                for (JSONObject queue : list(department, "listQueues")) {
                    if (whole || queue.getString("queueName").contains(keyword)) {
                        JSONObject vo = new JSONObject(true);
                        vo.put("doctorType", queue.getIntValue("doctorType"));
                        vo.put("queueName", queue.getString("queueName"));
                        vo.put("currentNumber", String.valueOf(called(queue)));
                        rooms.add(vo);
                    }
                }
                if (whole || !rooms.isEmpty()) {
                    JSONObject vo = new JSONObject(true);
                    vo.put("departmentName", department.getString("departmentName"));
                    vo.put("departmentLocation", department.getString("departmentLocation"));
                    vo.put("listQueues", rooms);
                    found.add(vo);
                }
            }
            int from = Math.max(0, (pageNo - 1) * pageSize);
            return new ArrayList<>(found.subList(Math.min(from, found.size()), Math.min(from + pageSize, found.size())));
        }
    }

    /** The number the room calls now: one more every avgTime minutes since the start, up to its last number. */
    private int called(JSONObject queue) {
        return queue.getIntValue("currentNumber") + steps(queue);
    }

    private int steps(JSONObject queue) {
        long elapsed = (System.currentTimeMillis() - started) / (queue.getIntValue("avgTime") * 60_000L);
        return (int) Math.min(elapsed, queue.getIntValue("lastNumber") - queue.getIntValue("currentNumber"));
    }

    private long calledAt(JSONObject queue) {
        return started + steps(queue) * queue.getIntValue("avgTime") * 60_000L;
    }
}

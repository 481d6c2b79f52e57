/*
 * Stand-in for the hospital's evaluation API (test and manual-run code, not part of the app): the evaluation templates
 * and the patients' evaluations of doctors, seeded from hospital.json. A visited booking that is evaluable (isEvaluable
 * 1) takes one evaluation of its doctor on the template's items; scores run 0 to 10. So does an ended consult
 * (ConsultApi) on its template.
 */
package com.dallavan.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.server.HospitalStore.ApiException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

final class EvaluateApi {

    private EvaluateApi() {
    }

    private static JSONObject template(HospitalStore store, String id) {
        for (JSONObject template : HospitalStore.list(store.data(), "evaluationTemplates")) {
            if (template.getString("templateId").equals(id)) {
                return template;
            }
        }
        throw new ApiException(0, "评价模板不存在");
    }

    static JSONObject template(HospitalStore store, Map<String, String> p) {
        synchronized (store) {
            return template(store, p.get("templateId"));
        }
    }

    private static List<JSONObject> evaluations(HospitalStore store, String templateIds, String doctorCode) {
        List<JSONObject> answer = new ArrayList<>();
        for (JSONObject evaluation : HospitalStore.list(store.data(), "evaluations")) {
            if (("," + templateIds + ",").contains("," + evaluation.getString("templateId") + ",")
                    && evaluation.getString("doctorCode").equals(doctorCode)) {
                answer.add(0, evaluation);
            }
        }
        return answer;
    }

    /** The mean of an evaluation's scores (0 to 10). */
    private static double average(JSONObject evaluation) {
        double sum = 0;
        List<JSONObject> scores = HospitalStore.list(evaluation, "scoreList");
        for (JSONObject score : scores) {
            sum += score.getDoubleValue("score");
        }
        return scores.isEmpty() ? 0 : Math.round(sum / scores.size() * 10) / 10.0;
    }

    /** A doctor's rating on a 5-point scale: half the mean of his evaluations. */
    static double doctorScore(HospitalStore store, String doctorCode) {
        List<JSONObject> evaluations = evaluations(store, "1,2,3", doctorCode);
        double sum = 0;
        for (JSONObject evaluation : evaluations) {
            sum += average(evaluation);
        }
        return evaluations.isEmpty() ? 0 : Math.round(sum / evaluations.size() * 5) / 10.0;
    }

    /** The labels ({id, title}) of the template items named by ids. */
    private static JSONArray labels(JSONObject template, JSONArray ids) {
        JSONArray labels = new JSONArray();
        for (JSONObject label : HospitalStore.list(template, "labelList")) {
            if (ids.contains(label.getIntValue("id"))) {
                labels.add(label);
            }
        }
        return labels;
    }

    /** A page (pageNo from 1) of a doctor's evaluations, newest first (EvaluateVo). */
    static List<JSONObject> page(HospitalStore store, Map<String, String> p) {
        int pageNo = Math.max(1, Integer.parseInt(p.getOrDefault("pageNo", "1")));
        int pageSize = Integer.parseInt(p.getOrDefault("pageSize", "20"));
        synchronized (store) {
            List<JSONObject> all = evaluations(store, p.get("templateIdArr"), p.get("doctorCode"));
            List<JSONObject> page = new ArrayList<>();
            for (int i = (pageNo - 1) * pageSize; i < all.size() && i < pageNo * pageSize; i++) {
                JSONObject evaluation = all.get(i);
                JSONObject vo = new JSONObject(true);
                vo.put("patientName", evaluation.getString("patientName"));
                vo.put("evaluateTime", evaluation.getString("evaluateTime"));
                vo.put("content", evaluation.getString("content"));
                vo.put("score", average(evaluation));
                vo.put("labelList", labels(template(store, evaluation.getString("templateId")), evaluation.getJSONArray("labelIds")));
                page.add(vo);
            }
            return page;
        }
    }

    /** How often each label was given to the doctor (EvaluateLabVo with count). */
    static List<JSONObject> labelCounts(HospitalStore store, Map<String, String> p) {
        synchronized (store) {
            List<JSONObject> answer = new ArrayList<>();
            for (JSONObject evaluation : evaluations(store, p.get("templateIdArr"), p.get("doctorCode"))) {
                for (Object label : labels(template(store, evaluation.getString("templateId")), evaluation.getJSONArray("labelIds"))) {
                    JSONObject found = null;
                    for (JSONObject counted : answer) {
                        found = counted.getIntValue("id") == ((JSONObject) label).getIntValue("id") ? counted : found;
                    }
                    if (found == null) {
                        found = new JSONObject(true);
                        found.putAll((JSONObject) label);
                        answer.add(found);
                    }
                    found.put("count", found.getIntValue("count") + 1);
                }
            }
            return answer;
        }
    }

    private static JSONObject evaluation(HospitalStore store, String templateId, String correlationId) {
        for (JSONObject evaluation : HospitalStore.list(store.data(), "evaluations")) {
            if (evaluation.getString("templateId").equals(templateId) && correlationId.equals(evaluation.getString("correlationId"))) {
                return evaluation;
            }
        }
        return null;
    }

    /** What is evaluated: the account's consult for the consults' templates (1 online, 3 follow-up), else its booking. */
    private static JSONObject evaluated(HospitalStore store, JSONObject account, Map<String, String> p) {
        if ("1".equals(p.get("templateId")) || "3".equals(p.get("templateId"))) {
            return ConsultApi.current(store, account, p.get("correlationId"));
        }
        return AppointApi.record(account, p.get("correlationId"));
    }

    /** The evaluation of the account's booking (EvaluateDetailVo), or only whether it can be evaluated. */
    static JSONObject detail(HospitalStore store, JSONObject account, Map<String, String> p) {
        synchronized (store) {
            JSONObject record = evaluated(store, account, p);
            JSONObject evaluation = evaluation(store, p.get("templateId"), p.get("correlationId"));
            JSONObject vo = new JSONObject(true);
            vo.put("isEvaluable", record.getIntValue("isEvaluable"));
            if (evaluation != null) {
                JSONObject template = template(store, evaluation.getString("templateId"));
                JSONArray scores = new JSONArray();
                for (JSONObject score : HospitalStore.list(evaluation, "scoreList")) {
                    for (JSONObject item : HospitalStore.list(template, "scoreList")) {
                        if (item.getIntValue("id") == score.getIntValue("id")) {
                            JSONObject row = new JSONObject(true);
                            row.putAll(item);
                            row.put("score", score.getDoubleValue("score"));
                            scores.add(row);
                        }
                    }
                }
                vo.put("status", 1);
                vo.put("evaluateTime", evaluation.getString("evaluateTime"));
                vo.put("content", evaluation.getString("content"));
                vo.put("averageScore", average(evaluation));
                vo.put("labelList", labels(template, evaluation.getJSONArray("labelIds")));
                vo.put("scoreList", scores);
            }
            return vo;
        }
    }

    /** Keeps the evaluation of an evaluable booking of the account; the booking is then no longer evaluable. */
    static void add(HospitalStore store, JSONObject account, Map<String, String> p) {
        synchronized (store) {
            JSONObject template = template(store, p.get("templateId"));
            JSONObject record = evaluated(store, account, p);
            if (record.getIntValue("isEvaluable") != 1) {
                throw new ApiException(0, "该就诊记录不可评价");
            }
            JSONArray labelIds = new JSONArray();
            for (JSONObject label : parse(p.get("labelList"))) {
                labelIds.add(label.getIntValue("id"));
            }
            JSONArray scores = new JSONArray();
            for (JSONObject score : parse(p.get("scoreList"))) {
                if (score.getDoubleValue("score") < 0 || score.getDoubleValue("score") > 10) {
                    throw new ApiException(0, "评分须在0到10之间");
                }
                scores.add(score);
            }
            if (template.getIntValue("isScoreService") == 1 && scores.size() != template.getJSONArray("scoreList").size()) {
                throw new ApiException(0, "请对每一项打分");
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
            JSONObject evaluation = new JSONObject(true);
            evaluation.put("templateId", template.getString("templateId"));
            evaluation.put("correlationId", p.get("correlationId"));
            evaluation.put("doctorCode", record.getString("doctorCode"));
            evaluation.put("patientName", record.getString("patientName"));
            evaluation.put("evaluateTime", format.format(new Date()));
            evaluation.put("content", p.get("content"));
            evaluation.put("labelIds", labelIds);
            evaluation.put("scoreList", scores);
            store.data().getJSONArray("evaluations").add(evaluation);
            record.put("isEvaluable", 0);
        }
    }

    private static List<JSONObject> parse(String array) {
        List<JSONObject> items = new ArrayList<>();
        JSONArray parsed = array == null || array.isEmpty() ? new JSONArray() : JSON.parseArray(array);
        for (int i = 0; i < parsed.size(); i++) {
            items.add(parsed.getJSONObject(i));
        }
        return items;
    }
}

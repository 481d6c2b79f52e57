/*
 * Stand-in for the hospital's HTTP API (test and manual-run code, not part of the app): family members (就诊人) and
 * real-name certification. Members are kept in each account's "family" array (at most 6, the holder relation "0"
 * among them); the hospital's patient records ("patients" in hospital.json: ID number, reserved phone, medical cards)
 * decide which cards a member may bind. Binding a card certifies the member; unbinding the last one ends it ("2").
 * SMS codes go through HospitalStore, as for login.
 */
package com.dallavan.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.server.HospitalStore.ApiException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

final class FamilyApi {

    static final int MAX_MEMBERS = 6;

    private FamilyApi() {
    }

    /** One family call (account: the token's, null for util/*): the data to answer, or ApiException. */
    static Object call(HospitalStore store, String url, JSONObject account, Map<String, String> p) {
        synchronized (store) {
            switch (url) {
                case "auth/ainfo/contact/add":
                    add(store, account, p);
                    return null;
                case "auth/ainfo/contact/update":
                    fill(member(store, account, p.get("id")), p);
                    return null;
                case "auth/ainfo/contact/del":
                    delete(store, account, p.get("fid"));
                    return null;
                case "auth/ainfo/detail":
                    return detail(store, account, p.get("uid"));
                case "auth/ainfo/modify":
                    detail(store, account, p.get("uid"));
                    fill(store.self(account), p);
                    return null;
                case "auth/register/getHisPhone":
                    return hisPhone(store, member(store, account, p.get("fid")));
                case "util/sendSmsHisPhone":
                    sendSmsHisPhone(store, p);
                    return null;
                case "auth/ainfo/card/adds":
                    bindCards(store, member(store, account, p.get("fid")), p.get("cards"));
                    return null;
                case "auth/ainfo/card/add":
                    bindCard(store, member(store, account, p.get("fid")), p.get("cardtype"), p.get("cardnum"));
                    return null;
                case "auth/ainfo/card/del":
                    unbind(member(store, account, p.get("fid")), p.get("patientCode"));
                    return null;
                default:
                    throw new ApiException(-404, "接口不存在: " + url);
            }
        }
    }

    private static void add(HospitalStore store, JSONObject account, Map<String, String> p) {
        JSONArray family = account.getJSONArray("family");
        if (family.size() >= MAX_MEMBERS) {
            throw new ApiException(0, "最多添加" + MAX_MEMBERS + "位就诊人");
        }
        for (JSONObject member : HospitalStore.list(account, "family")) {
            if (member.getString("idcard").equalsIgnoreCase(p.get("idcard"))) {
                throw new ApiException(0, "该就诊人已添加");
            }
        }
        JSONObject member = new JSONObject(true);
        member.put("uid", account.getJSONObject("user").getIntValue("id"));
        member.put("id", store.nextFamilyId());
        member.put("patientcode", "");
        member.put("activated", 1);
        member.put("certificationValidityPeriod", "0");
        member.put("outpatientCardNo", "");
        member.put("outpatientCardId", 0);
        member.put("listHisBusCard", new JSONArray());
        member.put("inHosNumber", "");
        fill(member, p);
        family.add(member);
    }

    /** Sets a member's details from the form (add, update, modify); the holder's relation stays "0". */
    private static void fill(JSONObject member, Map<String, String> p) {
        if (blank(p.get("realname")) || blank(p.get("idcard"))) {
            throw new ApiException(0, "请填写姓名和证件号码");
        }
        boolean holder = "0".equals(member.getString("relation"));
        if (!holder && (blank(p.get("relation")) || "0".equals(p.get("relation").trim()))) {
            throw new ApiException(0, "请选择与户主关系");
        }
        if (p.get("sexcode") == null || !p.get("sexcode").matches("\\d+")) {
            throw new ApiException(0, "请选择性别");
        }
        member.put("realname", p.get("realname"));
        member.put("mobile", p.get("mobile"));
        if (!holder) {
            member.put("relation", p.get("relation").trim());
        }
        member.put("sexcode", Integer.parseInt(p.get("sexcode")));
        member.put("birthdate", day(p.get("birthdate")));
        member.put("cardtype", p.get("cardtype"));
        member.put("idcard", p.get("idcard"));
        JSONObject card = new JSONObject(true);
        card.put("idcard", p.get("idcard"));
        card.put("cardtype", p.get("cardtype"));
        member.put("listBasAccountCard", new JSONArray(new ArrayList<>(Arrays.asList(card))));
    }

    private static void delete(HospitalStore store, JSONObject account, String fid) {
        JSONObject member = member(store, account, fid);
        if ("0".equals(member.getString("relation"))) {
            throw new ApiException(0, "不能删除本人");
        }
        account.getJSONArray("family").remove(member);
    }

    /** The member of this account with id fid; the holder when fid is empty. */
    private static JSONObject member(HospitalStore store, JSONObject account, String fid) {
        if (blank(fid)) {
            return store.self(account);
        }
        for (JSONObject member : HospitalStore.list(account, "family")) {
            if (String.valueOf(member.getIntValue("id")).equals(fid.trim())) {
                return member;
            }
        }
        throw new ApiException(0, "就诊人不存在");
    }

    /** The holder's details (UserDetailVo) when uid is the token's user. */
    private static JSONObject detail(HospitalStore store, JSONObject account, String uid) {
        if (!String.valueOf(account.getJSONObject("user").getIntValue("id")).equals(uid)) {
            throw new ApiException(0, "用户不存在");
        }
        JSONObject self = store.self(account);
        JSONObject detail = new JSONObject(true);
        detail.put("uid", account.getJSONObject("user").getIntValue("id"));
        for (String key : Arrays.asList("realname", "sexcode", "birthdate", "cardtype", "idcard", "mobile")) {
            detail.put(key, self.get(key));
        }
        return detail;
    }

    // ---------------------------------------------------------------- the hospital's patient records

    /** The hospital's records of the person with this ID number (one per patient code). */
    private static List<JSONObject> records(HospitalStore store, String idcard) {
        List<JSONObject> answer = new ArrayList<>();
        for (JSONObject record : HospitalStore.list(store.data(), "patients")) {
            if (record.getString("patientIdentityCardNumber").equalsIgnoreCase(idcard)) {
                answer.add(record);
            }
        }
        if (answer.isEmpty()) {
            throw new ApiException(0, "未查询到您在本院的建档信息");
        }
        return answer;
    }

    /** The reserved phone (CertificateVo) and the cards of the member's records. */
    private static JSONObject hisPhone(HospitalStore store, JSONObject member) {
        JSONArray cards = new JSONArray();
        List<JSONObject> records = records(store, member.getString("idcard"));
        for (JSONObject record : records) {
            for (JSONObject card : HospitalStore.list(record, "cards")) {
                JSONObject vo = new JSONObject(true);
                vo.put("patientMedicalCardNumber", card.getString("patientMedicalCardNumber"));
                vo.put("patientMedicalCardType", card.getString("patientMedicalCardType"));
                vo.put("patientMedicalCardName", card.getString("patientMedicalCardName"));
                vo.put("patientNature", card.getString("patientNature"));
                vo.put("patientCode", record.getString("patientCode"));
                cards.add(vo);
            }
        }
        JSONObject answer = new JSONObject(true);
        answer.put("phone", records.get(0).getString("phone"));
        answer.put("listMedicalCard", cards);
        return answer;
    }

    /** Sends a code to the phone the patient left at the hospital, when name and ID number match a record. */
    private static void sendSmsHisPhone(HospitalStore store, Map<String, String> p) {
        JSONObject record = records(store, p.get("patientIdentityCardNumber")).get(0);
        if (!record.getString("patientName").equals(p.get("patientName"))) {
            throw new ApiException(0, "姓名与建档信息不符");
        }
        store.sendSmsCode(record.getString("phone"));
    }

    private static void bindCards(HospitalStore store, JSONObject member, String cards) {
        JSONArray wanted = cards == null ? null : JSON.parseArray(cards);
        if (wanted == null || wanted.isEmpty()) {
            throw new ApiException(0, "请选择要绑定的就诊卡");
        }
        for (int i = 0; i < wanted.size(); i++) {
            JSONObject card = wanted.getJSONObject(i);
            bindCard(store, member, card.getString("patientMedicalCardType"), card.getString("patientMedicalCardNumber"));
        }
    }

    /** Binds the card of this type and number when it is one of the member's records' cards; certifies the member. */
    private static void bindCard(HospitalStore store, JSONObject member, String type, String number) {
        for (JSONObject record : records(store, member.getString("idcard"))) {
            for (JSONObject card : HospitalStore.list(record, "cards")) {
                if (card.getString("patientMedicalCardType").equals(type)
                        && card.getString("patientMedicalCardNumber").equalsIgnoreCase(number)) {
                    JSONArray bound = member.getJSONArray("listHisBusCard");
                    bound.removeIf(b -> ((JSONObject) b).getString("patientBusCardNumber").equalsIgnoreCase(number));
                    bound.add(busCard(record, card));
                    member.put("certificationValidityPeriod", "1");
                    return;
                }
            }
        }
        throw new ApiException(0, "未查询到该就诊人的此卡信息");
    }

    /** A bound card as the lists show it (HisCardVo); patientBusCardId is the record's patient code. */
    private static JSONObject busCard(JSONObject record, JSONObject card) {
        JSONObject vo = new JSONObject(true);
        vo.put("patientName", record.getString("patientName"));
        vo.put("patientSex", record.getString("patientSex"));
        vo.put("patientBirthday", record.getString("patientBirthday"));
        vo.put("patientMobile", record.getString("phone"));
        vo.put("patientBusCardNumber", card.getString("patientMedicalCardNumber"));
        vo.put("patientBusCardId", record.getString("patientCode"));
        vo.put("patientBusCardType", card.getString("patientMedicalCardType"));
        vo.put("patientBusCardTypeDes", card.getString("patientMedicalCardName"));
        vo.put("patientIsHasBusCard", card.getIntValue("patientIsHasBusCard"));
        vo.put("patientBusCardBalance", card.getString("patientBusCardBalance"));
        return vo;
    }

    /** Unbinds every card of one patient record (patientCode); with none left the certification ends. */
    private static void unbind(JSONObject member, String patientCode) {
        JSONArray bound = member.getJSONArray("listHisBusCard");
        if (!bound.removeIf(b -> ((JSONObject) b).getString("patientBusCardId").equals(patientCode))) {
            throw new ApiException(0, "未绑定该账户");
        }
        if (bound.isEmpty()) {
            member.put("certificationValidityPeriod", "2");
        }
    }

    // ---------------------------------------------------------------- helpers

    private static boolean blank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** A "yyyy-MM-dd" day as milliseconds at its start in the hospital's zone. */
    private static long day(String text) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        format.setLenient(false);
        try {
            return format.parse(text == null ? "" : text.trim()).getTime();
        } catch (ParseException e) {
            throw new ApiException(0, "请选择出生日期");
        }
    }
}

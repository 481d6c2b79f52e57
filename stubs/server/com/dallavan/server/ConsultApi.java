/*
 * Stand-in for the hospital's online-consultation API (test and manual-run code, not part of the app): the consults
 * that the hospital's web app books (在线问诊 and 复诊配药, "consults" of each account), the patients' chat accounts
 * and the consults' chat groups. A consult keeps its state (consultStatus: 10 to pay, 21 paid and waiting for the
 * doctor, 22 to 24 in progress, 11 to 15 ended) and the times that state runs out: a paid consult the doctor has not
 * taken when its waiting time is up is refunded (12), one in progress ends (11) when its time is up and can then be
 * evaluated. Paying it (PayApi, busType 5) starts the waiting; the doctor's side (taking, ending) is the hospital's
 * own and is played by changing the data. Seeded times are seconds left when the server started.
 */
package com.dallavan.server;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.server.HospitalStore.ApiException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class ConsultApi {

    /** How long a paid consult waits for the doctor. */
    private static final int ACCEPT_SECONDS = 30 * 60;

    private ConsultApi() {
    }

    /** The account's consult of this id. */
    static JSONObject consult(JSONObject account, String consultId) {
        for (JSONObject consult : HospitalStore.list(account, "consults")) {
            if (consult.getString("consultId").equals(consultId)) {
                return consult;
            }
        }
        throw new ApiException(0, "问诊不存在");
    }

    /** Moves the consult on when the time of its state is up; the seconds left of that state. */
    private static long tick(HospitalStore store, JSONObject consult) {
        long now = System.currentTimeMillis();
        for (String deadline : new String[]{"acceptBefore", "endBefore"}) {
            String seeded = deadline.replace("Before", "RemainingSeconds");
            if (consult.containsKey(seeded)) {
                consult.put(deadline, store.startedAt + consult.getLongValue(seeded) * 1000);
                consult.remove(seeded);
            }
        }
        String status = consult.getString("consultStatus");
        String deadline = "21".equals(status) ? "acceptBefore" : status.matches("2[234]") ? "endBefore" : null;
        if (deadline == null) {
            return 0;
        }
        long left = (consult.getLongValue(deadline) - now) / 1000;
        if (left <= 0) {
            consult.put("consultStatus", "21".equals(status) ? "12" : "11");
            consult.put("isEvaluable", "21".equals(status) ? 0 : 1);
            return 0;
        }
        return left;
    }

    /** The account's consult of this id, as it stands now (EvaluateApi: whether it can be evaluated). */
    static JSONObject current(HospitalStore store, JSONObject account, String consultId) {
        JSONObject consult = consult(account, consultId);
        tick(store, consult);
        return consult;
    }

    /** The consult's state (ChatInfoVo), whoever asks: consult/details and consult/app/consultDetail need no login. */
    static JSONObject details(HospitalStore store, String consultId) {
        synchronized (store) {
            for (JSONObject account : HospitalStore.list(store.data(), "accounts")) {
                for (JSONObject consult : HospitalStore.list(account, "consults")) {
                    if (consult.getString("consultId").equals(consultId)) {
                        long left = tick(store, consult);
                        String status = consult.getString("consultStatus");
                        JSONObject vo = new JSONObject(true);
                        vo.put("consultId", consultId);
                        vo.put("consultStatus", status);
                        vo.put("createTime", consult.getString("createTime"));
                        vo.put("acceptRemainingSeconds", "21".equals(status) ? left : 0);
                        vo.put("endRemainingSeconds", status.matches("2[234]") ? left : 0);
                        return vo;
                    }
                }
            }
            throw new ApiException(0, "问诊不存在");
        }
    }

    /** The account's chat account (ChatUserVo), made at its first consult chat. */
    static JSONObject imUser(HospitalStore store, JSONObject account) {
        synchronized (store) {
            if (!account.containsKey("imUser")) {
                JSONObject user = account.getJSONObject("user");
                JSONObject im = new JSONObject(true);
                im.put("userId", user.getIntValue("id"));
                im.put("userName", "p" + user.getIntValue("id"));
                im.put("password", UUID.randomUUID().toString().replace("-", ""));
                im.put("nickName", store.self(account).getString("realname"));
                im.put("avatar", user.getString("header"));
                im.put("activated", true);
                account.put("imUser", im);
            }
            return account.getJSONObject("imUser");
        }
    }

    /** The consult's chat group (ChatGroupVo), or nothing while none was made for it. */
    static JSONObject group(HospitalStore store, JSONObject account, String consultId) {
        synchronized (store) {
            JSONObject consult = consult(account, consultId);
            if (!consult.containsKey("groupId")) {
                return null;
            }
            JSONObject group = new JSONObject(true);
            group.put("groupId", consult.getString("groupId"));
            group.put("groupName", "问诊" + consultId);
            group.put("owner", consult.getString("doctorIm"));
            group.put("maxUsers", 3);
            group.put("membersOnly", true);
            return group;
        }
    }

    /** Makes the chat group of the consult the account's confirmed trade paid for (once). */
    static void createGroup(HospitalStore store, JSONObject account, Map<String, String> p) {
        synchronized (store) {
            for (JSONObject trade : HospitalStore.list(store.data(), "payTrades")) {
                if (trade.getString("outTradeNo").equals(p.get("outTradeNo"))
                        && trade.getIntValue("uid") == account.getJSONObject("user").getIntValue("id")) {
                    if (!trade.getBooleanValue("settled")) {
                        throw new ApiException(0, "订单未支付");
                    }
                    if (!"5".equals(trade.getJSONObject("body").getString("busType"))) {
                        throw new ApiException(0, "该订单不是问诊订单");
                    }
                    JSONObject consult = consult(account, trade.getJSONObject("body").getString("consultId"));
                    consult.putIfAbsent("groupId", "G" + consult.getString("consultId"));
                    return;
                }
            }
            throw new ApiException(0, "交易不存在");
        }
    }

    /** Checks a consult fee about to be paid (PayApi): the account's consult, still to pay, of that amount. */
    static void checkUnpaid(JSONObject account, String consultId, BigDecimal amount) {
        JSONObject consult = consult(account, consultId);
        if (!"10".equals(consult.getString("consultStatus"))) {
            throw new ApiException(0, "该问诊已支付或已失效");
        }
        if (new BigDecimal(consult.getString("fee")).compareTo(amount) != 0) {
            throw new ApiException(0, "支付金额与订单不符");
        }
    }

    /** A paid consult fee (PayApi): the consult waits for the doctor. */
    static void paid(JSONObject account, String consultId) {
        JSONObject consult = consult(account, consultId);
        consult.put("consultStatus", "21");
        consult.put("acceptBefore", System.currentTimeMillis() + ACCEPT_SECONDS * 1000L);
    }

    /** The last messages kept of the account's consult chat group (MessageVo), oldest first. */
    static List<JSONObject> messages(HospitalStore store, JSONObject account, Map<String, String> p) {
        synchronized (store) {
            int total = Integer.parseInt(p.getOrDefault("total", "20"));
            for (JSONObject consult : HospitalStore.list(account, "consults")) {
                if (p.get("groupId") != null && p.get("groupId").equals(consult.getString("groupId"))) {
                    List<JSONObject> all = HospitalStore.list(consult, "messages");
                    return new ArrayList<>(all.subList(Math.max(0, all.size() - total), all.size()));
                }
            }
            throw new ApiException(0, "聊天群组不存在");
        }
    }
}

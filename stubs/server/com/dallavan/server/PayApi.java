/*
 * Stand-in for the hospital's payment API and for the payment platform it hands orders to (test and manual-run code,
 * not part of the app). auth/agPay/generatePaySignature turns an order of any business (PayBodyVo "body": busType 1
 * registration fee, others for later packages) into a signed trade for the HealthPay SDK; the platform endpoint
 * (hpay/pay, the trade's appPayUrl) is where the SDK reports a payment; auth/agPay/payProcessTrade (and the retry,
 * payProcessTradeForICBC) confirms a trade only once the platform has it paid, and then settles the business: a
 * paid registration fee makes the booking paid, a paid budget of outpatient bills (busType 2, BillApi) its bills.
 * Trades are kept under "payTrades" in the store's data.
 */
package com.dallavan.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.server.HospitalStore.ApiException;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

final class PayApi {

    static final String DEVELOPER_ID = "HP-DEV-0001";

    private PayApi() {
    }

    private static JSONArray trades(HospitalStore store) {
        if (!store.data().containsKey("payTrades")) {
            store.data().put("payTrades", new JSONArray());
        }
        return store.data().getJSONArray("payTrades");
    }

    private static String sign(String encryptData) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest((DEVELOPER_ID + encryptData).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A signed trade for the SDK (PayOrderVo); the business's order is checked first. */
    static JSONObject signature(HospitalStore store, JSONObject account, Map<String, String> p) {
        if (!"2".equals(p.get("paytype")) && !"3".equals(p.get("paytype"))) {
            throw new ApiException(0, "请选择支付方式");
        }
        BigDecimal amount;
        JSONObject body;
        try {
            amount = new BigDecimal(p.get("Amt"));
            body = JSONObject.parseObject(p.get("body"));
        } catch (RuntimeException e) {
            throw new ApiException(0, "支付参数错误");
        }
        if (amount.signum() <= 0 || amount.stripTrailingZeros().scale() > 2 || body == null) {
            throw new ApiException(0, "支付参数错误");
        }
        synchronized (store) {
            if ("1".equals(body.getString("busType"))) {
                JSONObject record = AppointApi.unpaid(account, body.getString("hisOrderNumber"));
                if (new BigDecimal(record.getString("regFee")).compareTo(amount) != 0) {
                    throw new ApiException(0, "支付金额与订单不符");
                }
                if (!record.getString("outpatientType").equals(body.getString("outpatientType"))) {
                    throw new ApiException(0, "门诊类型与订单不符");
                }
            } else if ("5".equals(body.getString("busType"))) {
                ConsultApi.checkUnpaid(account, body.getString("consultId"), amount);
            }
            AccountApi.checkPay(store, account, body);
            if ("2".equals(body.getString("busType"))) {
                BillApi.budget(store, account, body.getString("paymentBudgetNumber"), amount);
            }
            JSONObject trade = new JSONObject(true);
            trade.put("outTradeNo", "T" + UUID.randomUUID().toString().replace("-", "").substring(0, 20));
            trade.put("uid", account.getJSONObject("user").getIntValue("id"));
            trade.put("amount", amount.toPlainString());
            trade.put("payType", p.get("paytype"));
            trade.put("body", body);
            trade.put("paid", false);
            trade.put("settled", false);
            String data = Base64.getEncoder().encodeToString(trade.toJSONString().getBytes(StandardCharsets.UTF_8));
            trade.put("encryptData", data);
            trades(store).add(trade);
            JSONObject order = new JSONObject(true);
            order.put("outTradeNo", trade.getString("outTradeNo"));
            order.put("developerId", DEVELOPER_ID);
            order.put("appPayUrl", "/api/hpay/pay");
            order.put("encryptData", data);
            order.put("sign", sign(data));
            return order;
        }
    }

    /** The payment platform: the SDK reports the signed trade paid. */
    static void platformPay(HospitalStore store, Map<String, String> p) {
        synchronized (store) {
            for (Object item : trades(store)) {
                JSONObject trade = (JSONObject) item;
                if (trade.getString("encryptData").equals(p.get("encryptData"))) {
                    if (!DEVELOPER_ID.equals(p.get("developerId")) || !sign(trade.getString("encryptData")).equals(p.get("sign"))) {
                        throw new ApiException(0, "签名错误");
                    }
                    trade.put("paid", true);
                    return;
                }
            }
            throw new ApiException(0, "交易不存在");
        }
    }

    /** Confirms the account's trade once the platform has it paid, and settles its business once. */
    static void confirm(HospitalStore store, JSONObject account, Map<String, String> p) {
        synchronized (store) {
            for (Object item : trades(store)) {
                JSONObject trade = (JSONObject) item;
                if (trade.getString("outTradeNo").equals(p.get("outTradeNo"))
                        && trade.getIntValue("uid") == account.getJSONObject("user").getIntValue("id")) {
                    if (!trade.getBooleanValue("paid")) {
                        throw new ApiException(0, "订单未支付");
                    }
                    if (!trade.getBooleanValue("settled")) {
                        settle(store, account, trade);
                        trade.put("settled", true);
                    }
                    return;
                }
            }
            throw new ApiException(0, "交易不存在");
        }
    }

    private static void settle(HospitalStore store, JSONObject account, JSONObject trade) {
        JSONObject body = trade.getJSONObject("body");
        switch (String.valueOf(body.getString("busType"))) {
            case "1":
                AppointApi.paid(AppointApi.record(account, body.getString("hisOrderNumber")));
                break;
            case "2":
                BillApi.settle(store, account, BillApi.budget(store, account, body.getString("paymentBudgetNumber"),
                        new BigDecimal(trade.getString("amount"))));
                break;
            case "3":
                AccountApi.recharge(store, trade);
                break;
            case "4":
                AccountApi.deposit(store, trade);
                break;
            case "5":
                ConsultApi.paid(account, body.getString("consultId"));
                break;
            default:
                break;   // other businesses keep the paid trade on record
        }
    }
}

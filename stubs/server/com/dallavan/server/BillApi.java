/*
 * Stand-in for the hospital's HTTP API (test and manual-run code, not part of the app): outpatient bills. A family
 * member's bills to pay per medical card (clinic: outpatientType 1, cloud: 2) and paid invoices; the cloud order's
 * express fee and decoction cost; the pre-settlement (budget) of ticked bills, paid through the pay flow (PayApi,
 * busType 2) or, for a zero amount, at once. A settled budget moves its bills to one paid invoice; a cloud bill's
 * drugs become a drug order (orders). Data: HospitalStore, seeded from hospital.json (toPayBills, paidInvoices,
 * billCharges); budgets are kept under "billBudgets".
 */
package com.dallavan.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.server.HospitalStore.ApiException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

final class BillApi {

    private BillApi() {
    }

    /** Bills to pay (clinic or cloud) of the account's family member, per medical card (ToPayParentVo). */
    static List<JSONObject> toPay(HospitalStore store, JSONObject account, Map<String, String> p) {
        synchronized (store) {
            ReportApi.patient(account, p.get("patientCode"));
            return byCard(HospitalStore.list(store.data(), "toPayBills"), p, "medicalInformation");
        }
    }

    /** Paid invoices (clinic or cloud) of the account's family member, per card, newest first (PayedParentVo). */
    static List<JSONObject> paid(HospitalStore store, JSONObject account, Map<String, String> p) {
        synchronized (store) {
            ReportApi.patient(account, p.get("patientCode"));
            List<JSONObject> invoices = HospitalStore.list(store.data(), "paidInvoices");
            invoices.sort((a, b) -> b.getString("costDate").compareTo(a.getString("costDate")));
            return byCard(invoices, p, "invoiceList");
        }
    }

    private static List<JSONObject> byCard(List<JSONObject> items, Map<String, String> p, String listKey) {
        Map<String, JSONObject> cards = new LinkedHashMap<>();
        for (JSONObject item : items) {
            if (item.getString("patientCode").equals(p.get("patientCode"))
                    && item.getString("outpatientType").equals(p.get("outpatientType"))) {
                JSONObject card = cards.computeIfAbsent(item.getString("patientMedicalCardNumber"), number -> {
                    JSONObject vo = new JSONObject(true);
                    vo.put("patientCode", item.getString("patientCode"));
                    vo.put("patientMedicalCardType", item.getString("patientMedicalCardType"));
                    vo.put("patientMedicalCardNumber", number);
                    vo.put(listKey, new JSONArray());
                    return vo;
                });
                card.getJSONArray(listKey).add(item);
            }
        }
        return new ArrayList<>(cards.values());
    }

    /** The unpaid bills listed ("a,b"), all of one of the account's family members. */
    private static List<JSONObject> bills(HospitalStore store, JSONObject account, String numbers) {
        List<String> wanted = Arrays.asList(String.valueOf(numbers).split(","));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject bill : HospitalStore.list(store.data(), "toPayBills")) {
            if (wanted.contains(bill.getString("identificationNumber"))) {
                ReportApi.patient(account, bill.getString("patientCode"));
                found.add(bill);
            }
        }
        if (found.size() != wanted.size()) {
            throw new ApiException(0, "缴费项目不存在或已缴费");
        }
        for (JSONObject bill : found) {
            if (!bill.getString("patientCode").equals(found.get(0).getString("patientCode"))) {
                throw new ApiException(0, "请选择同一就诊人的缴费项目");
            }
        }
        return found;
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static BigDecimal expressCost(HospitalStore store, String province) {
        JSONObject costs = store.data().getJSONObject("billCharges").getJSONObject("expressCosts");
        return new BigDecimal(costs.containsKey(province) ? costs.getString(province) : costs.getString("*"));
    }

    private static void checkAddress(Map<String, String> p) {
        for (String key : Arrays.asList("province", "detailedAddress", "consigneeName", "consigneePhone")) {
            if (p.get(key) == null || p.get(key).trim().isEmpty()) {
                throw new ApiException(0, "请填写完整的收货地址");
            }
        }
    }

    /** The express fee of a cloud order to this address (ExpressCostVo). */
    static JSONObject expressCost(HospitalStore store, JSONObject account, Map<String, String> p) {
        synchronized (store) {
            bills(store, account, p.get("identificationNumber"));
            checkAddress(p);
            JSONObject answer = new JSONObject(true);
            answer.put("expressCost", money(expressCost(store, p.get("province"))));
            return answer;
        }
    }

    private static int doses(List<JSONObject> bills) {
        int doses = 0;
        for (JSONObject bill : bills) {
            doses += bill.getIntValue("herbalDoses");
        }
        return doses;
    }

    /** The decoction of the herbal drugs of these bills (BoilDrugCostVo); number "0" when there are none. */
    static JSONObject boilCost(HospitalStore store, JSONObject account, Map<String, String> p) {
        synchronized (store) {
            int doses = doses(bills(store, account, p.get("identificationNumber")));
            JSONObject charges = store.data().getJSONObject("billCharges");
            JSONObject answer = new JSONObject(true);
            answer.put("number", String.valueOf(doses));
            answer.put("price", charges.getString("boilPrice"));
            answer.put("unit", charges.getString("boilUnit"));
            answer.put("amount", money(boilCost(store, doses)));
            return answer;
        }
    }

    private static BigDecimal boilCost(HospitalStore store, int doses) {
        String price = store.data().getJSONObject("billCharges").getString("boilPrice");
        return new BigDecimal(price).multiply(BigDecimal.valueOf(doses));
    }

    /** Pre-settles the ticked bills (BudgetVo): their costs, plus the express fee and the decoction if asked. */
    static JSONObject budget(HospitalStore store, JSONObject account, Map<String, String> p) {
        synchronized (store) {
            List<JSONObject> bills = bills(store, account, p.get("identificationNumbers"));
            boolean cloud = "2".equals(bills.get(0).getString("outpatientType"));
            String takeWay = p.get("takeWay");
            BigDecimal amount = BigDecimal.ZERO;
            for (JSONObject bill : bills) {
                amount = amount.add(new BigDecimal(bill.getString("totalCost")));
            }
            if (!"1".equals(takeWay) && !(cloud && "2".equals(takeWay))) {
                throw new ApiException(0, "请选择取药方式");
            }
            if ("2".equals(takeWay)) {
                checkAddress(p);
                amount = amount.add(expressCost(store, p.get("province")));
            }
            if ("1".equals(p.get("boilSign"))) {
                if (!cloud || doses(bills) == 0) {
                    throw new ApiException(0, "所选项目无需代煎");
                }
                amount = amount.add(boilCost(store, doses(bills)));
            }
            if (!store.data().containsKey("billBudgets")) {
                store.data().put("billBudgets", new JSONArray());
            }
            JSONArray budgets = store.data().getJSONArray("billBudgets");
            String number = String.format("%s%04d", format("yyyyMMdd").format(new Date()), budgets.size() + 1);
            JSONObject budget = new JSONObject(true);
            budget.put("paymentBudgetNumber", "YJS" + number);
            budget.put("invoiceNumber", "FP" + number);
            budget.put("amount", money(amount));
            budget.put("uid", account.getJSONObject("user").getIntValue("id"));
            budget.put("identificationNumbers", p.get("identificationNumbers"));
            budget.put("takeWay", takeWay);
            budgets.add(budget);
            JSONObject answer = new JSONObject(true);
            answer.put("amount", budget.getString("amount"));
            answer.put("invoiceNumber", budget.getString("invoiceNumber"));
            answer.put("paymentBudgetNumber", budget.getString("paymentBudgetNumber"));
            return answer;
        }
    }

    /** The account's budget with this number whose bills are still to pay; its amount must be the one paid. */
    static JSONObject budget(HospitalStore store, JSONObject account, String paymentBudgetNumber, BigDecimal paid) {
        for (JSONObject budget : HospitalStore.list(store.data(), "billBudgets")) {
            if (budget.getString("paymentBudgetNumber").equals(paymentBudgetNumber)
                    && budget.getIntValue("uid") == account.getJSONObject("user").getIntValue("id")) {
                bills(store, account, budget.getString("identificationNumbers"));
                if (new BigDecimal(budget.getString("amount")).compareTo(paid) != 0) {
                    throw new ApiException(0, "支付金额与订单不符");
                }
                return budget;
            }
        }
        throw new ApiException(0, "预结算不存在，请重新结算");
    }

    /** A budget of 0 is paid without the payment platform. */
    static void payZero(HospitalStore store, JSONObject account, Map<String, String> p) {
        synchronized (store) {
            JSONObject budget = budget(store, account, p.get("paymentBudgetNumber"), BigDecimal.ZERO);
            if (new BigDecimal(p.get("payAmount")).signum() != 0) {
                throw new ApiException(0, "支付金额与订单不符");
            }
            settle(store, account, budget);
        }
    }

    /** The budget is paid: its bills become one paid invoice, a cloud bill's drugs a drug order. */
    static void settle(HospitalStore store, JSONObject account, JSONObject budget) {
        List<JSONObject> bills = bills(store, account, budget.getString("identificationNumbers"));
        JSONObject first = bills.get(0);
        String now = format("yyyy-MM-dd HH:mm:ss").format(new Date());
        JSONObject invoice = new JSONObject(true);
        for (String key : Arrays.asList("patientCode", "patientMedicalCardType", "patientMedicalCardNumber",
                "outpatientType", "medicalDate")) {
            invoice.put(key, first.getString(key));
        }
        invoice.put("invoiceNumber", budget.getString("invoiceNumber"));
        invoice.put("costDate", now);
        invoice.put("patientName", ReportApi.patient(account, first.getString("patientCode")).getString("realname"));
        invoice.put("amount", budget.getString("amount"));
        invoice.put("invoiceStatus", "0");
        JSONArray costs = new JSONArray();
        for (JSONObject bill : bills) {
            JSONArray drugs = new JSONArray();
            for (JSONObject item : HospitalStore.list(bill, "mergingItems")) {
                for (JSONObject detail : HospitalStore.list(item, "detailsItems")) {
                    JSONObject cost = new JSONObject(true);
                    cost.put("costName", detail.getString("itemName"));
                    cost.put("cost", detail.getString("amount"));
                    cost.put("executionStatus", "0");
                    cost.put("execute", item.getString("execute"));
                    cost.put("remark", item.getString("remark"));
                    costs.add(cost);
                    if (Arrays.asList("1", "2", "3", "4").contains(item.getString("mergingCode"))) {
                        drugs.add(cost.clone());
                    }
                }
            }
            store.data().getJSONArray("toPayBills").remove(bill);
            if ("2".equals(bill.getString("outpatientType")) && !drugs.isEmpty()) {
                store.data().getJSONArray("orders").add(order(store, bill, invoice, budget, drugs));
            }
        }
        invoice.put("costList", costs);
        store.data().getJSONArray("paidInvoices").add(invoice);
    }

    private static JSONObject order(HospitalStore store, JSONObject bill, JSONObject invoice, JSONObject budget,
                                    JSONArray drugs) {
        JSONObject order = new JSONObject(true);
        for (String key : Arrays.asList("invoiceNumber", "patientCode", "costDate", "medicalDate", "amount",
                "patientName")) {
            order.put(key, invoice.getString(key));
        }
        order.put("orderType", "1");
        order.put("invoiceStatus", "1");
        order.put("pharmacyId", bill.getString("pharmacyId"));
        for (JSONObject pharmacy : HospitalStore.list(store.data(), "pharmacies")) {
            if (pharmacy.getString("pharmacyId").equals(bill.getString("pharmacyId"))) {
                order.put("pharmacyName", pharmacy.getString("pharmacyName"));
            }
        }
        order.put("takeWay", "2".equals(budget.getString("takeWay")) ? "2" : "0");
        order.put("emergencyNumber", bill.getString("emergencyNumber"));
        order.put("costList", drugs);
        return order;
    }

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format;
    }
}

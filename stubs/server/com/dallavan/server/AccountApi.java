/*
 * Stand-in for the hospital's HTTP API (test and manual-run code, not part of the app): a patient's outpatient expenses
 * (outpatientExpenses: one per invoice, department, doctor and card from its visit), the card accounts of the hospital's
 * patient records (balance on the record's first card in "patients" and on the bound copies in the families; the
 * transactions and the unpaid outpatient fees under hisAccounts) and inpatient stays (inpatientStays: deposits, and the
 * fees charged each day of the stay up to its discharge, or up to yesterday while the patient is in; a date written
 * "day-N HH:mm:ss" is N days before today). A paid recharge (busType 3) raises the balance and adds a transaction; a
 * paid deposit (busType 4) adds a record to the current stay. Only the account's own family members' data is answered.
 */
package com.dallavan.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.server.HospitalStore.ApiException;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AccountApi {

    private static final ZoneId HOSPITAL = ZoneId.of("Asia/Shanghai");
    private static final String[] PAY_CHANNELS = {"", "", "支付宝", "微信"};

    private AccountApi() {
    }

    // ---------------------------------------------------------------- outpatient expenses

    /** The seeded expenses, and the invoices paid since (BillApi's paidInvoices) that the seed does not hold. */
    private static List<JSONObject> expenses(HospitalStore store) {
        List<JSONObject> expenses = HospitalStore.list(store.data(), "outpatientExpenses");
        List<String> numbers = new ArrayList<>();
        expenses.forEach(expense -> numbers.add(expense.getString("invoiceNumber")));
        for (JSONObject invoice : HospitalStore.list(store.data(), "paidInvoices")) {
            if (!numbers.contains(invoice.getString("invoiceNumber"))) {
                JSONObject expense = new JSONObject(true);
                for (String key : new String[]{"invoiceNumber", "patientCode", "costDate", "medicalDate",
                        "patientMedicalCardNumber"}) {
                    expense.put(key, invoice.get(key));
                }
                expense.put("costAmount", invoice.getString("amount"));
                expense.put("invoiceStatus", "0".equals(invoice.getString("invoiceStatus")) ? "已开票" : "已作废");
                expense.put("settlementDetails", new JSONArray());
                JSONArray items = new JSONArray();
                for (JSONObject cost : HospitalStore.list(invoice, "costList")) {
                    JSONObject item = new JSONObject(true);
                    item.put("itemName", cost.getString("costName"));
                    item.put("itemAmount", cost.getString("cost"));
                    items.add(item);
                }
                expense.put("itemDetails", items);
                expenses.add(expense);
            }
        }
        return expenses;
    }

    /** The patient's expenses, newest first (MzfyVo fields). */
    static List<JSONObject> expenses(HospitalStore store, JSONObject account, String patientCode) {
        synchronized (store) {
            ReportApi.patient(account, patientCode);
            List<JSONObject> answer = new ArrayList<>();
            for (JSONObject expense : expenses(store)) {
                if (expense.getString("patientCode").equals(patientCode)) {
                    JSONObject vo = new JSONObject(true);
                    for (String key : new String[]{"invoiceNumber", "patientCode", "costDate", "costAmount", "invoiceStatus"}) {
                        vo.put(key, expense.get(key));
                    }
                    vo.put("hospitalName", store.data().getString("hospitalName"));
                    answer.add(vo);
                }
            }
            answer.sort((a, b) -> b.getString("costDate").compareTo(a.getString("costDate")));
            return answer;
        }
    }

    /** One expense with its visit's department, doctor and card, its settlement and items (MzfyDetailVo fields). */
    static JSONObject expense(HospitalStore store, JSONObject account, String patientCode, String invoiceNumber) {
        synchronized (store) {
            JSONObject member = ReportApi.patient(account, patientCode);
            for (JSONObject expense : expenses(store)) {
                if (expense.getString("patientCode").equals(patientCode) && expense.getString("invoiceNumber").equals(invoiceNumber)) {
                    JSONObject vo = new JSONObject(true);
                    vo.putAll(expense);
                    vo.put("patientName", member.getString("realname"));
                    vo.put("hospitalName", store.data().getString("hospitalName"));
                    for (JSONObject visit : HospitalStore.list(store.data(), "visits")) {
                        if (visit.getString("emergencyNumber").equals(expense.getString("emergencyNumber"))) {
                            for (String key : new String[]{"departmentName", "doctorName", "patientNature", "patientMedicalCardNumber"}) {
                                vo.put(key, visit.get(key));
                            }
                            vo.put("medicalDate", visit.getString("diagnosisDate"));
                        }
                    }
                    return vo;
                }
            }
            throw new ApiException(0, "未查询到费用详情");
        }
    }

    // ---------------------------------------------------------------- card accounts

    /** The patient record of this code (patientBusCardId) when a member of the account has one of its cards bound. */
    private static JSONObject cardRecord(HospitalStore store, JSONObject account, String patientCode) {
        if (patientCode == null || patientCode.isEmpty()) {
            throw new ApiException(0, "请选择就诊卡");
        }
        for (JSONObject member : HospitalStore.list(account, "family")) {
            for (JSONObject card : HospitalStore.list(member, "listHisBusCard")) {
                if (patientCode.equals(card.getString("patientBusCardId"))) {
                    for (JSONObject record : HospitalStore.list(store.data(), "patients")) {
                        if (record.getString("patientCode").equals(patientCode)) {
                            return record;
                        }
                    }
                }
            }
        }
        throw new ApiException(0, "未绑定该就诊卡");
    }

    private static BigDecimal balance(JSONObject record) {
        return new BigDecimal(HospitalStore.list(record, "cards").get(0).getString("patientBusCardBalance"));
    }

    /** The record's account (transactions, unpaidAmount); an empty one is kept for a record without. */
    private static JSONObject hisAccount(HospitalStore store, String patientCode) {
        if (!store.data().containsKey("hisAccounts")) {
            store.data().put("hisAccounts", new JSONArray());
        }
        for (JSONObject hisAccount : HospitalStore.list(store.data(), "hisAccounts")) {
            if (hisAccount.getString("patientCode").equals(patientCode)) {
                return hisAccount;
            }
        }
        JSONObject hisAccount = new JSONObject(true);
        hisAccount.put("patientCode", patientCode);
        hisAccount.put("unpaidAmount", "0.00");
        hisAccount.put("transactions", new JSONArray());
        store.data().getJSONArray("hisAccounts").add(hisAccount);
        return hisAccount;
    }

    /** The balance and the transactions by month, newest first (AccountVo); only for the token's own user. */
    static JSONObject queryAccount(HospitalStore store, JSONObject account, Map<String, String> p) {
        synchronized (store) {
            if (!String.valueOf(account.getJSONObject("user").getIntValue("id")).equals(p.get("uid"))) {
                throw new ApiException(0, "用户不存在");
            }
            JSONObject record = cardRecord(store, account, p.get("patientCode"));
            List<JSONObject> items = HospitalStore.list(hisAccount(store, p.get("patientCode")), "transactions");
            items.sort((a, b) -> b.getString("itemTime").compareTo(a.getString("itemTime")));
            Map<String, JSONArray> months = new LinkedHashMap<>();
            for (JSONObject item : items) {
                months.computeIfAbsent(item.getString("itemTime").substring(0, 7), month -> new JSONArray()).add(item);
            }
            JSONArray detail = new JSONArray();
            for (Map.Entry<String, JSONArray> month : months.entrySet()) {
                JSONObject vo = new JSONObject(true);
                vo.put("consumptionDate", month.getKey());
                vo.put("consumptionItems", month.getValue());
                detail.add(vo);
            }
            JSONObject answer = new JSONObject(true);
            answer.put("accountBalance", balance(record).toPlainString());
            answer.put("consumptionDetail", detail);
            return answer;
        }
    }

    /** The balance, the unpaid outpatient fees and what is still to pay beyond the balance (RechargeVo). */
    static JSONObject unpaidAmount(HospitalStore store, JSONObject account, String patientCode) {
        synchronized (store) {
            BigDecimal balance = balance(cardRecord(store, account, patientCode));
            BigDecimal unpaid = new BigDecimal(hisAccount(store, patientCode).getString("unpaidAmount"));
            JSONObject answer = new JSONObject(true);
            answer.put("accountBalance", balance.toPlainString());
            answer.put("unpaidAmount", unpaid.toPlainString());
            answer.put("paymentAmount", unpaid.subtract(balance).max(BigDecimal.ZERO).setScale(2).toPlainString());
            return answer;
        }
    }

    // ---------------------------------------------------------------- inpatient stays

    /** A seeded time with "day-N" written for the date N days before today. */
    private static String time(String seeded) {
        if (!seeded.startsWith("day-")) {
            return seeded;
        }
        int space = seeded.indexOf(' ');
        return LocalDate.now(HOSPITAL).minusDays(Integer.parseInt(seeded.substring(4, space))) + seeded.substring(space);
    }

    /** The patient's stays, newest first, with their seeded times made dates. */
    private static List<JSONObject> stays(HospitalStore store, String patientCode) {
        List<JSONObject> answer = new ArrayList<>();
        for (JSONObject stay : HospitalStore.list(store.data(), "inpatientStays")) {
            if (stay.getString("patientCode").equals(patientCode)) {
                stay.put("inDate", time(stay.getString("inDate")));
                for (JSONObject deposit : HospitalStore.list(stay, "deposits")) {
                    deposit.put("payedTime", time(deposit.getString("payedTime")));
                }
                answer.add(stay);
            }
        }
        answer.sort((a, b) -> b.getString("inDate").compareTo(a.getString("inDate")));
        return answer;
    }

    private static JSONObject stay(HospitalStore store, String patientCode, String recordNumber) {
        for (JSONObject stay : stays(store, patientCode)) {
            if (stay.getString("inHospitalRecordNumber").equals(recordNumber)) {
                return stay;
            }
        }
        throw new ApiException(0, "未查询到住院信息");
    }

    private static JSONObject currentStay(HospitalStore store, String patientCode) {
        for (JSONObject stay : stays(store, patientCode)) {
            if (stay.getString("outDate").isEmpty()) {
                return stay;
            }
        }
        return null;
    }

    /** The days charged: from admission to discharge, or to yesterday while the patient is in. */
    private static List<String> days(JSONObject stay) {
        List<String> days = new ArrayList<>();
        String out = stay.getString("outDate");
        LocalDate last = out.isEmpty() ? LocalDate.now(HOSPITAL).minusDays(1) : LocalDate.parse(out.substring(0, 10));
        for (LocalDate day = LocalDate.parse(stay.getString("inDate").substring(0, 10)); !day.isAfter(last); day = day.plusDays(1)) {
            days.add(day.toString());
        }
        return days;
    }

    /** What one day of the stay costs. */
    private static BigDecimal dayCost(JSONObject stay) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JSONObject charge : HospitalStore.list(stay, "dailyFees")) {
            for (JSONObject cost : HospitalStore.list(charge, "costList")) {
                sum = sum.add(cost.getBigDecimal("costSubtotal"));
            }
        }
        return sum;
    }

    private static BigDecimal totalFee(JSONObject stay) {
        return dayCost(stay).multiply(BigDecimal.valueOf(days(stay).size()));
    }

    private static BigDecimal deposited(JSONObject stay) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JSONObject deposit : HospitalStore.list(stay, "deposits")) {
            sum = sum.add(deposit.getBigDecimal("payAmount"));
        }
        return sum;
    }

    /** The current stay's deposit balance (PrepayVo), or nothing when the patient is not in hospital. */
    static JSONObject balance(HospitalStore store, JSONObject account, String patientCode) {
        synchronized (store) {
            ReportApi.patient(account, patientCode);
            JSONObject stay = currentStay(store, patientCode);
            if (stay == null) {
                return null;
            }
            JSONObject answer = new JSONObject(true);
            answer.put("inHospitalRecordNumber", stay.getString("inHospitalRecordNumber"));
            answer.put("inHospitalRecordCode", stay.getString("inHospitalRecordCode"));
            answer.put("payedAmount", totalFee(stay).doubleValue());
            answer.put("surplusAmount", deposited(stay).subtract(totalFee(stay)).doubleValue());
            return answer;
        }
    }

    /** A page of the stay's deposits, newest first, as one RecordVo. */
    static List<JSONObject> deposits(HospitalStore store, JSONObject account, String patientCode, String recordNumber,
                                     int pageNo, int pageSize) {
        synchronized (store) {
            ReportApi.patient(account, patientCode);
            List<JSONObject> deposits = HospitalStore.list(stay(store, patientCode, recordNumber), "deposits");
            deposits.sort((a, b) -> b.getString("payedTime").compareTo(a.getString("payedTime")));
            int from = Math.min(deposits.size(), Math.max(0, pageNo - 1) * pageSize);
            JSONObject record = new JSONObject(true);
            record.put("paymentRecord", deposits.subList(from, Math.min(deposits.size(), from + pageSize)));
            List<JSONObject> answer = new ArrayList<>();
            answer.add(record);
            return answer;
        }
    }

    /** The bill of one charged day (InventoryVo in a list), or an empty list when no stay charged that day. */
    static List<JSONObject> dayBill(HospitalStore store, JSONObject account, String patientCode, String costDate) {
        synchronized (store) {
            JSONObject member = ReportApi.patient(account, patientCode);
            List<JSONObject> answer = new ArrayList<>();
            for (JSONObject stay : stays(store, patientCode)) {
                if (days(stay).contains(costDate)) {
                    JSONObject bill = new JSONObject(true);
                    bill.put("patientName", member.getString("realname"));
                    bill.put("departmentName", stay.getString("departmentName"));
                    bill.put("totalFee", totalFee(stay).doubleValue());
                    bill.put("balance", deposited(stay).subtract(totalFee(stay)).doubleValue());
                    bill.put("inHospitalRecordCode", stay.getString("inHospitalRecordCode"));
                    bill.put("inDate", stay.getString("inDate"));
                    bill.put("totalCost", dayCost(stay).doubleValue());
                    JSONArray charges = new JSONArray();
                    for (JSONObject charge : HospitalStore.list(stay, "dailyFees")) {
                        JSONObject vo = new JSONObject(true);
                        vo.put("chargeName", charge.getString("chargeName"));
                        BigDecimal amount = BigDecimal.ZERO;
                        for (JSONObject cost : HospitalStore.list(charge, "costList")) {
                            amount = amount.add(cost.getBigDecimal("costSubtotal"));
                        }
                        vo.put("amount", amount.doubleValue());
                        vo.put("costList", charge.getJSONArray("costList"));
                        charges.add(vo);
                    }
                    bill.put("mainCostList", charges);
                    answer.add(bill);
                }
            }
            return answer;
        }
    }

    /** The patient's stays, newest first (HistoryRecordVo fields). */
    static List<JSONObject> records(HospitalStore store, JSONObject account, String patientCode) {
        synchronized (store) {
            ReportApi.patient(account, patientCode);
            List<JSONObject> answer = new ArrayList<>();
            for (JSONObject stay : stays(store, patientCode)) {
                JSONObject vo = new JSONObject(true);
                for (String key : new String[]{"inHospitalRecordNumber", "inHospitalRecordCode", "departmentName", "inDate", "outDate"}) {
                    vo.put(key, stay.get(key));
                }
                answer.add(vo);
            }
            return answer;
        }
    }

    /** The stay's department, total and charged days (HistoryDetailVo in a list). */
    static List<JSONObject> paymentDates(HospitalStore store, JSONObject account, String patientCode, String recordNumber) {
        synchronized (store) {
            ReportApi.patient(account, patientCode);
            JSONObject stay = stay(store, patientCode, recordNumber);
            JSONObject vo = new JSONObject(true);
            vo.put("departmentName", stay.getString("departmentName"));
            vo.put("totalFee", totalFee(stay).doubleValue());
            vo.put("inDate", stay.getString("inDate"));
            JSONArray daily = new JSONArray();
            for (String date : days(stay)) {
                daily.add(new JSONObject().fluentPut("costDate", date));
            }
            vo.put("dailyList", daily);
            List<JSONObject> answer = new ArrayList<>();
            answer.add(vo);
            return answer;
        }
    }

    /** The items charged on one day of a stay of the account's family (HistoryChildVo fields). */
    static List<JSONObject> payments(HospitalStore store, JSONObject account, String recordNumber, String costDate) {
        synchronized (store) {
            for (JSONObject member : HospitalStore.list(account, "family")) {
                for (JSONObject stay : stays(store, member.getString("patientcode"))) {
                    if (stay.getString("inHospitalRecordNumber").equals(recordNumber)) {
                        List<JSONObject> answer = new ArrayList<>();
                        if (!days(stay).contains(costDate)) {
                            return answer;
                        }
                        for (JSONObject charge : HospitalStore.list(stay, "dailyFees")) {
                            for (JSONObject cost : HospitalStore.list(charge, "costList")) {
                                JSONObject vo = new JSONObject(true);
                                vo.put("itemName", cost.getString("costName"));
                                vo.put("itemNumber", cost.getString("costNumber"));
                                vo.put("itemUnit", cost.getString("costUnit"));
                                vo.put("itemTotalFee", cost.getDoubleValue("costSubtotal"));
                                answer.add(vo);
                            }
                        }
                        return answer;
                    }
                }
            }
            throw new ApiException(0, "未查询到住院信息");
        }
    }

    // ---------------------------------------------------------------- payments

    /** Refuses a recharge of a card the account has not bound, or a deposit outside the patient's current stay. */
    static void checkPay(HospitalStore store, JSONObject account, JSONObject body) {
        if ("3".equals(body.getString("busType"))) {
            cardRecord(store, account, body.getString("patientCode"));
        } else if ("4".equals(body.getString("busType"))) {
            ReportApi.patient(account, body.getString("patientCode"));
            JSONObject stay = currentStay(store, body.getString("patientCode"));
            if (stay == null || !stay.getString("inHospitalRecordNumber").equals(body.getString("inHospitalRecordNumber"))) {
                throw new ApiException(0, "未查询到住院信息");
            }
        }
    }

    /** A paid recharge raises the card's balance (record and bound copies) and is listed with its trade number. */
    static void recharge(HospitalStore store, JSONObject trade) {
        String patientCode = trade.getJSONObject("body").getString("patientCode");
        BigDecimal amount = new BigDecimal(trade.getString("amount"));
        for (JSONObject record : HospitalStore.list(store.data(), "patients")) {
            if (record.getString("patientCode").equals(patientCode)) {
                JSONObject card = HospitalStore.list(record, "cards").get(0);
                String balance = balance(record).add(amount).setScale(2).toPlainString();
                card.put("patientBusCardBalance", balance);
                for (JSONObject account : HospitalStore.list(store.data(), "accounts")) {
                    for (JSONObject member : HospitalStore.list(account, "family")) {
                        for (JSONObject bound : HospitalStore.list(member, "listHisBusCard")) {
                            if (card.getString("patientMedicalCardNumber").equals(bound.getString("patientBusCardNumber"))) {
                                bound.put("patientBusCardBalance", balance);
                            }
                        }
                    }
                }
            }
        }
        JSONObject item = new JSONObject(true);
        item.put("itemName", "账户充值");
        item.put("itemTime", LocalDateTime.now(HOSPITAL).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        item.put("itemAmount", amount.setScale(2).toPlainString());
        item.put("tradeNo", trade.getString("outTradeNo"));
        item.put("payMode", trade.getIntValue("payType") - 1);   // pay types 2 Alipay, 3 WeChat; payMode 1 Alipay, 2 WeChat
        hisAccount(store, patientCode).getJSONArray("transactions").add(item);
    }

    /** A paid deposit is added to the current stay's records. */
    static void deposit(HospitalStore store, JSONObject trade) {
        JSONObject body = trade.getJSONObject("body");
        JSONObject deposit = new JSONObject(true);
        deposit.put("paymentChannel", PAY_CHANNELS[trade.getIntValue("payType")]);
        deposit.put("payAmount", new BigDecimal(trade.getString("amount")).doubleValue());
        deposit.put("payMode", trade.getIntValue("payType"));
        deposit.put("payedTime", LocalDateTime.now(HOSPITAL).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        stay(store, body.getString("patientCode"), body.getString("inHospitalRecordNumber")).getJSONArray("deposits").add(deposit);
    }
}

/*
 * Stand-in for the HealthPay payment SDK (com.healthpay.payment.hpaysdk), which no registry serves. Payment is billing:
 * the stand-in takes no money and answers every payment unpaid. Only a test's own call, setAnswerPaid(true), makes it
 * answer paid: it then tells the payment platform at the order's appPayUrl (played by the hospital API stand-in) that
 * the signed order was paid, and answers "1001" once the platform has taken it.
 */
package com.healthpay.payment.hpaysdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.healthpay.payment.hpaysdk.interfaces.HPayResultListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class HPayApi {

    public static final String PAID = "1001";
    public static final String UNPAID = "1002";

    private static volatile boolean answerPaid;

    private final String developerId;
    private final String appPayUrl;

    HPayApi(String developerId, String appPayUrl) {
        this.developerId = developerId;
        this.appPayUrl = appPayUrl;
    }

    /** For tests only: whether payments are answered paid from now on (false, the default: unpaid). */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    /** Pays the signed order; the result reaches the listener on the main thread. */
    public void doPay(Context context, String sign, String encryptData, HPayResultListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (!answerPaid) {
            main.post(() -> listener.result(UNPAID, "支付未完成"));
            return;
        }
        new Thread(() -> {
            String[] answer = pay(sign, encryptData);
            main.post(() -> listener.result(answer[0], answer[1]));
        }, "hpay").start();
    }

    /** The platform's answer: {code, msg}. */
    private String[] pay(String sign, String encryptData) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(appPayUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String form = "developerId=" + URLEncoder.encode(developerId, "UTF-8")
                    + "&sign=" + URLEncoder.encode(sign, "UTF-8")
                    + "&encryptData=" + URLEncoder.encode(encryptData, "UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            }
            JSONObject answer = JSONObject.parseObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
            return answer.getIntValue("code") == 1 ? new String[]{PAID, "支付成功"} : new String[]{UNPAID, answer.getString("msg")};
        } catch (Exception e) {
            return new String[]{UNPAID, String.valueOf(e)};
        }
    }
}

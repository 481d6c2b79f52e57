/*
 * Stand-in for the YSX meeting platform's account service (test and manual-run code, not part of the app), which
 * YSXSdk posts to at the address of the setting ysx_api_url (here: <server>/ysx). A sign-in service, so a plain
 * stand-in: loginByToken checks the API key, the request's signature and the token against hospital.json's
 * "meetingPlatform" (API keys with their secrets, users with their tokens), and answers {Code, Message, Data: user}.
 */
package com.dallavan.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import static com.dallavan.server.HospitalStore.list;

class MeetingAccountApi {

    private final HospitalStore store;

    MeetingAccountApi(HospitalStore store) {
        this.store = store;
    }

    void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> form = new HashMap<>();
            HospitalApiServer.decodeForm(new String(HospitalApiServer.readAll(exchange.getRequestBody()),
                    StandardCharsets.ISO_8859_1), form);
            JSONObject answer = path.equals("/ysx/user/loginByToken") ? loginByToken(form) : answer(404, "no such call", null);
            System.out.println("[meeting-account] POST " + path + " -> " + answer.getIntValue("Code"));
            HospitalApiServer.send(exchange, 200, "application/json; charset=utf-8",
                    answer.toJSONString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private JSONObject loginByToken(Map<String, String> form) {
        synchronized (store) {
            JSONObject platform = store.data().getJSONObject("meetingPlatform");
            String apiKey = form.get("APIKey"), token = form.get("Token");
            String secret = apiKey == null ? null : platform.getJSONObject("apiKeys").getString(apiKey);
            if (secret == null) {
                return answer(1001, "APIKey无效", null);
            }
            String sign = md5(md5(apiKey + "Android" + token + form.get("Version")) + secret);
            if (!sign.equals(form.get("Sign"))) {
                return answer(1002, "签名错误", null);
            }
            for (JSONObject user : list(platform, "users")) {
                if (user.getString("Token").equals(token)) {
                    return answer(0, "成功", user);
                }
            }
            return answer(1003, "Token无效", null);
        }
    }

    private static JSONObject answer(int code, String message, JSONObject data) {
        JSONObject answer = new JSONObject(true);
        answer.put("Code", code);
        answer.put("Message", message);
        answer.put("Data", data);
        return answer;
    }

    /** Lower-case hex MD5 of the UTF-8 text. */
    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

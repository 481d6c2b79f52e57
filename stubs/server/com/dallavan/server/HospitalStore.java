/*
 * Stand-in for the hospital's HTTP API (test and manual-run code, not part of the app): the hospital's data held in
 * memory. Seeded from one plain data file (hospital.json); every write changes what later reads return. Passwords are
 * kept as the app sends them (lowercase hex MD5 of the text) and compared as such.
 */
package com.dallavan.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;

public class HospitalStore {

    /** A refused call: answered as {"code": code, "msg": msg}. */
    public static class ApiException extends RuntimeException {
        public final int code;

        public ApiException(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** The data file: on the class path as /hospital.json, else stubs/server/hospital.json under the working dir. */
    public static final String DATA_FILE = "stubs/server/hospital.json";

    private final JSONObject data;
    private final Map<String, Integer> tokens = new HashMap<>();      // token -> user id
    private final Map<String, String> validCodes = new HashMap<>();  // mobile -> SMS code not yet used
    private final Map<String, String> sentCodes = new HashMap<>();   // mobile -> last SMS code sent
    final Map<String, byte[]> uploads = new HashMap<>();             // path -> uploaded bytes
    private final SecureRandom random = new SecureRandom();
    final long startedAt = System.currentTimeMillis();                // seeded "seconds left" count from here

    public HospitalStore(String json) {
        data = JSON.parseObject(json, Feature.OrderedField);
        GuideApi.datesFromToday(data);
    }

    public static HospitalStore load() throws IOException {
        InputStream in = HospitalStore.class.getResourceAsStream("/hospital.json");
        if (in == null) {
            in = new FileInputStream(new File(DATA_FILE));
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new HospitalStore(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            in.close();
        }
    }

    /** The live data (root of hospital.json); lock on this store when changing it from a test. */
    public JSONObject data() {
        return data;
    }

    // ---------------------------------------------------------------- accounts

    /** The account holding this mobile (fields password, user, family, addresses, messages, devices), or null. */
    public synchronized JSONObject account(String mobile) {
        for (JSONObject account : list(data, "accounts")) {
            if (account.getJSONObject("user").getString("mobile").equals(mobile)) {
                return account;
            }
        }
        return null;
    }

    synchronized JSONObject accountById(int id) {
        for (JSONObject account : list(data, "accounts")) {
            if (account.getJSONObject("user").getIntValue("id") == id) {
                return account;
            }
        }
        return null;
    }

    /** The account the token was handed out to; -501 (the app logs out) when there is none. */
    synchronized JSONObject accountByToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        JSONObject account = id == null ? null : accountById(id);
        if (account == null) {
            throw new ApiException(-501, "登录已失效，请重新登录");
        }
        return account;
    }

    private JSONObject existingAccount(String mobile) {
        JSONObject account = account(mobile);
        if (account == null) {
            throw new ApiException(0, "该手机号未注册");
        }
        return account;
    }

    synchronized JSONObject login(String mobile, String passwordHash) {
        JSONObject account = account(mobile);
        if (account == null || passwordHash == null || !passwordHash.equalsIgnoreCase(account.getString("password"))) {
            throw new ApiException(0, "账号或密码错误");
        }
        return session(account);
    }

    synchronized JSONObject loginByCode(String mobile, String code) {
        JSONObject account = existingAccount(mobile);
        useSmsCode(mobile, code);
        return session(account);
    }

    /** Hands out a new token; answers the user (LoginUserVo fields) with the account holder's own details. */
    private JSONObject session(JSONObject account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        JSONObject user = account.getJSONObject("user");
        tokens.put(token, user.getIntValue("id"));
        JSONObject answer = new JSONObject(true);
        answer.putAll(user);
        JSONObject self = self(account);
        for (String key : Arrays.asList("realname", "sexcode", "birthdate", "cardtype", "idcard",
                "certificationValidityPeriod")) {
            answer.put(key, self.get(key));
        }
        answer.put("token", token);
        answer.put("sn", UUID.randomUUID().toString().replace("-", ""));
        return answer;
    }

    synchronized void logout(String token) {
        tokens.remove(token);
    }

    synchronized void register(String mobile, String passwordHash, String code) {
        if (account(mobile) != null) {
            throw new ApiException(0, "该手机号已注册");
        }
        if (passwordHash == null || passwordHash.isEmpty()) {
            throw new ApiException(0, "请输入密码");
        }
        useSmsCode(mobile, code);
        int id = nextId(list(data, "accounts"), "user", "id", 1001);
        JSONObject user = new JSONObject(true);
        user.put("id", id);
        user.put("mobile", mobile);
        user.put("header", "");
        user.put("orgid", "");
        JSONObject self = new JSONObject(true);
        self.put("uid", id);
        self.put("id", nextFamilyId());
        self.put("patientcode", "");
        self.put("mobile", mobile);
        self.put("realname", "");
        self.put("relation", "0");
        self.put("sexcode", 0);
        self.put("birthdate", 0L);
        self.put("cardtype", "");
        self.put("idcard", "");
        self.put("activated", 0);
        self.put("certificationValidityPeriod", "0");
        self.put("outpatientCardNo", "");
        self.put("outpatientCardId", 0);
        self.put("listBasAccountCard", new JSONArray());
        self.put("listHisBusCard", new JSONArray());
        self.put("inHosNumber", "");
        JSONObject account = new JSONObject(true);
        account.put("password", passwordHash);
        account.put("user", user);
        account.put("family", new JSONArray(new ArrayList<Object>(Arrays.asList(self))));
        account.put("addresses", new JSONArray());
        account.put("messages", new JSONArray());
        account.put("devices", new JSONArray());
        data.getJSONArray("accounts").add(account);
    }

    synchronized void resetPassword(String mobile, String passwordHash, String code) {
        JSONObject account = existingAccount(mobile);
        useSmsCode(mobile, code);
        account.put("password", passwordHash);
    }

    synchronized void changePassword(JSONObject account, String oldHash, String newHash) {
        if (oldHash == null || !oldHash.equalsIgnoreCase(account.getString("password"))) {
            throw new ApiException(0, "原密码错误");
        }
        account.put("password", newHash);
    }

    synchronized void checkIdCard(String mobile, String idcard) {
        String own = self(existingAccount(mobile)).getString("idcard");
        if (own == null || own.isEmpty() || !own.equalsIgnoreCase(idcard)) {
            throw new ApiException(0, "身份证号与账号信息不符");
        }
    }

    synchronized void verifyOwnMobile(JSONObject account, String mobile, String code) {
        if (!account.getJSONObject("user").getString("mobile").equals(mobile)) {
            throw new ApiException(0, "手机号与当前账号不符");
        }
        useSmsCode(mobile, code);
    }

    synchronized void changeMobile(JSONObject account, String mobile, String code) {
        if (account(mobile) != null) {
            throw new ApiException(0, "该手机号已注册");
        }
        useSmsCode(mobile, code);
        account.getJSONObject("user").put("mobile", mobile);
        self(account).put("mobile", mobile);
    }

    /** Keeps the uploaded avatar and makes it the account's header; answers its path. */
    synchronized String saveHeader(String uid, byte[] image) {
        JSONObject account = uid == null || !uid.matches("\\d+") ? null : accountById(Integer.parseInt(uid));
        if (account == null) {
            throw new ApiException(0, "用户不存在");
        }
        if (image == null || image.length == 0) {
            throw new ApiException(0, "请选择头像图片");
        }
        String path = "/upload/header/" + uid + "_" + System.currentTimeMillis() + ".jpg";
        uploads.put(path, image);
        account.getJSONObject("user").put("header", path);
        return path;
    }

    synchronized byte[] upload(String path) {
        return uploads.get(path);
    }

    synchronized void saveDevice(JSONObject account, Map<String, String> params) {
        JSONObject device = new JSONObject(true);
        for (String key : Arrays.asList("channelId", "deviceId", "type", "devicename", "devicesysversion")) {
            device.put(key, params.get(key));
        }
        JSONArray devices = account.getJSONArray("devices");
        devices.removeIf(d -> Objects.equals(((JSONObject) d).getString("deviceId"), device.getString("deviceId")));
        devices.add(device);
    }

    JSONObject self(JSONObject account) {
        for (JSONObject member : list(account, "family")) {
            if ("0".equals(member.getString("relation"))) {
                return member;
            }
        }
        throw new ApiException(0, "账号数据不完整");
    }

    int nextFamilyId() {
        int max = 0;
        for (JSONObject account : list(data, "accounts")) {
            for (JSONObject member : list(account, "family")) {
                max = Math.max(max, member.getIntValue("id"));
            }
        }
        return max + 1;
    }

    // ---------------------------------------------------------------- SMS codes

    /** Makes a new code for this mobile ("sends" it: printed to the server's log). */
    synchronized void sendSmsCode(String mobile) {
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            throw new ApiException(0, "请输入正确的手机号");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        validCodes.put(mobile, code);
        sentCodes.put(mobile, code);
        System.out.println("[hospital-api] SMS to " + mobile + ": verification code " + code);
    }

    synchronized void sendSmsCodeToNewMobile(String mobile) {
        if (account(mobile) != null) {
            throw new ApiException(0, "该手机号已注册");
        }
        sendSmsCode(mobile);
    }

    synchronized void sendSmsCodeToAccount(String mobile) {
        existingAccount(mobile);
        sendSmsCode(mobile);
    }

    /** Checks the code last sent to this mobile; a matching code is used up. */
    synchronized void useSmsCode(String mobile, String code) {
        String valid = validCodes.get(mobile);
        if (valid == null || !valid.equals(code)) {
            throw new ApiException(0, "验证码错误");
        }
        validCodes.remove(mobile);
    }

    public synchronized String lastSmsCode(String mobile) {
        return sentCodes.get(mobile);
    }

    // ---------------------------------------------------------------- version, banners, messages

    /** The newest version when it is newer than the app's version code, else an answer without appurl/des. */
    synchronized JSONObject version(String appVersionCode) {
        JSONObject latest = data.getJSONObject("version");
        int current = appVersionCode != null && appVersionCode.matches("\\d+") ? Integer.parseInt(appVersionCode) : 0;
        if (latest.getIntValue("versioncode") > current) {
            return latest;
        }
        JSONObject none = new JSONObject(true);
        none.put("appversion", latest.getString("appversion"));
        none.put("forceupdate", 0);
        return none;
    }

    public String apkPath() {
        return data.getJSONObject("version").getString("appurl");
    }

    synchronized List<JSONObject> banners(int bannerType) {
        List<JSONObject> answer = new ArrayList<>();
        for (JSONObject banner : list(data, "banners")) {
            if (banner.getIntValue("bannerType") == bannerType) {
                answer.add(banner);
            }
        }
        return answer;
    }

    /** One MsgVo per message kind of this msgType that has messages: newest date and content, unread count. */
    synchronized List<JSONObject> messageKinds(JSONObject account, int msgType) {
        List<JSONObject> answer = new ArrayList<>();
        for (JSONObject kind : list(data, "msgKinds")) {
            if (kind.getIntValue("msgtype") != msgType) {
                continue;
            }
            List<JSONObject> messages = messages(account, msgType, kind.getString("kinds"));
            if (messages.isEmpty()) {
                continue;
            }
            int unread = 0;
            for (JSONObject message : messages) {
                unread += message.getIntValue("status") == 0 ? 1 : 0;
            }
            JSONObject vo = new JSONObject(true);
            vo.put("kinds", kind.getString("kinds"));
            vo.put("kindsText", kind.getString("kindsText"));
            vo.put("date", time(messages.get(0).getString("createdate")));
            vo.put("content", messages.get(0).getString("content"));
            vo.put("count", unread);
            answer.add(vo);
        }
        answer.sort((a, b) -> Long.compare(b.getLongValue("date"), a.getLongValue("date")));
        return answer;
    }

    /**
     * A page (start 1-based) of one kind's messages, newest first; reading the first page marks the kind read.
     * Without kinds (the home tab's message line): all kinds' messages of this msgType, nothing marked read.
     */
    synchronized List<JSONObject> messagePage(JSONObject account, int msgType, String kinds, int start, int length) {
        List<JSONObject> messages = messages(account, msgType, kinds);
        if (start == 1 && kinds != null) {
            for (JSONObject message : messages) {
                message.put("status", 1);
            }
        }
        int from = Math.max(0, (start - 1) * length);
        List<JSONObject> page = new ArrayList<>();
        for (int i = from; i < messages.size() && i < from + length; i++) {
            JSONObject message = new JSONObject(true);
            message.putAll(messages.get(i));
            message.put("uid", account.getJSONObject("user").getIntValue("id"));
            page.add(message);
        }
        return page;
    }

    private List<JSONObject> messages(JSONObject account, int msgType, String kinds) {
        List<JSONObject> answer = new ArrayList<>();
        for (JSONObject message : list(account, "messages")) {
            if (message.getIntValue("msgtype") == msgType
                    && (kinds == null || message.getString("kinds").equals(kinds))) {
                answer.add(message);
            }
        }
        answer.sort((a, b) -> b.getString("createdate").compareTo(a.getString("createdate")));
        return answer;
    }

    private static long time(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            return format.parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- addresses, regions

    synchronized List<JSONObject> addresses(JSONObject account) {
        List<JSONObject> answer = new ArrayList<>();
        for (JSONObject address : list(account, "addresses")) {
            JSONObject vo = new JSONObject(true);
            vo.putAll(address);
            vo.put("uid", account.getJSONObject("user").getIntValue("id"));
            answer.add(vo);
        }
        return answer;
    }

    /** Changes the address with param id, or adds a new one when there is no id. */
    synchronized void saveAddress(JSONObject account, Map<String, String> params) {
        JSONObject address = null;
        String id = params.get("id");
        if (id != null && !id.isEmpty()) {
            for (JSONObject a : list(account, "addresses")) {
                if (String.valueOf(a.getIntValue("id")).equals(id)) {
                    address = a;
                }
            }
            if (address == null) {
                throw new ApiException(0, "地址不存在");
            }
        } else {
            int max = 0;
            for (JSONObject a : list(data, "accounts")) {
                for (JSONObject b : list(a, "addresses")) {
                    max = Math.max(max, b.getIntValue("id"));
                }
            }
            address = new JSONObject(true);
            address.put("id", max + 1);
            address.put("isDefault", false);
            account.getJSONArray("addresses").add(address);
        }
        for (String key : Arrays.asList("consigneeName", "consigneePhone", "province", "city", "county",
                "provinceId", "cityId", "countyId", "detailedAddress")) {
            address.put(key, params.get(key));
        }
    }

    /** Deletes the account's addresses whose ids are listed ("3,7"). */
    synchronized void deleteAddresses(JSONObject account, String ids) {
        List<String> wanted = Arrays.asList(ids == null ? new String[0] : ids.split(","));
        boolean removed = account.getJSONArray("addresses")
                .removeIf(a -> wanted.contains(String.valueOf(((JSONObject) a).getIntValue("id"))));
        if (!removed) {
            throw new ApiException(0, "地址不存在");
        }
    }

    synchronized List<JSONObject> regions(int pid) {
        List<JSONObject> answer = new ArrayList<>();
        for (JSONObject region : list(data, "regions")) {
            if (region.getIntValue("pid") == pid) {
                answer.add(region);
            }
        }
        answer.sort((a, b) -> Integer.compare(a.getIntValue("sort"), b.getIntValue("sort")));
        return answer;
    }

    // ---------------------------------------------------------------- helpers

    static List<JSONObject> list(JSONObject parent, String key) {
        List<JSONObject> answer = new ArrayList<>();
        JSONArray array = parent.getJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                answer.add(array.getJSONObject(i));
            }
        }
        return answer;
    }

    private static int nextId(List<JSONObject> items, String inner, String key, int first) {
        int max = first - 1;
        for (JSONObject item : items) {
            max = Math.max(max, item.getJSONObject(inner).getIntValue(key));
        }
        return max + 1;
    }
}

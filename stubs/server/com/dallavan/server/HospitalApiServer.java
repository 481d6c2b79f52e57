/*
 * Stand-in for the hospital's HTTP API (test and manual-run code, not part of the app). Speaks the app's protocol
 * (common/network): every call is a POST to /api/<url> with form params (uploads: multipart, file parts "files",
 * params in the query); the answer is {"code":1,"msg":..,"data":..,"properties":..}, code != 1 a failure with msg;
 * auth/* calls need the token login handed out, else -501. The signing params are accepted and "sign" is not checked.
 * Also serves plain files: images under /images/ and /doctorphoto/ (a generated PNG), web pages (/, /#/..., /app/#/...,
 * /static/..., /clinic/..., /queryHistory/..., *.html), uploaded avatars and the update apk (Range: bytes=n- honoured).
 * Data: HospitalStore, seeded from hospital.json.
 * Run: java com.dallavan.server.HospitalApiServer [port]   (binds 127.0.0.1 only)
 */
package com.dallavan.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.dallavan.server.HospitalStore.ApiException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class HospitalApiServer {

    private final HttpServer http;
    private final ExecutorService executor;
    private final HospitalStore store;
    private final CloudApi cloud;
    private final QueueApi queue;
    private final String baseUrl;
    private byte[] apk;
    private final List<String> answered = new CopyOnWriteArrayList<>();

    private HospitalApiServer(int port, HospitalStore store) throws IOException {
        this.store = store;
        cloud = new CloudApi(store);
        queue = new QueueApi(store);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "hospital-api");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.createContext("/ysx/", new MeetingAccountApi(store)::serve);
    }

    /** Starts a server with the seed data on 127.0.0.1:port (0 = a free port). */
    public static HospitalApiServer start(int port) throws IOException {
        HospitalApiServer server = new HospitalApiServer(port, HospitalStore.load());
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HospitalApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[hospital-api] serving " + server.baseUrl() + " (API under " + server.baseUrl() + "/api/)");
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** The SMS code last "sent" to this mobile (null if none). */
    public String lastSmsCode(String mobile) {
        return store.lastSmsCode(mobile);
    }

    /** The API calls answered so far, in order. */
    public List<String> answered() {
        return answered;
    }

    /** The server's data, for tests to look at (account(mobile), data()). */
    public HospitalStore store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                serveApi(exchange, path.substring("/api/".length()));
            } else if (path.equals("/demo/diseaseDescribe.json")) {   // the one call the app makes outside /api/
                serveApi(exchange, path.substring(1));
            } else {
                serveFile(exchange, path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void serveApi(HttpExchange exchange, String url) throws IOException {
        Map<String, String> params = new HashMap<>();
        decodeForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, List<byte[]>> files = new HashMap<>();
        if (contentType.startsWith("multipart/form-data")) {
            decodeMultipart(body, contentType, params, files);
        } else {
            decodeForm(new String(body, StandardCharsets.ISO_8859_1), params);
        }
        JSONObject answer = new JSONObject(true);
        try {
            Object data = call(url, params, files.get("files"));
            answer.put("code", 1);
            answer.put("msg", "操作成功");
            answer.put("data", absolute(data));
        } catch (ApiException e) {
            answer.put("code", e.code);
            answer.put("msg", e.getMessage());
            answer.put("data", null);
        }
        answer.put("properties", null);
        System.out.println("[hospital-api] " + exchange.getRequestMethod() + " /api/" + url + " -> "
                + answer.getIntValue("code") + " " + answer.getString("msg"));
        answered.add(url);
        send(exchange, 200, "application/json; charset=utf-8", JSON.toJSONString(answer,
                SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect)
                .getBytes(StandardCharsets.UTF_8));
    }

    /** One API call: the data to answer, or ApiException for a refusal. */
    private Object call(String url, Map<String, String> p, List<byte[]> files) {
        JSONObject account = url.startsWith("auth/") ? store.accountByToken(p.get("token")) : null;
        switch (url) {
            case "version":
                return store.version(p.get("appversion"));
            case "login":
                return store.login(p.get("username"), p.get("password"));
            case "phonecodelogin":
                return store.loginByCode(p.get("mobile"), p.get("code"));
            case "util/phonecode":
                store.sendSmsCode(p.get("mobile"));
                return null;
            case "util/sendsmscode4auth":
                store.sendSmsCodeToNewMobile(p.get("mobile"));
                return null;
            case "util/phonecode/verify":
                store.useSmsCode(p.get("mobile"), p.get("code"));
                return null;
            case "register":
                store.register(p.get("mobile"), p.get("password"), p.get("code"));
                return null;
            case "findpsw/mobileisexists":
                store.sendSmsCodeToAccount(p.get("mobile"));
                return null;
            case "findpsw/checkcard":
                store.checkIdCard(p.get("mobile"), p.get("idcard"));
                return null;
            case "findpsw/modifypwd":
                store.resetPassword(p.get("mobile"), p.get("password"), p.get("code"));
                return null;
            case "upload/header":
                return store.saveHeader(p.get("uid"), files == null ? null : files.get(0));
            case "auth/device":
                store.saveDevice(account, p);
                return null;
            case "auth/banner/bannerList":
                return store.banners(intParam(p, "bannerType"));
            case "auth/msg/list":
                return store.messageKinds(account, intParam(p, "msgType"));
            case "auth/msg/detail":
                return store.messagePage(account, intParam(p, "msgType"), p.get("kinds"), intParam(p, "start"),
                        intParam(p, "length"));
            case "auth/ainfo/logout":
                store.logout(p.get("token"));
                return null;
            case "auth/ainfo/contact/list":
                return account.getJSONArray("family");
            case "auth/ainfo/modifyPasswordByOldPasswordReq":
                store.changePassword(account, p.get("oldpwd"), p.get("newpwd"));
                return null;
            case "auth/ainfo/verify/mobile":
                store.verifyOwnMobile(account, p.get("mobile"), p.get("code"));
                return null;
            case "auth/ainfo/modify/mobile":
                store.changeMobile(account, p.get("mobile"), p.get("code"));
                return null;
            case "auth/ainfo/shippingAddress/list":
                return store.addresses(account);
            case "auth/ainfo/shippingAddress/addOrUpdate":
                store.saveAddress(account, p);
                return null;
            case "auth/ainfo/shippingAddress/delete":
                store.deleteAddresses(account, p.get("id"));
                return null;
            case "auth/ainfo/getRegionLevelList":
                return store.regions(intParam(p, "pid"));
            case "auth/appointment/matchedDepartment":
                return GuideApi.matchedDepartments(store, p.get("standardDepartmentCode"));
            case "auth/takeNumber/getRegistrationList":
                return GuideApi.todaysRegistrations(store, account);
            case "auth/takeNumber/getRegistrationForm":
                return GuideApi.registrationForm(store, account, p.get("hisOrderNumber"));
            case "auth/countPayment":
                return cloud.countPayment(account, intParam(p, "outpatientType"));
            case "auth/appointment/getCloudWaitingCount":
                return cloud.waitingCount(account);
            case "auth/appointment/cloudWaiting":
                return cloud.cloudWaiting(account, intParam(p, "type"));
            case "auth/cloudVideo/getSdkInfo":
                return cloud.sdkInfo();
            case "auth/cloudVideo/updateStatus":
                cloud.updateStatus(account, p.get("uid"), p.get("meetingId"), intParam(p, "connectStatus"));
                return null;
            case "auth/queue/listMyQueue":
                return queue.myQueues(account);
            case "auth/queue/listHospQueue":
                return queue.hospitalQueues(p.get("keyword"), intParam(p, "pageNo"), intParam(p, "pageSize"));
            case "auth/myOrders/queryOrderList":
                return OrderApi.orders(store, account, p.get("patientCode"), intParam(p, "orderType"));
            case "auth/myOrders/queryExpressDetail":
                return OrderApi.express(store, account, p.get("emergencyNumber"));
            case "auth/getPharmacyAddress":
                return OrderApi.pharmacy(store, p.get("pharmacyId"));
            case "auth/inspectionreport/listInspectionReport":
                return ReportApi.reports(store, account, "inspectReports", p.get("patientCode"), intParam(p, "source"),
                        "inspectTime");
            case "auth/checkreport/listCheckReport":
                return ReportApi.reports(store, account, "checkReports", p.get("patientCode"), intParam(p, "source"),
                        "checkTime");
            case "auth/outpatient/doc/listInspectionReport":
                return ReportApi.visitReports(store, account, "inspectReports", p.get("emergencyNumber"),
                        intParam(p, "pageNo"), intParam(p, "pageSize"));
            case "auth/outpatient/doc/listCheckReport":
                return ReportApi.visitReports(store, account, "checkReports", p.get("emergencyNumber"),
                        intParam(p, "pageNo"), intParam(p, "pageSize"));
            case "auth/outpatient/doc/listHistoryRecord":
                return ReportApi.visits(store, account, p.get("patientCode"), intParam(p, "pageNo"),
                        intParam(p, "pageSize"), intParam(p, "historyRecordType"));
            case "auth/outpatient/doc/getMedicalRecord":
                return ReportApi.medicalRecord(store, account, p.get("emergencyNumber"));
            case "auth/outpatient/doc/getDrugPrescriptions":
                return ReportApi.drugPrescriptions(store, account, p.get("emergencyNumber"));
            case "auth/getRecipeDetail":
                return ReportApi.recipes(store, account, p.get("visitNo"), p.get("recipeId"));
            case "demo/diseaseDescribe.json":
                return ReportApi.diseaseDescription(store, p.get("hisOrderNumber"));
            case "auth/ainfo/contact/add":
            case "auth/ainfo/contact/update":
            case "auth/ainfo/contact/del":
            case "auth/ainfo/detail":
            case "auth/ainfo/modify":
            case "auth/register/getHisPhone":
            case "util/sendSmsHisPhone":
            case "auth/ainfo/card/adds":
            case "auth/ainfo/card/add":
            case "auth/ainfo/card/del":
                return FamilyApi.call(store, url, account, p);
            // appointments, the pay flow, evaluations
            case "auth/appointment/listDepartment":
                return AppointApi.departments(store, p);
            case "auth/appointment/queryDeptAndDoctor":
                return AppointApi.search(store, p);
            case "auth/appointment/listScheduleCycle":
                return AppointApi.cycle();
            case "auth/appointment/listDoctor":
                return AppointApi.doctors(store, p);
            case "auth/appointment/getDoctorHomePage":
                return AppointApi.doctorHome(store, p);
            case "auth/appointment/listNumber":
                return AppointApi.numbers(store, p);
            case "upload/caseHistory":
                return AppointApi.caseHistory(store, p, files);
            case "auth/appointment/confirmAppointment":
                return AppointApi.confirm(store, account, p);
            case "auth/appointment/listAppointmentWait":
                return AppointApi.list(store, account, p);
            case "auth/appointment/appointmentPayCancel":
                AppointApi.cancel(store, account, p);
                return null;
            case "auth/takeNumber/paymentBudget":
                return AppointApi.budget(store, account, p);
            case "auth/agPay/zeroPaymentForRegister":
                AppointApi.payZero(store, account, p);
                return null;
            case "auth/agPay/generatePaySignature":
                return PayApi.signature(store, account, p);
            case "hpay/pay":
                PayApi.platformPay(store, p);
                return null;
            case "auth/agPay/payProcessTrade":
            case "auth/agPay/payProcessTradeForICBC":
                PayApi.confirm(store, account, p);
                return null;
            case "auth/evaluation/getEvaluationTemplate":
                return EvaluateApi.template(store, p);
            case "auth/evaluation/queryPatientEvaluateDetails":
                return EvaluateApi.detail(store, account, p);
            case "auth/evaluation/queryPatientEvaluateDetailsList":
                return EvaluateApi.page(store, p);
            case "auth/evaluation/queryPatientEvaluateLabelList":
                return EvaluateApi.labelCounts(store, p);
            case "auth/evaluation/addEvaluationDetails":
                EvaluateApi.add(store, account, p);
                return null;
            // outpatient bills
            case "auth/listPayment":
                return BillApi.toPay(store, account, p);
            case "auth/listPaid":
                return BillApi.paid(store, account, p);
            case "auth/getExpressCost":
                return BillApi.expressCost(store, account, p);
            case "auth/getMachiningChineseHerbalMedicineCost":
                return BillApi.boilCost(store, account, p);
            case "auth/paymentBudget":
                return BillApi.budget(store, account, p);
            case "auth/agPay/zeroPaymentConfirm":
                BillApi.payZero(store, account, p);
                return null;
            // outpatient expenses, card accounts, inpatient deposits and bills
            case "auth/outpatient/listOutpatientExpenses":
                return AccountApi.expenses(store, account, p.get("patientCode"));
            case "auth/outpatient/outpatientExpensesDetail":
                return AccountApi.expense(store, account, p.get("patientCode"), p.get("invoiceNumber"));
            case "auth/hisaccount/queryAccount":
                return AccountApi.queryAccount(store, account, p);
            case "auth/hisaccount/unpaidAmount":
                return AccountApi.unpaidAmount(store, account, p.get("patientCode"));
            case "auth/hospitalization/getBalance":
                return AccountApi.balance(store, account, p.get("patientCode"));
            case "auth/hospitalization/listPaymentHistory":
                return AccountApi.deposits(store, account, p.get("patientCode"), p.get("inHospitalRecordNumber"),
                        intParam(p, "pageNo"), intParam(p, "pageSize"));
            case "auth/onedaybill/listBill":
                return AccountApi.dayBill(store, account, p.get("patientCode"), p.get("costDate"));
            case "auth/hospitalization/listHospitalizationRecord":
                return AccountApi.records(store, account, p.get("patientCode"));
            case "auth/hospitalization/listHospitalizationPaymentDate":
                return AccountApi.paymentDates(store, account, p.get("patientCode"), p.get("inHospitalRecordNumber"));
            case "auth/hospitalization/listHospitalizationPayment":
                return AccountApi.payments(store, account, p.get("inHospitalRecordNumber"), p.get("costDate"));
            // online consultation and follow-up visits: consults, chat accounts and groups
            case "auth/consult/base/getIMUserInfo":
                return ConsultApi.imUser(store, account);
            case "auth/consult/base/getIMChatGroupId":
                return ConsultApi.group(store, account, p.get("consultId"));
            case "auth/consult/base/createIMChatGroups":
                ConsultApi.createGroup(store, account, p);
                return null;
            case "consult/details":
            case "consult/app/consultDetail":
                return ConsultApi.details(store, p.get("consultId"));
            case "auth/easemobChatMessages/getEasemobChatMessages":
                return ConsultApi.messages(store, account, p);
            default:
                System.out.println("[hospital-api] no such endpoint: " + url);
                throw new ApiException(-404, "接口不存在: " + url);
        }
    }

    private static int intParam(Map<String, String> params, String key) {
        String value = params.get(key);
        if (value == null || !value.trim().matches("-?\\d+")) {
            throw new ApiException(0, "参数错误: " + key);
        }
        return Integer.parseInt(value.trim());
    }

    /** A copy of the answer in which relative addresses (url/image/header fields starting with /) are absolute. */
    private Object absolute(Object value) {
        if (value instanceof Map) {
            JSONObject copy = new JSONObject(true);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                String key = String.valueOf(entry.getKey());
                Object v = entry.getValue();
                String lower = key.toLowerCase();
                boolean address = lower.endsWith("url") || lower.endsWith("image") || lower.equals("header");
                copy.put(key, address && v instanceof String && ((String) v).startsWith("/") ? baseUrl + v : absolute(v));
            }
            return copy;
        }
        if (value instanceof List) {
            JSONArray copy = new JSONArray();
            for (Object item : (List<?>) value) {
                copy.add(absolute(item));
            }
            return copy;
        }
        if (value instanceof String && ((String) value).startsWith("/")) {
            return baseUrl + value;   // a plain string answer is an address (upload/header)
        }
        return value;
    }

    // ---------------------------------------------------------------- plain files

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        byte[] upload = store.upload(path);
        if (upload != null) {
            send(exchange, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", upload);
        } else if (path.startsWith("/images/") || path.startsWith("/doctorphoto/")) {
            send(exchange, 200, "image/png", png(path));
        } else if (path.equals("/") || path.equals("/app/") || path.startsWith("/static/") || path.startsWith("/clinic/")
                || path.startsWith("/queryHistory/") || path.endsWith(".html")) {
            String name = store.data().getString("hospitalName");
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head>"
                    + "<body><h1>" + name + "</h1><p>" + path + "</p></body></html>";
            send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals(store.apkPath())) {
            serveApk(exchange);
        } else {
            send(exchange, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        }
        System.out.println("[hospital-api] " + exchange.getRequestMethod() + " " + path + " -> "
                + exchange.getResponseCode());
    }

    /** The update package; "Range: bytes=n-" gets 206 with the rest from n. */
    private void serveApk(HttpExchange exchange) throws IOException {
        byte[] whole = apk();
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-").matcher(range.trim());
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (m == null || !m.matches()) {
            send(exchange, 200, "application/vnd.android.package-archive", whole);
            return;
        }
        long from = Long.parseLong(m.group(1));
        if (from >= whole.length) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + whole.length);
            send(exchange, 416, "text/plain", new byte[0]);
            return;
        }
        byte[] rest = new byte[whole.length - (int) from];
        System.arraycopy(whole, (int) from, rest, 0, rest.length);
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (whole.length - 1) + "/" + whole.length);
        send(exchange, 206, "application/vnd.android.package-archive", rest);
    }

    /** A zip archive standing for the new version's package (not installable), made once. */
    private synchronized byte[] apk() throws IOException {
        if (apk == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("README.txt"));
                zip.write(("Update package of the hospital API stand-in, version "
                        + store.data().getJSONObject("version").getString("appversion")).getBytes(StandardCharsets.UTF_8));
                zip.putNextEntry(new ZipEntry("assets/filler.bin"));
                byte[] filler = new byte[64 * 1024];
                new Random(7).nextBytes(filler);
                zip.write(filler);
            }
            apk = out.toByteArray();
        }
        return apk;
    }

    /** A small solid-colour PNG; the colour follows the path, so different images look different. */
    static byte[] png(String path) throws IOException {
        boolean banner = path.startsWith("/images/banner/");
        int width = banner ? 160 : 96, height = banner ? 90 : 96, rgb = path.hashCode() & 0x7f7f7f | 0x404040;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < height; y++) {
                z.write(0);
                for (int x = 0; x < width; x++) {
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] header = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};
        putInt(header, 0, width);
        putInt(header, 4, height);
        chunk(png, "IHDR", header);
        chunk(png, "IDAT", raw.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] word = new byte[4];
        putInt(word, 0, data.length);
        out.write(word, 0, 4);
        CRC32 crc = new CRC32();
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        crc.update(typeBytes);
        crc.update(data);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        putInt(word, 0, (int) crc.getValue());
        out.write(word, 0, 4);
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }

    // ---------------------------------------------------------------- decoding and sending

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** application/x-www-form-urlencoded pairs (also the query string); a pair "=v" has the empty key. */
    static void decodeForm(String form, Map<String, String> params) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** multipart/form-data: text parts go to params, file parts (by part name, in order) to files. */
    private static void decodeMultipart(byte[] body, String contentType, Map<String, String> params,
                                        Map<String, List<byte[]>> files) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!b.find()) {
            return;
        }
        byte[] delimiter = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        byte[] text = new byte[body.length + 2];   // a leading CRLF makes the first delimiter look like the others
        text[0] = '\r';
        text[1] = '\n';
        System.arraycopy(body, 0, text, 2, body.length);
        int at = indexOf(text, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 2 <= text.length && text[start] == '-' && text[start + 1] == '-') {
                break;   // closing delimiter
            }
            int headersEnd = indexOf(text, blank, start);
            int next = indexOf(text, delimiter, start);
            if (headersEnd < 0 || next < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(text, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = new byte[next - headersEnd - blank.length];
            System.arraycopy(text, headersEnd + blank.length, content, 0, content.length);
            Matcher name = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                if (headers.contains("filename=")) {
                    files.computeIfAbsent(name.group(1), key -> new ArrayList<>()).add(content);
                } else {
                    params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}

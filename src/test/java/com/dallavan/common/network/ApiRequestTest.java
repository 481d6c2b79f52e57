/*
 * Each test restarts the hospital server and also builds a fresh recording HttpServer on a free
 * local port. It then sends ApiRequests, through send() or directly, and compares the ordered
 * listener calls with what the recorder captured. The recorder's handler runs on the HttpServer's
 * own threads, so it adds to received under that list's monitor. The one-shot gate lets a test
 * hold the /slow answer open while it cancels. EventBus hands each posted Event to onEvent between
 * setUp's register and tearDown's unregister, so events holds only what this test's own requests
 * caused.
 */
package com.dallavan.common.network;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.DeviceUtils;
import com.dallavan.baselib.util.EncryptUtil;
import com.dallavan.baselib.util.SpHelper;
import com.dallavan.common.R;
import com.dallavan.common.model.LoginUserVo;
import com.dallavan.server.HospitalApiServer;
import com.dallavan.testing.TestApi;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's one way to the server (ApiRequest -> ApiClient -> ResponseParser): what a request carries, how each kind of
 * answer reaches the listeners, cancel and upload. Where the hospital stand-in can't give the answer (or show what it
 * received) a small recording server of this test answers; ApiRequest takes an absolute url to it, as Retrofit allows.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    /**
     * Restarted for each test; its store is used to check what the server recorded.
     */
    private HospitalApiServer server;
    private HttpServer recorder;
    /** What the recording server received: method, Content-Type, body. */
    private final List<String[]> received = new ArrayList<>();
    /** The recording server holds its answer until this opens. */
    private final CountDownLatch gate = new CountDownLatch(1);
    private final List<Event> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestApi.restart();
        // Port 0 makes the system pick a free port, which recorderUrl reads back; backlog 0 means
        // the default.
        recorder = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        recorder.createContext("/", exchange -> {
            synchronized (received) {
                received.add(new String[]{exchange.getRequestMethod(),
                        exchange.getRequestHeaders().getFirst("Content-Type"), read(exchange.getRequestBody())});
            }
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            int status = 200;
            // Routing by path end: /broken answers HTTP 500 with a plain body, and /conflict
            // answers 200 with code -500. Every other path gets the same code 1 success.
            if (path.endsWith("/broken")) {
                status = 500;
                body = "down".getBytes(StandardCharsets.UTF_8);
            } else if (path.endsWith("/conflict")) {
                body = "{\"code\":-500,\"msg\":\"x\",\"data\":null}".getBytes(StandardCharsets.UTF_8);
            } else {
                if (path.endsWith("/slow")) {
                    try {
                        // Only /slow waits for the gate, up to five seconds, before answering.
                        gate.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag after an interrupted wait; the success
                        // answer is still sent.
                        Thread.currentThread().interrupt();
                    }
                }
                body = "{\"code\":1,\"msg\":\"ok\",\"data\":{\"n\":1},\"properties\":\"p\"}".getBytes(StandardCharsets.UTF_8);
            }
            // The length is given up front from the byte array, so the whole body is written in
            // one go below.
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        recorder.start();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Opens the gate so that a /slow handler still waiting does not sit out its five seconds.
        gate.countDown();
        recorder.stop(0);
    }

    @Subscribe
    public void onEvent(Event event) {
        events.add(event);
    }

    /**
     * An absolute url is used so the request goes to the recorder rather than the configured base
     * url.
     */
    private String recorderUrl(String name) {
        return "http://127.0.0.1:" + recorder.getAddress().getPort() + "/api/" + name;
    }

    /** Sends the request and records the callbacks in order: "success|msg|data|properties", "fail|code|msg", "finish". */
    private static List<String> send(ApiRequest request, boolean upload) throws InterruptedException {
        List<String> calls = new ArrayList<>();
        request.setSuccessListener((msg, data, properties) -> calls.add("success|" + msg + "|" + data + "|" + properties))
                .setFailListener((code, msg) -> calls.add("fail|" + code + "|" + msg))
                .setFinishListener(() -> calls.add("finish"));
        if (upload) {
            request.upload();
        } else {
            request.get();
        }
        // Finish is awaited because the callbacks arrive asynchronously; the list is returned once
        // it shows up.
        TestApi.await(() -> calls.contains("finish"));
        return calls;
    }

    @Test
    public void formPostCarriesSessionTokenAndSignOverValuesInKeyOrder() throws Exception {
        LoginUserVo user = TestApi.login("13800138000", "123456");

        List<String> calls = send(new ApiRequest().setUrl(recorderUrl("echo"))
                .addParam("name", "张 三&x=1")
                .addIntParam("age", 30), false);

        assertEquals(Arrays.asList("success|ok|{\"n\":1}|p", "finish"), calls);
        String[] request = received.get(0);
        assertEquals("POST", request[0]);
        assertTrue(request[1], request[1].startsWith("application/x-www-form-urlencoded"));
        Map<String, String> params = formParams(request[2]);
        assertEquals("张 三&x=1", params.get("name"));
        assertEquals("30", params.get("age"));
        // Besides its own params, every request adds utype 1, the session token, the installation
        // id, a 13-digit millisecond timestamp and a parameter with an empty name.
        assertEquals("1", params.get("utype"));
        assertEquals(user.token, params.get("token"));
        assertEquals(DeviceUtils.getInstallationId(RuntimeEnvironment.getApplication()), params.get("device"));
        assertTrue(params.get("timestamp").matches("\\d{13}"));
        assertTrue(params.containsKey(""));
        String sign = params.remove("sign");
        // formParams returns a TreeMap, so values() come in key order once sign is removed. The
        // empty-named value comes first, then age's 30, then device, name and the rest, and the
        // sign must be EncryptUtil.encrypt of that joined text.
        assertEquals(EncryptUtil.encrypt(String.join("", params.values())), sign);
    }

    @Test
    public void aTokenWithReservedCharactersArrivesAsItWasSigned() throws Exception {
        // + / and = all change meaning in a form body, so the token must be escaped on the wire
        // and still signed as its raw text.
        SpHelper.getInstance().putString("token", "a+b/c=");
        send(new ApiRequest().setUrl(recorderUrl("echo")), false);
        Map<String, String> params = formParams(received.get(0)[2]);
        assertEquals("a+b/c=", params.get("token"));
        String sign = params.remove("sign");
        assertEquals(EncryptUtil.encrypt(String.join("", params.values())), sign);
    }

    /**
     * Splits the body on & and each pair at its first =, then URL-decodes both sides. Every pair
     * must contain =, and the empty-named parameter shows up as a pair that starts with it.
     */
    private static Map<String, String> formParams(String body) throws Exception {
        Map<String, String> params = new TreeMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    @Test
    public void answersReachTheirListenersAndFinishComesLast() throws Exception {
        // no token yet: an auth/* call is refused with -501, which asks the screens to log out
        List<String> calls = send(new ApiRequest().setUrl("auth/ainfo/contact/list"), false);
        // The refused call gives exactly one fail and then finish.
        assertEquals(2, calls.size());
        assertTrue(calls.get(0), calls.get(0).startsWith("fail|-501|"));
        assertEquals("SSOLoginEvent", events.get(0).name);

        // with the session's token the same call succeeds and hands over data as JSON text
        TestApi.login("13800138000", "123456");
        calls = send(new ApiRequest().setUrl("auth/ainfo/contact/list"), false);
        assertTrue(calls.get(0), calls.get(0).startsWith("success|操作成功|["));
        // The data field is the third |-separated part, and its array must be as long as the
        // account's stored family list.
        JSONArray family = JSON.parseArray(calls.get(0).split("\\|")[2]);
        assertEquals(server.store().account("13800138000").getJSONArray("family").size(), family.size());
        assertEquals("finish", calls.get(1));

        // a success without data is still a success
        calls = send(new ApiRequest().setUrl("util/phonecode").addParam("mobile", "13800138000"), false);
        assertEquals(Arrays.asList("success|操作成功|null|null", "finish"), calls);

        // code != 1: the server's msg
        calls = send(new ApiRequest().setUrl("login").addParam("username", "13800138000")
                .addParam("password", EncryptUtil.encrypt("wrong")), false);
        // A code other than 1 reaches the fail listener with code 0 and the server's msg.
        assertEquals(Arrays.asList("fail|0|账号或密码错误", "finish"), calls);

        // -500: logged in elsewhere; the forced-logout event carries the conflict text
        events.clear();
        calls = send(new ApiRequest().setUrl(recorderUrl("conflict")), false);
        assertTrue(calls.get(0), calls.get(0).startsWith("fail|-500|"));
        assertEquals("SSOLoginEvent", events.get(0).name);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.common_account_conflict), events.get(0).data);

        // HTTP error, nobody listening
        assertEquals(Arrays.asList("fail|0|Internal Server Error", "finish"),
                send(new ApiRequest().setUrl(recorderUrl("broken")), false));
        int port = recorder.getAddress().getPort();
        // With the recorder stopped, the old port refuses the connection, which gives fail with
        // code 0 and an empty msg.
        recorder.stop(0);
        assertEquals(Arrays.asList("fail|0|", "finish"),
                send(new ApiRequest().setUrl("http://127.0.0.1:" + port + "/api/version"), false));
    }

    @Test
    public void cancelledRequestCallsNoListener() throws Exception {
        List<String> calls = new ArrayList<>();
        ApiRequest request = new ApiRequest().setUrl(recorderUrl("slow"))
                .setSuccessListener((msg, data, properties) -> calls.add("success"))
                .setFailListener((code, msg) -> calls.add("fail"))
                .setFinishListener(() -> calls.add("finish"));
        request.get();
        // Cancels only once the recorder holds the request, so the answer is still pending when
        // cancel runs.
        TestApi.await(() -> !received.isEmpty());
        RequestCanceller.cancel(request);
        gate.countDown();

        // a later request on the recorder is answered after the cancelled one would have been
        List<String> later = send(new ApiRequest().setUrl(recorderUrl("echo")), false);
        assertEquals("finish", later.get(later.size() - 1));
        assertEquals(new ArrayList<String>(), calls);
    }

    @Test
    public void uploadSendsTheFileAsFilesPart() throws Exception {
        LoginUserVo user = TestApi.login("13800138000", "123456");
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.jpg");
        // The bytes follow i * 31 cut down to a byte, a pattern that shows any change in the round
        // trip; they are not a real image.
        byte[] image = new byte[3000];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 31);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(image);
        }

        List<String> calls = send(new ApiRequest().setUrl("upload/header")
                .addParam("uid", String.valueOf(user.id))
                .setFiles(new String[]{file.getPath()}), true);

        assertTrue(calls.get(0), calls.get(0).startsWith("success|"));
        // The upload's data is the file's url, split out as the third |-separated part.
        String url = calls.get(0).split("\\|")[2];
        assertNotNull(url);
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(image, readBytes(in));
        }
        // The url must end in the header path that the server saved for the account.
        assertTrue(url.endsWith(server.store().account("13800138000").getJSONObject("user").getString("header")));
    }

    private static String read(InputStream in) {
        // Rethrows an IOException as IllegalStateException so that read can be used inside an
        // expression.
        try {
            return new String(readBytes(in), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readBytes(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until read returns 0 or -1, four kilobytes at a time.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}

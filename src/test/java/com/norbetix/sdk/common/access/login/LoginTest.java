/*
 * Runs the meeting Login against a local HttpServer that records the request body and answers with
 * whatever JSON the reply field holds. startServer points the SDK at that server before each test.
 * login() then waits for the HttpCallback and hands back the reported failure, or null on success.
 * The first test checks the refusal and the encrypted password by decrypting it as the server
 * would. The second checks the token kept in LocalStorage, which ShadowMMKV backs with a map.
 */
package com.norbetix.sdk.common.access.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalletia.devices.MD5Util;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norbetix.sdk.common.RedWhaleSDKCommon;
import com.norbetix.sdk.common.network.HttpCallback;
import com.norbetix.sdk.common.storage.LocalStorage;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mmkv.ShadowMMKV;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The meeting login: the request it sends and how it reports a refusal. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class LoginTest {
    private HttpServer server;
    private final AtomicReference<String> requestBody = new AtomicReference<>();
    /**
     * Volatile because the server's handler thread reads it. The default is a refusal with code
     * 1000, and a test that wants success sets it before calling login.
     */
    private volatile String reply = "{\"code\":1000,\"msg\":\"wrong password\",\"data\":{}}";

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which the SDK URL then reads back from
        // getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/mgr/v1/auth/login", exchange -> {
            requestBody.set(read(exchange.getRequestBody()));
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            // The HTTP status is always 200, so success or refusal is told only by the code inside
            // the JSON body.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        new RedWhaleSDKCommon.Builder().setServerUrl("http://127.0.0.1:" + server.getAddress().getPort())
                .init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void sendsThePasswordEncryptedWithTheNonceAndReportsARefusal() throws Exception {
        AtomicReference<Exception> failure = login();

        // A code of 1000 comes back as an IllegalArgumentException carrying the body's msg.
        assertTrue(failure.get() instanceof IllegalArgumentException);
        assertEquals("wrong password", failure.get().getMessage());

        JsonObject sent = JsonParser.parseString(requestBody.get()).getAsJsonObject();
        assertEquals("alice", sent.get("loginName").getAsString());
        assertEquals("android", sent.get("clientType").getAsString());
        String nonce = sent.get("nonce").getAsString();
        // The password is not sent in clear: it decrypts with a key derived from the nonce sent
        // alongside it.
        assertEquals("s3cret", decrypt(sent.get("password").getAsString(), nonce));
    }

    @Test
    public void keepsTheSessionTheServerGrants() throws Exception {
        reply = "{\"code\":200,\"msg\":\"ok\",\"data\":{\"token\":\"t-1\",\"loginName\":\"alice\","
                + "\"expire\":\"2030-01-01\",\"licenceExpire\":0,\"licenceTrail\":false}}";
        assertNull(login().get());
        // The token from data.token is read back from the stored user session.
        assertEquals("t-1", LocalStorage.INSTANCE.getUserSession().getToken());
    }

    private AtomicReference<Exception> login() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Exception> failure = new AtomicReference<>();
        new Login().login("alice", "s3cret", "password", new HttpCallback() {
            @Override
            public void onSuccess(int responseCode, String body) {
                done.countDown();
            }

            @Override
            public void onFailure(Exception e) {
                failure.set(e);
                done.countDown();
            }
        });
        // Fails the test if neither callback runs within 10 seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return failure;
    }

    /** The server's side: AES/CBC with the key hex(md5(md5(nonce))) and the login's fixed IV. */
    private static String decrypt(String hex, String nonce) throws Exception {
        byte[] key = fromHex(MD5Util.getMD5String(MD5Util.getMD5String(nonce)));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // AES/CBC needs a 16-byte IV, so the login's fixed IV string must encode to 16 UTF-8 bytes
        // or init throws.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                new IvParameterSpec(new Login().getIV().getBytes(StandardCharsets.UTF_8)));
        return new String(cipher.doFinal(fromHex(hex)), StandardCharsets.UTF_8);
    }

    private static byte[] fromHex(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Each pair of hex digits becomes one byte, so "0aff" gives 10 and -1; an odd trailing
            // digit is dropped.
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}

/*
 * Stand-in for the app's push server (not available): an MQTT broker (moquette) on 127.0.0.1 over
 * TLS, with a certificate for IP 127.0.0.1 issued at start by the local test CA (test-ca.key, whose
 * certificate the app pins as res/raw/client_2016). A client logs in as the app does: user
 * "mobile", the mqtt_password of one of the server's live sessions, and that session's
 * push_client_id as client id; it may read only its own push channel ("user_<account id>").
 * The server's job files publish to a user's channel with PushBroker.publish, as the real server
 * does when data the user sees changes; nothing is published while no broker is started.
 */
package localserver;

import com.alibaba.fastjson.JSONObject;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;
import io.moquette.broker.security.IAuthorizatorPolicy;
import io.moquette.broker.subscriptions.Topic;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttFixedHeader;
import io.netty.handler.codec.mqtt.MqttMessageType;
import io.netty.handler.codec.mqtt.MqttPublishMessage;
import io.netty.handler.codec.mqtt.MqttPublishVariableHeader;
import io.netty.handler.codec.mqtt.MqttQoS;
import io.netty.handler.ssl.SslContextBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Date;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERNull;

public final class PushBroker {
    private static final Map<LocalServer, PushBroker> BY_SERVER = new WeakHashMap<>();

    private final LocalServer server;
    private final Server broker = new Server();

    private PushBroker(LocalServer server) {
        this.server = server;
    }

    /** Starts a broker for this server on a free port of 127.0.0.1; its jobs publish to it from then on. */
    public static PushBroker start(LocalServer server) {
        PushBroker push = new PushBroker(server);
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", "disabled");
        p.setProperty("ssl_port", "0");
        p.setProperty("allow_anonymous", "false");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        p.setProperty("netty.mqtt.message_size", "1048576");
        // Each answer is written at once: under the tests' paused clock a timed flush would never come.
        p.setProperty("buffer_flush_millis", "0");
        try {
            PrivateKey caKey = caKey();
            KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
            X509Certificate cert = issue(pair, caKey);
            push.broker.startServer(new MemoryConfig(p), Collections.emptyList(),
                    () -> build(SslContextBuilder.forServer(pair.getPrivate(), cert)), push.authenticator(), push.policy());
            // The bound port is recorded by a listener on the broker's own thread, just after the start.
            for (int i = 0; i < 200 && sslPort(push.broker) == 0; i++) {
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot start the push broker", e);
        }
        synchronized (BY_SERVER) {
            BY_SERVER.put(server, push);
        }
        return push;
    }

    /** The bound port, 0 while the broker's thread is still recording it (reading it meanwhile may clash). */
    private static int sslPort(Server broker) {
        try {
            return broker.getSslPort();
        } catch (ConcurrentModificationException e) {
            return 0;
        }
    }

    /** The address the app's push setting takes (switchPushServerConfig). */
    public String url() {
        return "ssl://127.0.0.1:" + broker.getSslPort();
    }

    public void stop() {
        synchronized (BY_SERVER) {
            BY_SERVER.remove(server);
        }
        broker.stopServer();
    }

    /** Publishes {"type": type, "data": data} on the push channel of the user with this id, as the server does; nothing without a broker. */
    public static void publish(LocalServer server, int userId, String type, Object data) {
        PushBroker push;
        synchronized (BY_SERVER) {
            push = BY_SERVER.get(server);
        }
        if (push == null) {
            return;
        }
        JSONObject user = null;
        for (Object u : server.users()) {
            if (((JSONObject) u).getIntValue("id") == userId) {
                user = (JSONObject) u;
            }
        }
        JSONObject m = new JSONObject();
        m.put("type", type);
        m.put("data", data);
        push.publish("user_" + user.getIntValue("account_id"), m.toJSONString());
    }

    /** Publishes the text on a topic, at most once. */
    public void publish(String topic, String text) {
        MqttPublishMessage message = new MqttPublishMessage(
                new MqttFixedHeader(MqttMessageType.PUBLISH, false, MqttQoS.AT_MOST_ONCE, false, 0),
                new MqttPublishVariableHeader(topic, 0), Unpooled.copiedBuffer(text, StandardCharsets.UTF_8));
        broker.internalPublish(message, "server");
    }

    /** User "mobile" with the mqtt_password of a live session, whose account's push_client_id is the client id. */
    private IAuthenticator authenticator() {
        return (clientId, username, password) -> {
            if (!"mobile".equals(username) || password == null) {
                return false;
            }
            JSONObject user = server.userByMqttPassword(new String(password, StandardCharsets.UTF_8));
            return user != null && String.valueOf(user.getIntValue("account_id")).equals(clientId);
        };
    }

    /** A client reads only its own channel; only the server publishes. */
    private IAuthorizatorPolicy policy() {
        return new IAuthorizatorPolicy() {
            @Override
            public boolean canWrite(Topic topic, String user, String client) {
                return false;
            }

            @Override
            public boolean canRead(Topic topic, String user, String client) {
                return topic.toString().equals("user_" + client);
            }
        };
    }

    private static io.netty.handler.ssl.SslContext build(SslContextBuilder builder) {
        try {
            return builder.build();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static PrivateKey caKey() throws Exception {
        String pem;
        try (InputStream in = PushBroker.class.getResourceAsStream("/test-ca.key")) {
            pem = new String(in.readAllBytes(), StandardCharsets.US_ASCII);
        }
        String body = pem.substring(pem.indexOf("-----BEGIN PRIVATE KEY-----") + 27, pem.indexOf("-----END PRIVATE KEY-----"));
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(body)));
    }

    /** A certificate for IP 127.0.0.1 with the key pair's public key, signed by the CA's key, valid for a day. */
    private static X509Certificate issue(KeyPair pair, PrivateKey caKey) throws Exception {
        AlgorithmIdentifier sha256Rsa = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(BigInteger.valueOf(System.nanoTime()).abs()));
        tbs.setIssuer(new X500Name("CN=Local test server CA"));
        tbs.setSubject(new X500Name("CN=127.0.0.1"));
        long now = System.currentTimeMillis();
        tbs.setStartDate(new Time(new Date(now - 3600_000L)));
        tbs.setEndDate(new Time(new Date(now + 24 * 3600_000L)));
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(pair.getPublic().getEncoded()));
        tbs.setSignature(sha256Rsa);
        GeneralNames san = new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1"));
        tbs.setExtensions(new Extensions(new Extension(Extension.subjectAlternativeName, false, new DEROctetString(san))));
        TBSCertificate tbsCert = tbs.generateTBSCertificate();
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(caKey);
        signer.update(tbsCert.getEncoded());
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(tbsCert);
        v.add(sha256Rsa);
        v.add(new DERBitString(signer.sign()));
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new java.io.ByteArrayInputStream(new DERSequence(v).getEncoded()));
    }
}

/*
 * Stand-in for the app's SOAP service, which can't be had here. One HTTP server (port 80, and 443
 * with the build's self-signed certificate) answers every .asmx path, whatever the host, from an
 * in-memory store seeded from stubs/server/seed.json. Logins, AuthKeys, the RSA/AES key exchange,
 * points, orders and visits are real; SMS is a device, so each check code goes to the log.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StandIn {
    public static final String FILES = "http://files.example/MClub/DownloadAttachment.aspx?GUID=";
    private static StandIn running;

    final Gson gson = new Gson();
    final SecureRandom random = new SecureRandom();
    /** AES key and IV per DeviceCode, as agreed by ApplyAESEncryptKey. */
    final Map<String, String[]> deviceKeys = new HashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final List<String> smsLog = new ArrayList<>();
    final Map<Integer, String> smsCodes = new HashMap<>();
    Store store;
    int nextId = 10000;

    static class Session {
        String[] key;
        JsonObject user; // null for the anonymous session
    }

    /** A request: its operation, parameters, and the session its AuthKey names. */
    class Call {
        final String op;
        final Map<String, String> params;
        Session session;

        Call(String op, Map<String, String> params) {
            this.op = op;
            this.params = params;
        }

        String str(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        int num(String name) {
            try {
                return (int) Double.parseDouble(str(name).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        String enc(Object value) {
            return aes(Cipher.ENCRYPT_MODE, session.key, value instanceof String ? (String) value : gson.toJson(value));
        }

        String dec(String name) {
            return aes(Cipher.DECRYPT_MODE, session.key, str(name));
        }

        JsonObject user() {
            return session.user;
        }
    }

    public static synchronized StandIn start() throws Exception {
        if (running == null) {
            StandIn s = new StandIn();
            s.reset();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            http.createContext("/", s::serve);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
            KeyStore ks = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream("target/standin.jks")) {
                ks.load(in, "standin".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "standin".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", s::serve);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
            running = s;
        }
        return running;
    }

    /** Back to the seed data: a fresh store, no sessions, no codes. */
    public synchronized void reset() throws Exception {
        String seed = new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8);
        // Dates in the seed are days from today ("-30d"), so the data stays current.
        Matcher m = Pattern.compile("\"([+-]\\d+)d\"").matcher(seed);
        StringBuffer sb = new StringBuffer();
        while (m.find())
            m.appendReplacement(sb, "\"" + LocalDate.now().plusDays(Integer.parseInt(m.group(1))) + "\"");
        store = gson.fromJson(m.appendTail(sb).toString(), Store.class);
        deviceKeys.clear();
        sessions.clear();
        smsLog.clear();
        smsCodes.clear();
    }

    /** The last check code sent to this mobile, as the SMS log shows it. */
    public synchronized String lastSms(String mobile) {
        for (int i = smsLog.size() - 1; i >= 0; i--)
            if (smsLog.get(i).startsWith("SMS to " + mobile + ": "))
                return smsLog.get(i).substring(("SMS to " + mobile + ": ").length());
        return null;
    }

    public synchronized boolean knows(String authKey) {
        return sessions.containsKey(authKey);
    }

    /** Ends every logged-in session, as the service does when they time out. */
    public synchronized void expireSessions() {
        sessions.values().removeIf(s -> s.user != null);
    }

    public Store store() {
        return store;
    }

    private void serve(HttpExchange ex) {
        try {
            byte[] body;
            String type = "text/xml; charset=utf-8";
            if (ex.getRequestMethod().equals("GET")) {
                String path = ex.getRequestURI().getPath();
                if (path.endsWith(".apk") && !path.equals("/MClub/update/ylpmapp.apk")) {
                    ex.sendResponseHeaders(404, -1);
                    return;
                }
                body = Files.readAllBytes(Paths.get(path.endsWith(".apk")
                        ? "stubs/server/update.apk" : "stubs/server/attachment.png"));
                type = "application/octet-stream";
            } else {
                byte[] request = ex.getRequestBody().readAllBytes();
                body = handle(request).getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                byte[] fault = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
                        + esc(String.valueOf(e)) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(500, fault.length);
                ex.getResponseBody().write(fault);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    String handle(byte[] request) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Element envelope = f.newDocumentBuilder().parse(new ByteArrayInputStream(request)).getDocumentElement();
        Element op = null;
        for (Node n = firstElement(envelope); n != null; n = n.getNextSibling())
            if (n instanceof Element && n.getLocalName().equals("Body"))
                op = (Element) firstElement(n);
        Map<String, String> params = new HashMap<>();
        for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                params.put(n.getLocalName(), n.getTextContent());
        Call c = new Call(op.getLocalName(), params);
        Map<String, Object> out = new LinkedHashMap<>();
        Object result;
        synchronized (this) {
            if (params.containsKey("AuthKey")) {
                c.session = sessions.get(c.str("AuthKey"));
                if (c.session == null) {
                    // A member list always carries its Counts, even when refused.
                    if (c.op.startsWith("GetMyCustomerListWith"))
                        out.put("Counts", 0);
                    return envelope(c.op, -100, out);
                }
            }
            result = Ops.run(this, c, out);
        }
        return envelope(c.op, result, out);
    }

    private static Node firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                return n;
        return null;
    }

    private static String envelope(String op, Object result, Map<String, Object> out) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
        sb.append('<').append(op).append("Response xmlns=\"http://soap.example/DataInterface/\">");
        element(sb, op + "Result", result);
        for (Map.Entry<String, Object> e : out.entrySet())
            element(sb, e.getKey(), e.getValue());
        return sb.append("</").append(op).append("Response></soap:Body></soap:Envelope>").toString();
    }

    private static void element(StringBuilder sb, String name, Object value) {
        String text = value == null ? "" : String.valueOf(value);
        sb.append('<').append(name).append('>').append(esc(text)).append("</").append(name).append('>');
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String aes(int mode, String[] key, String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(Base64.getDecoder().decode(key[0]), "AES"),
                    new IvParameterSpec(Base64.getDecoder().decode(key[1])));
            if (mode == Cipher.ENCRYPT_MODE)
                return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    String rsaEncrypt(String modulus, String exponent, String text) throws Exception {
        Base64.Decoder d = Base64.getDecoder();
        RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(1, d.decode(modulus)), new BigInteger(1, d.decode(exponent)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(spec));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    String randomKey() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return Base64.getEncoder().encodeToString(b);
    }

    String newAuthKey(String[] key, JsonObject user) {
        String authKey = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        Session s = new Session();
        s.key = key;
        s.user = user;
        sessions.put(authKey, s);
        return authKey;
    }

    /** Makes a check code, keeps it under a new VerifyID and writes it to the log. */
    int sendSms(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        int verifyId = ++nextId;
        smsCodes.put(verifyId, mobile + ":" + code);
        String line = "SMS to " + mobile + ": " + code;
        smsLog.add(line);
        System.out.println("[stand-in] " + line);
        return verifyId;
    }

    /** True once for the code last sent under this VerifyID to this mobile. */
    boolean checkSms(int verifyId, String mobile, String code) {
        String kept = smsCodes.get(verifyId);
        if (kept == null || !kept.equals(mobile + ":" + code.trim()))
            return false;
        smsCodes.remove(verifyId);
        return true;
    }
}

// Stand-in for the app's servers (api.service.example, api.certservice.example, api.example and
// update.example) and for the operators behind them: one HTTPS server on port 443 of the address
// stubs/hosts gives them (127.0.0.1), with in-memory accounts, SMS codes, applications,
// certificates, contacts, orders, scan sessions and releases. stubs/hosts points the names here; the certificate is the key store named by the
// system property service.store (made by keytool in pom.xml). The operators' side is reached over
// HTTPS under /operator/ (see operator()), so every Robolectric sandbox sees the same state.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.ECGenParameterSpec;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class Service {
	public static final String STORE_PASSWORD = "changeit";
	/** The IV the app decrypts the certificate PIN with (BaseData.PIN_VECTOR). */
	static final String PIN_VECTOR = "0392039203920300";
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final SecureRandom RANDOM = new SecureRandom();
	/** Used by instance, never registered: each Robolectric sandbox has its own copy of the classes. */
	private static final Provider BC = new BouncyCastleProvider();
	private static HttpsServer server;

	private static final Map<String, Account> accounts = new HashMap<>();
	private static final Map<String, String> lastSms = new HashMap<>();
	private static final Map<String, List<Map<String, Object>>> orders = new HashMap<>();
	private static final Map<String, Scan> scans = new HashMap<>();
	private static Release release;
	private static int nextId = 1001;

	static class Account {
		String id, mobile, password, code, endTime = "";
		boolean confirmed;
		byte[] photo;
		Application application;
		final Map<String, String> contacts = new LinkedHashMap<>();
	}

	static class Application {
		String name, email, cardId, subTime, checkTime = "", progress = "1", reason;
		byte[] photo;
	}

	static class Scan {
		String type, orderId, userName, time, state = "open";
	}

	static class Release {
		String appName, versionCode, versionName, changLog, file;
		byte[] bytes;
	}

	private static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	/**
	 * Starts the server once per JVM. Robolectric loads this class again in each sandbox, so a
	 * BindException means another copy already serves the port.
	 */
	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		char[] password = STORE_PASSWORD.toCharArray();
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("service.store"))) {
			store.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		HttpsServer s;
		try {
			s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("api.service.example"), 443), 0);
		} catch (BindException e) {
			return;
		}
		s.setHttpsConfigurator(new HttpsConfigurator(tls));
		s.createContext("/", Service::handle);
		s.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "service");
			t.setDaemon(true);
			return t;
		}));
		s.start();
		server = s;
	}

	// ---- the operators' side, as a client ----

	/** HTTPS GET of https://api.service.example/operator/{path}; the body, whatever the status. */
	public static String operator(String path) throws IOException {
		return operator(path, null);
	}

	/** The same as a POST carrying body as is (publish takes the release file so). */
	public static String operator(String path, byte[] body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("https://api.service.example/operator/" + path).openConnection();
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "application/octet-stream");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body);
			}
		}
		int status = c.getResponseCode();
		try (InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream()) {
			return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			c.disconnect();
		}
	}

	/** name1, value1, name2, value2... as a URL-encoded query string. */
	public static String query(String... nameValue) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < nameValue.length; i += 2) {
			sb.append(i == 0 ? "" : "&").append(enc(nameValue[i])).append('=').append(enc(nameValue[i + 1]));
		}
		return sb.toString();
	}

	// ---- serving ----

	private static void handle(HttpExchange ex) throws IOException {
		Reply r;
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, List<String>> q = new HashMap<>();
			parse(ex.getRequestURI().getRawQuery(), q);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parse(new String(body, StandardCharsets.UTF_8), q);
			}
			synchronized (Service.class) {
				r = route(ex.getRequestURI().getPath(), q, body);
			}
		} catch (Exception e) {
			e.printStackTrace();
			r = json(500, map("errCode", "500", "resultMessage", "服务器错误: " + e));
		}
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(r.body);
		}
	}

	private static Reply route(String path, Map<String, List<String>> q, byte[] body) throws Exception {
		switch (path) {
		case "/user/register": return register(q);
		case "/user/login": return login(q);
		case "/user/getCertProgress": return certProgress(q);
		case "/user/cerApply": return cerApply(q);
		case "/user/downloadCert": return downloadCert(q);
		case "/user/updateUser": return updateUser(q);
		case "/user/findContact":
			return contacts(confirmed(p(q, "account")) != null, "用户不存在", null);
		case "/user/addContact":
		case "/user/updateContact":
		case "/user/delContact": return changeContact(path.substring(6), q);
		case "/user/getContact": return getContact(q);
		case "/order/getSignData": {
			List<Map<String, Object>> rows = orders.get(p(q, "orderId"));
			return rows == null ? err("404", "订单不存在") : ok("成功", rows);
		}
		case "/scan/loginAuth": return loginAuth(q);
		case "/ss/toSocial": return toSocial(q);
		case "/ss/page": return socialPage(q);
		case "/appCerter/upApplication": return upApplication(q);
		case "/operator/sms": {
			String sms = lastSms.get(p(q, "mobile"));
			return sms == null ? err("404", "没有短信") : ok("成功", map("mobile", p(q, "mobile"), "sms", sms));
		}
		case "/operator/account": return account(q);
		case "/operator/application": return application(q);
		case "/operator/review": return review(q);
		case "/operator/addOrder": return addOrder(q);
		case "/operator/openScan": return openScan(q);
		case "/operator/scanState": {
			Scan s = scans.get(p(q, "encryptData"));
			return s == null ? err("404", "扫码会话不存在") : ok("成功", map("encryptData", p(q, "encryptData"),
					"state", s.state, "type", s.type, "orderId", s.orderId, "userName", s.userName, "time", s.time));
		}
		case "/operator/publish": return publish(q, body);
		default:
			if (release != null && path.equals("/appCerter/download/" + release.file)) {
				return new Reply(200, "application/vnd.android.package-archive", release.bytes);
			}
			return json(404, map("errCode", "404", "resultMessage", "没有这个地址: " + path));
		}
	}

	// ---- user/ ----

	private static Reply register(Map<String, List<String>> q) {
		String mobile = p(q, "mobile");
		Account a = accounts.get(mobile);
		if (!p(q, "verCode").isEmpty()) {
			if (a == null || !a.id.equals(p(q, "id")) || !p(q, "verCode").equals(a.code)) {
				return err("460", "验证码错误");
			}
			a.confirmed = true;
			return ok("注册成功", map("id", a.id));
		}
		if (!mobile.matches("1\\d{10}") || p(q, "password").isEmpty()) {
			return err("454", "手机号或密码格式错误");
		}
		if (a != null && a.confirmed) {
			return err("459", "该手机号已注册");
		}
		if (a == null) {
			a = new Account();
			a.id = String.valueOf(nextId++);
			a.mobile = mobile;
			accounts.put(mobile, a);
		}
		a.password = p(q, "password");
		a.code = digits(6);
		lastSms.put(mobile, a.code);
		return ok("验证码已发送", map("id", a.id));
	}

	private static Reply login(Map<String, List<String>> q) {
		Account a = confirmed(p(q, "username"));
		if (a == null || !a.password.equals(p(q, "password"))) {
			return err("401", "用户名或密码错误");
		}
		Application ap = a.application;
		// The social security number of a Chinese citizen is the ID number.
		return ok("登录成功", map("id", a.id, "cardId", ap == null ? "" : ap.cardId, "email", ap == null ? "" : ap.email,
				"name", ap == null ? "" : ap.name, "ssn", ap == null ? "" : ap.cardId, "endTime", a.endTime, "mobile", a.mobile));
	}

	private static Reply certProgress(Map<String, List<String>> q) {
		Account a = confirmed(p(q, "username"));
		if (a == null) {
			return err("459", "账号不存在");
		}
		return a.application == null ? err("404", "没有认证申请") : ok("成功", progress(a.application));
	}

	private static Map<String, Object> progress(Application ap) {
		return map("subTime", ap.subTime, "checkTime", ap.checkTime, "curProgress", ap.progress, "result", ap.reason);
	}

	private static Reply cerApply(Map<String, List<String>> q) {
		Account a = confirmed(p(q, "mobile"));
		if (a == null) {
			return err("459", "账号不存在");
		}
		byte[] photo = base64(p(q, "cardPhoto"));
		if (p(q, "name").isEmpty() || !isEmail(p(q, "email")) || !isIdNumber(p(q, "cardId")) || photo == null || photo.length == 0) {
			return err("454", "认证资料格式错误");
		}
		a.application = application(p(q, "name"), p(q, "email"), p(q, "cardId"));
		a.application.photo = photo;
		return ok("提交成功", progress(a.application));
	}

	private static Application application(String name, String email, String cardId) {
		Application ap = new Application();
		ap.name = name;
		ap.email = email;
		ap.cardId = cardId.toUpperCase();
		ap.subTime = LocalDateTime.now().format(TIME);
		return ap;
	}

	private static Reply downloadCert(Map<String, List<String>> q) throws Exception {
		Account a = confirmed(p(q, "username"));
		if (a == null || a.application == null || !"3".equals(a.application.progress)) {
			return err("500", "认证未通过，不能下载证书");
		}
		String pin = digits(6);
		String key = digits(16);
		LocalDateTime end = LocalDateTime.now().plusYears(1);
		byte[] pfx = makePfx(a.application.name, pin, Date.from(end.atZone(ZoneId.systemDefault()).toInstant()));
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
				new IvParameterSpec(PIN_VECTOR.getBytes(StandardCharsets.UTF_8)));
		a.endTime = end.format(TIME);
		// The activation key goes to the user by SMS.
		lastSms.put(a.mobile, key);
		return ok("成功", map("pfxCert", Base64.getEncoder().encodeToString(pfx),
				"pinCode", Base64.getEncoder().encodeToString(aes.doFinal(pin.getBytes(StandardCharsets.UTF_8)))));
	}

	/** A fresh SM2 key and self-signed SM3withSM2 certificate in a PKCS#12 file protected by pin. */
	static byte[] makePfx(String commonName, String pin, Date notAfter) throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("EC", BC);
		g.initialize(new ECGenParameterSpec("sm2p256v1"), RANDOM);
		KeyPair kp = g.generateKeyPair();
		X500Name subject = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, commonName).build();
		Certificate cert = new JcaX509CertificateConverter().setProvider(BC).getCertificate(
				new JcaX509v3CertificateBuilder(subject, new BigInteger(63, RANDOM).add(BigInteger.ONE), new Date(),
						notAfter, subject, kp.getPublic())
						.build(new JcaContentSignerBuilder("SM3withSM2").setProvider(BC).build(kp.getPrivate())));
		KeyStore ks = KeyStore.getInstance("PKCS12", BC);
		ks.load(null, null);
		ks.setKeyEntry("sm2", kp.getPrivate(), pin.toCharArray(), new Certificate[] {cert});
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ks.store(out, pin.toCharArray());
		return out.toByteArray();
	}

	private static Reply updateUser(Map<String, List<String>> q) {
		Account a = confirmed(p(q, "username"));
		if (a == null) {
			return err("459", "账号不存在");
		}
		byte[] photo = base64(p(q, "photo"));
		if (photo == null || photo.length == 0) {
			return err("454", "头像格式错误");
		}
		a.photo = photo;
		return ok("提交成功", map("username", a.mobile));
	}

	// ---- contacts: resultCode "Success" or "Fail" ----

	private static Reply contacts(boolean success, String failMessage, Object content) {
		return json(200, map("resultCode", success ? "Success" : "Fail", "resultMessage", success ? "成功" : failMessage,
				"content", content));
	}

	private static Reply changeContact(String call, Map<String, List<String>> q) {
		Account a = confirmed(p(q, "username"));
		String account = p(q, "account");
		// Names come as Base64, URL-encoded in the query.
		String name = null;
		try {
			name = new String(Base64.getDecoder().decode(p(q, "name")), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			// stays null
		}
		if (a == null || confirmed(account) == null) {
			return contacts(false, "用户不存在", null);
		}
		boolean known = a.contacts.containsKey(account);
		if (call.equals("addContact") && known) {
			return contacts(false, "已是联系人", null);
		}
		if (!call.equals("addContact") && !known) {
			return contacts(false, "不是联系人", null);
		}
		if (call.equals("delContact")) {
			a.contacts.remove(account);
		} else if (name == null || name.isEmpty()) {
			return contacts(false, "备注名错误", null);
		} else {
			a.contacts.put(account, name);
		}
		return contacts(true, null, null);
	}

	private static Reply getContact(Map<String, List<String>> q) {
		Account a = confirmed(p(q, "username"));
		if (a == null) {
			return contacts(false, "用户不存在", null);
		}
		int page = Math.max(1, num(p(q, "page"), 1));
		int lines = Math.max(1, num(p(q, "lines"), 15));
		List<Object> all = new ArrayList<>();
		for (Map.Entry<String, String> e : a.contacts.entrySet()) {
			all.add(map("name", e.getValue(), "account", e.getKey()));
		}
		int from = Math.min(all.size(), (page - 1) * lines);
		return contacts(true, null, map("datas", all.subList(from, Math.min(all.size(), from + lines)),
				"maxPage", Math.max(1, (all.size() + lines - 1) / lines), "page", page, "lines", lines));
	}

	// ---- scan/, ss/, appCerter/ ----

	private static Reply loginAuth(Map<String, List<String>> q) {
		Scan s = scans.get(p(q, "encryptData"));
		String orderId = p(q, "orderId");
		if (s == null || confirmed(p(q, "userName")) == null || (!orderId.isEmpty() && !orderId.equals(s.orderId))) {
			return json(404, map("errCode", "404", "resultMessage", "扫码会话或用户不存在"));
		}
		s.userName = p(q, "userName");
		s.time = LocalDateTime.now().format(TIME);
		s.state = "1".equals(p(q, "signData")) || "signed".equals(s.state) ? "signed" : "confirmed";
		return ok("确认成功", map("encryptData", p(q, "encryptData"), "state", s.state));
	}

	private static Reply toSocial(Map<String, List<String>> q) {
		String email = p(q, "email"), idCard = p(q, "idCard"), name = p(q, "name"), userId = p(q, "userId");
		if (email.isEmpty() || idCard.isEmpty() || name.isEmpty() || userId.isEmpty()) {
			return err("456", "信息不完整");
		}
		// The social security site takes the identity over: an application in review for that
		// account, unless one is already in review or approved.
		for (Account a : accounts.values()) {
			if (a.confirmed && a.id.equals(userId) && (a.application == null || "2".equals(a.application.progress))) {
				a.application = application(name, email, idCard);
			}
		}
		String parms = query("name", name, "idCard", idCard, "email", email, "userId", userId);
		return ok("成功", map("url", "https://api.example/ss/page", "parms", enc(parms)));
	}

	private static Reply socialPage(Map<String, List<String>> q) {
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>社保身份核验</title></head><body>"
				+ "<h3>社保身份核验</h3><p>姓名：" + html(p(q, "name")) + "</p><p>身份证号：" + html(p(q, "idCard"))
				+ "</p><p>邮箱：" + html(p(q, "email")) + "</p>"
				+ "<button onclick=\"Android.isSuccess('0')\">确认绑定</button> "
				+ "<button onclick=\"Android.isSuccess('-1')\">取消</button></body></html>";
		return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static Reply upApplication(Map<String, List<String>> q) {
		if (release == null) {
			// versionCode 0 is never newer than the installed app.
			return ok("暂无新版本", map("url", "", "appName", p(q, "appName"), "versionCode", "0", "versionName", "",
					"changLog", ""));
		}
		return ok("成功", map("url", "https://update.example/appCerter/download/" + release.file, "appName",
				release.appName, "versionCode", release.versionCode, "versionName", release.versionName,
				"changLog", release.changLog));
	}

	// ---- operator/ ----

	private static Reply account(Map<String, List<String>> q) {
		Account a = accounts.get(p(q, "mobile"));
		return a == null ? err("404", "账号不存在") : ok("成功", map("id", a.id, "mobile", a.mobile, "confirmed",
				a.confirmed, "photoBytes", a.photo == null ? 0 : a.photo.length, "endTime", a.endTime,
				"contacts", a.contacts.size()));
	}

	private static Reply application(Map<String, List<String>> q) {
		Account a = accounts.get(p(q, "mobile"));
		if (a == null || a.application == null) {
			return err("404", "没有认证申请");
		}
		Map<String, Object> m = progress(a.application);
		m.put("name", a.application.name);
		m.put("email", a.application.email);
		m.put("cardId", a.application.cardId);
		m.put("photoBytes", a.application.photo == null ? 0 : a.application.photo.length);
		return ok("成功", m);
	}

	private static Reply review(Map<String, List<String>> q) {
		Account a = accounts.get(p(q, "mobile"));
		if (a == null || a.application == null) {
			return err("404", "没有认证申请");
		}
		if (p(q, "action").equals("approve")) {
			a.application.progress = "3";
			a.application.reason = null;
		} else if (p(q, "action").equals("reject")) {
			a.application.progress = "2";
			a.application.reason = p(q, "reason").isEmpty() ? null : p(q, "reason");
		} else {
			return err("454", "action 应为 approve 或 reject");
		}
		a.application.checkTime = LocalDateTime.now().format(TIME);
		return ok("成功", progress(a.application));
	}

	private static Reply addOrder(Map<String, List<String>> q) {
		List<String> nums = all(q, "productNum"), infos = all(q, "commodityInfo"), prices = all(q, "unitPrice"),
				images = all(q, "commodityImage"), totals = all(q, "totalPrice");
		int n = nums.size();
		if (n == 0 || infos.size() != n || prices.size() != n || totals.size() != n || (images.size() != n && !images.isEmpty())) {
			return err("454", "每行需要 productNum, commodityInfo, unitPrice, totalPrice（commodityImage 可省）");
		}
		String orderId = p(q, "orderId").isEmpty() ? String.valueOf(nextId++) : p(q, "orderId");
		String time = p(q, "placeOrderTime").isEmpty() ? LocalDateTime.now().format(TIME) : p(q, "placeOrderTime");
		List<Map<String, Object>> rows = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			if (num(totals.get(i), -1) < 0) {
				return err("454", "totalPrice 应为整数");
			}
			rows.add(map("placeOrderTime", time, "productNum", nums.get(i), "commodityInfo", infos.get(i), "unitPrice",
					prices.get(i), "commodityImage", images.isEmpty() ? "" : images.get(i), "totalPrice", totals.get(i)));
		}
		orders.put(orderId, rows);
		return ok("成功", map("orderId", orderId));
	}

	private static Reply openScan(Map<String, List<String>> q) {
		String type = p(q, "type"), orderId = p(q, "orderId"), key = p(q, "encryptData");
		if ("5".equals(type) && !orders.containsKey(orderId)) {
			return err("454", "订单不存在");
		}
		if (key.isEmpty()) {
			key = new BigInteger(64, RANDOM).setBit(64).toString(16).substring(1);
		}
		Scan s = new Scan();
		s.type = type.isEmpty() ? null : type;
		s.orderId = orderId.isEmpty() ? null : orderId;
		scans.put(key, s);
		String qr = type.isEmpty() ? key
				: "type=" + type + (orderId.isEmpty() ? "" : "&orderId=" + orderId) + "&encryptData=" + key;
		return ok("成功", map("encryptData", key, "qr", qr, "state", s.state));
	}

	private static Reply publish(Map<String, List<String>> q, byte[] body) {
		if (num(p(q, "versionCode"), 0) <= 0 || p(q, "versionName").isEmpty() || body.length == 0) {
			return err("454", "需要 versionCode（正整数）、versionName 和文件内容");
		}
		Release r = new Release();
		r.appName = p(q, "appName").isEmpty() ? "kzt_gx" : p(q, "appName");
		r.versionCode = String.valueOf(num(p(q, "versionCode"), 0));
		r.versionName = p(q, "versionName");
		r.changLog = p(q, "changLog");
		r.file = r.appName + "-" + r.versionCode + ".apk";
		r.bytes = body;
		release = r;
		return ok("成功", map("url", "https://update.example/appCerter/download/" + r.file, "bytes", body.length));
	}

	// ---- small helpers ----

	private static Account confirmed(String mobile) {
		Account a = accounts.get(mobile);
		return a != null && a.confirmed ? a : null;
	}

	private static Reply ok(String message, Object content) {
		return json(200, map("errCode", "200", "resultMessage", message, "content", content));
	}

	private static Reply err(String code, String message) {
		return json(200, map("errCode", code, "resultMessage", message));
	}

	private static Reply json(int status, Map<String, Object> m) {
		return new Reply(status, "application/json; charset=utf-8", json(m).getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static String json(Object o) {
		if (o == null || o instanceof Number || o instanceof Boolean) {
			return String.valueOf(o);
		}
		StringBuilder sb = new StringBuilder();
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				sb.append(sb.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			}
			return sb.length() == 0 ? "{}" : sb.append('}').toString();
		}
		if (o instanceof List) {
			for (Object e : (List<?>) o) {
				sb.append(sb.length() == 0 ? "[" : ",").append(json(e));
			}
			return sb.length() == 0 ? "[]" : sb.append(']').toString();
		}
		sb.append('"');
		for (char c : o.toString().toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	private static void parse(String s, Map<String, List<String>> into) {
		if (s == null) {
			return;
		}
		for (String pair : s.split("&")) {
			if (!pair.isEmpty()) {
				int i = pair.indexOf('=');
				into.computeIfAbsent(dec(i < 0 ? pair : pair.substring(0, i)), k -> new ArrayList<>())
						.add(i < 0 ? "" : dec(pair.substring(i + 1)));
			}
		}
	}

	/** The first value of a parameter, or "". */
	private static String p(Map<String, List<String>> q, String name) {
		List<String> v = q.get(name);
		return v == null ? "" : v.get(0);
	}

	private static List<String> all(Map<String, List<String>> q, String name) {
		return q.getOrDefault(name, Collections.emptyList());
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static int num(String s, int otherwise) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static byte[] base64(String s) {
		try {
			return Base64.getMimeDecoder().decode(s);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static String digits(int n) {
		StringBuilder sb = new StringBuilder();
		while (sb.length() < n) {
			sb.append(RANDOM.nextInt(10));
		}
		return sb.toString();
	}

	private static boolean isEmail(String s) {
		return s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** 18 characters, ISO 7064 mod 11-2 check character, a real birth date not in the future. */
	private static boolean isIdNumber(String s) {
		if (!s.matches("\\d{17}[\\dXx]")) {
			return false;
		}
		int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (s.charAt(i) - '0') * weights[i];
		}
		if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(s.charAt(17))) {
			return false;
		}
		try {
			return !LocalDate.parse(s.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE).isAfter(LocalDate.now());
		} catch (DateTimeParseException e) {
			return false;
		}
	}
}

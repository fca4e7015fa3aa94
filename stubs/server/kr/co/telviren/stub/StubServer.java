// 앱 서버(APIConfiguration 의 /wifl/)와 앱이 URL 로 부르는 외부 웹 서비스의 대역(stand-in) 서버.
// 테스트와 실행 명령이 127.0.0.1 에서 띄운다. 실제 서버나 외부 서비스에는 접속하지 않는다.
package kr.co.telviren.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 앱 서버 대역: HTTP 서버, 요청 해석, 응답 작성, 테스트용 접근자 */
public class StubServer {
	/** 타깃 하나를 처리하는 함수 */
	interface Api {
		Map<String, Object> call(Req r);
	}

	static final Map<String, Api> API = new HashMap<String, Api>();
	/** 한 페이지 목록 개수 */
	static final int PAGE = 10;
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	/** 이 서버의 주소 (http://127.0.0.1:포트) */
	static String base;
	static Store st;

	/** JVM 안에서 한 번만 띄운다. wifl.port 가 이미 있으면 떠 있는 것으로 본다. */
	public static synchronized void start() {
		if (System.getProperty("wifl.port") != null) return;
		try {
			start(0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 주어진 포트(0 = 빈 포트)에 띄우고 wifl.host/wifl.port 를 설정한다. */
	public static synchronized HttpServer start(int port) throws IOException {
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		int p = s.getAddress().getPort();
		base = "http://127.0.0.1:" + p;
		st = new Store();
		UserApi.register();
		PlaceApi.register();
		PostApi.register();
		MessageApi.register();
		s.createContext("/", StubServer::handle);
		s.setExecutor(Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "wifl-stub");
			t.setDaemon(true);
			return t;
		}));
		// 데몬 스레드에서 띄워 디스패처도 데몬이 되게 한다 (테스트 JVM 이 끝날 수 있게)
		Thread t = new Thread(s::start);
		t.setDaemon(true);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		System.setProperty("wifl.host", "http://127.0.0.1");
		System.setProperty("wifl.port", "" + p);
		return s;
	}

	/** 실행 명령: java kr.co.telviren.stub.StubServer [포트] */
	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("wifl stand-in server: " + base + "/wifl/");
		Thread.currentThread().join();
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Req r = Req.read(ex);
			if (path.startsWith("/wifl/")) {
				String t = path.substring(6).replaceAll("^/+", "");
				if (st.down != null && t.startsWith(st.down)) {
					ex.close(); // 답하지 않고 연결을 끊는다
					return;
				}
				if (t.startsWith("img/")) {
					byte[] b = st.images.get(t.substring(4).replace("_th", ""));
					send(ex, b == null ? 404 : 200, "image/png", b == null ? new byte[0] : b);
				} else if (t.startsWith("wrm/")) {
					File f = new File(Store.dataDir(), t.substring(4));
					boolean ok = f.isFile() && !t.contains("..");
					send(ex, ok ? 200 : 404, "application/octet-stream", ok ? Files.readAllBytes(f.toPath()) : new byte[0]);
				} else if (t.startsWith("web/")) {
					OutsideServices.web(ex, t.substring(4));
				} else if (API.containsKey(t)) {
					sendJson(ex, API.get(t).call(r));
				} else {
					System.err.println("wifl stand-in: unknown target " + t);
					sendJson(ex, 404, res(-9));
				}
			} else if (path.startsWith("/stub/")) {
				send(ex, 200, "text/plain; charset=UTF-8", st.stub(path.substring(6), r).getBytes(StandardCharsets.UTF_8));
			} else {
				OutsideServices.handle(ex, path, r);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(body);
		}
	}

	static void sendJson(HttpExchange ex, Object o) throws IOException {
		sendJson(ex, 200, o);
	}

	static void sendJson(HttpExchange ex, int code, Object o) throws IOException {
		send(ex, code, "application/json; charset=UTF-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	/** 키, 값 순서로 JSON 객체를 만든다. */
	static Map<String, Object> j(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** resultCode 와 resultMsg 만 있는 응답 */
	static Map<String, Object> res(int code) {
		return j("resultCode", code, "resultMsg", code == 0 ? "success" : code == -12 ? "invalid access token" : "fail");
	}

	/** 성공 응답에 키, 값을 더한다. */
	static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = res(0);
		m.putAll(j(kv));
		return m;
	}

	/** pageNum(0부터) 쪽 목록 */
	static <T> List<T> page(List<T> all, int pageNum) {
		int from = Math.max(0, pageNum) * PAGE;
		return from >= all.size() ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, Math.min(all.size(), from + PAGE)));
	}

	/** 요청: JSON, multipart, form, 쿼리 값을 한데 모은다. 같은 이름이 글자와 파일로 오면 파일을 쓴다. */
	static class Req {
		final Map<String, List<String>> f = new HashMap<String, List<String>>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		String body = "";

		static Req read(HttpExchange ex) throws IOException {
			Req r = new Req();
			byte[] b = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			r.form(ex.getRequestURI().getRawQuery());
			if (type.contains("multipart/")) {
				Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
				if (m.find()) r.multipart(b, m.group(1));
			} else {
				r.body = new String(b, StandardCharsets.UTF_8);
				String t = r.body.trim();
				if (t.startsWith("{")) r.json(t);
				else if (type.contains("x-www-form-urlencoded")) r.form(t);
			}
			return r;
		}

		void add(String k, String v) {
			f.computeIfAbsent(k, x -> new ArrayList<String>()).add(v);
		}

		void form(String q) {
			if (q == null || q.isEmpty()) return;
			for (String kv : q.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) add(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}

		void json(String t) {
			for (Map.Entry<String, JsonElement> e : JsonParser.parseString(t).getAsJsonObject().entrySet()) {
				JsonElement v = e.getValue();
				if (v.isJsonNull()) continue;
				if (v.isJsonArray()) {
					f.put(e.getKey(), new ArrayList<String>());
					for (JsonElement x : v.getAsJsonArray()) add(e.getKey(), x.isJsonPrimitive() ? x.getAsString() : x.toString());
				} else add(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
			}
		}

		void multipart(byte[] b, String boundary) {
			byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(b, delim, 0);
			while (pos >= 0) {
				int start = pos + delim.length;
				if (start + 1 >= b.length || (b[start] == '-' && b[start + 1] == '-')) break;
				start += 2;
				int next = indexOf(b, delim, start);
				int hEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				if (next < 0 || hEnd < 0 || hEnd > next) break;
				String head = new String(b, start, hEnd - start, StandardCharsets.UTF_8);
				byte[] v = Arrays.copyOfRange(b, hEnd + 4, Math.max(hEnd + 4, next - 2));
				Matcher n = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"").matcher(head);
				if (n.find()) {
					if (head.contains("filename=")) files.put(n.group(1), v);
					else add(n.group(1), new String(v, StandardCharsets.UTF_8));
				}
				pos = next;
			}
		}

		static int indexOf(byte[] b, byte[] p, int from) {
			outer: for (int i = Math.max(0, from); i <= b.length - p.length; i++) {
				for (int k = 0; k < p.length; k++) if (b[i + k] != p[k]) continue outer;
				return i;
			}
			return -1;
		}

		String s(String k) {
			List<String> v = f.get(k);
			return v == null || v.isEmpty() || v.get(0) == null ? "" : v.get(0);
		}

		List<String> list(String k) {
			List<String> v = f.get(k);
			return v == null ? new ArrayList<String>() : v;
		}

		int i(String k) {
			try {
				return (int) Double.parseDouble(s(k).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		double d(String k) {
			try {
				return Double.parseDouble(s(k).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	// ---- 테스트용 접근자: 떠 있는 서버에 HTTP 로 묻는다 (Robolectric 클래스로더가 달라도 같은 상태를 본다) ----

	static String ask(String name, String... args) {
		start();
		try {
			StringBuilder u = new StringBuilder(System.getProperty("wifl.host") + ":" + System.getProperty("wifl.port") + "/stub/" + name + "?");
			for (int i = 0; i < args.length; i++) u.append("a").append(i).append('=').append(URLEncoder.encode(args[i], StandardCharsets.UTF_8)).append('&');
			HttpURLConnection c = (HttpURLConnection) new URL(u.toString()).openConnection();
			return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 씨앗 상태로 되돌린다. */
	public static void reset() {
		ask("reset");
	}

	/** 사용자의 현재 accessToken ("" = 없음) */
	public static String token(String userID) {
		return ask("token", userID);
	}

	/** 토큰을 바꿔 앱이 가진 토큰을 무효(-12)로 만든다. */
	public static void expireToken(String userID) {
		ask("expireToken", userID);
	}

	/** target 이 prefix 로 시작하는 앱 요청("" = 모두)에 reset 까지 답하지 않게 한다 (서버가 멈춘 것처럼). */
	public static void down(String prefix) {
		ask("down", prefix);
	}

	/** 전화번호로 마지막에 보낸 SMS 인증번호 ("" = 없음) */
	public static String lastSmsCode(String phoneNum) {
		return ask("lastSmsCode", phoneNum);
	}

	/** 이메일 주소로 마지막에 보낸 메일 본문 ("" = 없음) */
	public static String lastMail(String email) {
		return ask("lastMail", email);
	}

	/** 사용자가 마지막으로 받은 쪽지 {msgNum, sendUserID, message, imgURL}, 없으면 null */
	public static String[] lastMessage(String toUserID) {
		String s = ask("lastMessage", toUserID);
		return s.isEmpty() ? null : s.split("\t", -1);
	}

	/** 다른 사용자가 보낸 쪽지를 넣고 msgNum 을 돌려준다. */
	public static String sendMessage(String fromUserID, String toUserID, String message) {
		return ask("sendMessage", fromUserID, toUserID, message);
	}
}

// 외부 서비스 대역(stand-in): 서울 버스 API, 지하철 시간표 SOAP, Google 장소 검색과 경로(polyline), 설정 화면의 웹 페이지,
// Facebook/Twitter 글 올리기. 각 서비스는 자기 작은 데이터로 요청에 맞춰 계산해 답한다.
package kr.co.telviren.stub;

import static kr.co.telviren.stub.StubServer.j;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.telviren.stub.StubServer.Req;

/** 외부 서비스 대역 */
class OutsideServices {
	/** 버스 정류소 {arsId, stationId, 이름, 경도(gpsX), 위도(gpsY)} */
	static final String[][] STATIONS = {
			{ "22009", "121000009", "강남역", "127.027600", "37.498000" },
			{ "22010", "121000010", "강남역.강남대로", "127.026300", "37.496800" },
			{ "22011", "121000011", "강남역12번출구", "127.028900", "37.499400" },
			{ "22012", "121000012", "신논현역", "127.025400", "37.504500" },
			{ "22013", "121000013", "역삼역", "127.036500", "37.500600" },
			{ "22014", "121000014", "양재역", "127.034700", "37.484300" },
			// 지나는 노선이 없는 정류소
			{ "22015", "121000015", "강남역 남쪽", "127.028300", "37.495500" } };
	/** 버스 노선 {번호, 노선ID, 노선유형, 배차간격(분), 첫차, 막차, 정류소 순서(STATIONS 번호)} */
	static final Object[][] ROUTES = {
			{ "140", "100100022", 3, 8, "04:00", "23:50", new int[] { 3, 0, 1, 5 } },
			{ "470", "100100073", 3, 6, "04:10", "23:50", new int[] { 3, 2, 0, 1 } },
			{ "3412", "100100500", 4, 10, "05:00", "23:50", new int[] { 4, 2, 0 } },
			{ "9404", "100100600", 6, 15, "05:30", "23:50", new int[] { 3, 0, 5 } },
			{ "6009", "100100700", 1, 20, "04:30", "22:30", new int[] { 5, 2 } } };
	/** 장소 검색 데이터 {이름, 주소, 위도, 경도} */
	static final String[][] PLACES = {
			{ "강남역", "대한민국 서울특별시 강남구 강남대로 396", "37.497942", "127.027621" },
			{ "역삼역", "대한민국 서울특별시 강남구 테헤란로 156", "37.500622", "127.036456" },
			{ "삼성역", "대한민국 서울특별시 강남구 테헤란로 538", "37.508844", "127.063160" },
			{ "잠실역", "대한민국 서울특별시 송파구 올림픽로 265", "37.513282", "127.100150" },
			{ "가락시장역", "대한민국 서울특별시 송파구 송파대로 257", "37.492522", "127.118234" },
			{ "문정역", "대한민국 서울특별시 송파구 송파대로 지하 179", "37.485266", "127.122578" },
			{ "서울역", "대한민국 서울특별시 중구 한강대로 405", "37.554648", "126.970702" },
			{ "강남역 커피숍", "서울특별시 강남구 강남대로 390", "37.498100", "127.027600" },
			{ "코엑스몰", "서울특별시 강남구 영동대로 513", "37.511600", "127.059400" } };

	static void handle(HttpExchange ex, String path, Req r) throws IOException {
		switch (path) {
		case "/api/rest/stationinfo/getStationByPos": {
			// No serviceKey is read by any bus handler, so unlike the Seoul bus API, which refuses
			// calls without a valid key, a keyless request still gets data.
			double la = r.d("tmY"), lo = r.d("tmX");
			int radius = r.i("radius") > 0 ? r.i("radius") : 500;
			List<String[]> l = new ArrayList<String[]>();
			for (String[] s : STATIONS) if (dist(la, lo, s) <= radius) l.add(s);
			l.sort(Comparator.comparingInt(s -> dist(la, lo, s)));
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (String[] s : l) items.add(j("stationId", s[1], "stationNm", s[2], "arsId", s[0], "gpsX", s[3], "gpsY", s[4], "dist", dist(la, lo, s)));
			xml(ex, items);
			break;
		}
		case "/api/rest/stationinfo/getStationByUid":
		case "/api/rest/stationinfo/getRouteByStation": {
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (Object[] rt : ROUTES) {
				int ord = order(rt, r.s("ArsId"), 0);
				if (ord < 0) continue;
				String[] s = STATIONS[((int[]) rt[6])[ord]];
				int[] st = (int[]) rt[6];
				if (path.endsWith("getStationByUid"))
					items.add(j("stId", s[1], "stNm", s[2], "arsId", s[0], "busRouteId", rt[1], "rtNm", rt[0], "routeType", rt[2], "term", rt[3],
							"firstTm", rt[4], "lastTm", rt[5], "staOrd", ord + 1));
				else
					items.add(j("busRouteId", rt[1], "busRouteNm", rt[0], "routeType", rt[2], "term", rt[3], "stBegin", STATIONS[st[0]][2], "stEnd",
							STATIONS[st[st.length - 1]][2]));
			}
			xml(ex, items);
			break;
		}
		case "/api/rest/arrive/getArrInfoByRoute":
		case "/api/rest/arrive/getArrInfoByRouteAll": {
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (Object[] rt : ROUTES) {
				if (!rt[1].equals(r.s("busRouteId"))) continue;
				int[] st = (int[]) rt[6];
				for (int o = 0; o < st.length; o++) {
					String[] s = STATIONS[st[o]];
					if (path.endsWith("getArrInfoByRoute") && !(s[1].equals(r.s("stId")) && (r.s("ord").isEmpty() || r.i("ord") == o + 1))) continue;
					items.add(arrival(rt, o, s));
				}
			}
			xml(ex, items);
			break;
		}
		case "/SeoulOpenAPI/services/SubwayArriveService":
			subway(ex, r);
			break;
		case "/maps/api/place/search/json": {
			// Unlike Google Place Search, which requires an API key, no key is read here; the
			// keyword is matched only as a substring of the name or address of the nine PLACES
			// rows, and results are ordered nearest first.
			String[] loc = (r.s("location") + ",0,0").split(",");
			double la = Double.parseDouble(loc[0]), lo = Double.parseDouble(loc[1]);
			String w = r.s("keyword").trim();
			List<String[]> l = new ArrayList<String[]>();
			for (String[] p : PLACES) if (!w.isEmpty() && (p[0].contains(w) || p[1].contains(w))) l.add(p);
			l.sort(Comparator.comparingInt(p -> Store.dist(la, lo, Double.parseDouble(p[2]), Double.parseDouble(p[3]))));
			List<Object> res = new ArrayList<Object>();
			for (String[] p : l)
				res.add(j("name", p[0], "vicinity", p[1], "geometry", j("location", j("lat", Double.parseDouble(p[2]), "lng", Double.parseDouble(p[3]))),
						"types", Arrays.asList("point_of_interest")));
			StubServer.sendJson(ex, j("html_attributions", new ArrayList<Object>(), "results", res, "status", res.isEmpty() ? "ZERO_RESULTS" : "OK"));
			break;
		}
		case "/maps":
			directions(ex, r);
			break;
		// The Graph API needs an access token to post; this stub reads none, and the returned id
		// is "1000_" followed by System.nanoTime().
		case "/me/feed":
			if (r.s("message").isEmpty()) StubServer.sendJson(ex, 400, j("error", j("message", "(#100) message is required")));
			else StubServer.sendJson(ex, j("id", "1000_" + System.nanoTime()));
			break;
		// Twitter's statuses/update needs an OAuth-signed request; this stub checks no credentials
		// and just echoes the status with a System.nanoTime() id.
		case "/1/statuses/update.json":
			if (r.s("status").isEmpty()) StubServer.sendJson(ex, 403, j("error", "status is missing"));
			else StubServer.sendJson(ex, j("id", System.nanoTime(), "text", r.s("status")));
			break;
		default:
			System.err.println("wifl stand-in: unknown outside path " + path);
			StubServer.send(ex, 404, "text/plain", new byte[0]);
		}
	}

	static int dist(double la, double lo, String[] s) {
		return Store.dist(la, lo, Double.parseDouble(s[4]), Double.parseDouble(s[3]));
	}

	/** 노선에서 정류소(arsId 또는 stationId)의 순서(0부터), 없으면 -1 */
	static int order(Object[] rt, String id, int col) {
		int[] st = (int[]) rt[6];
		for (int o = 0; o < st.length; o++) if (STATIONS[st[o]][col].equals(id)) return o;
		return -1;
	}

	/** 도착 정보: 버스는 첫차부터 배차간격마다, 정류소마다 2분씩 늦게 지난다. 초 단위. */
	static Map<String, Object> arrival(Object[] rt, int o, String[] s) {
		int period = (Integer) rt[3] * 60, now = LocalTime.now().toSecondOfDay();
		int first = LocalTime.parse((String) rt[4]).toSecondOfDay() + o * 120, last = LocalTime.parse((String) rt[5]).toSecondOfDay() + o * 120;
		// Seconds to the next timetabled bus, where the real bus API reports live bus positions:
		// with an 8-minute term, stop 0 of a route whose first bus is at 04:00, and now 10:00:05,
		// (36005 - 14400) % 480 = 5, so k1 = 475 and k2 = 955.
		int k1 = now < first ? first - now : period - (now - first) % period;
		int k2 = k1 + period;
		return j("stId", s[1], "stNm", s[2], "arsId", s[0], "busRouteId", rt[1], "rtNm", rt[0], "staOrd", o + 1, "term", rt[3],
				"kals1", k1, "kals2", k2, "isLast1", now + k1 + period > last ? "1" : "0", "isLast2", now + k2 + period > last ? "1" : "0");
	}

	/** 버스 API 응답 XML */
	static void xml(HttpExchange ex, List<Map<String, Object>> items) throws IOException {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><ServiceResult><comMsgHeader/><msgHeader>"
				+ "<headerCd>" + (items.isEmpty() ? 4 : 0) + "</headerCd><headerMsg>" + (items.isEmpty() ? "결과가 없습니다." : "정상적으로 처리되었습니다.")
				+ "</headerMsg><itemCount>" + items.size() + "</itemCount></msgHeader><msgBody>");
		for (Map<String, Object> m : items) {
			b.append("<itemList>");
			for (Map.Entry<String, Object> e : m.entrySet()) b.append('<').append(e.getKey()).append('>').append(esc("" + e.getValue())).append("</").append(e.getKey()).append('>');
			b.append("</itemList>");
		}
		StubServer.send(ex, 200, "text/xml; charset=UTF-8", b.append("</msgBody></ServiceResult>").toString().getBytes(StandardCharsets.UTF_8));
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String tag(String body, String name) {
		Matcher m = Pattern.compile("<(?:\\w+:)?" + name + ">\\s*([^<]*?)\\s*<").matcher(body);
		return m.find() ? m.group(1) : "";
	}

	/** 지하철 시간표: 역(frCode)/요일(dayGubun 1 평일, 2 토, 3 휴일)/방향(forGubun)별 첫차와 배차간격으로 24시까지 */
	static void subway(HttpExchange ex, Req r) throws IOException {
		String fr = tag(r.body, "frCode"), day = tag(r.body, "dayGubun"), dir = tag(r.body, "forGubun");
		if (fr.isEmpty()) {
			StubServer.send(ex, 500, "text/xml; charset=UTF-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv="
					+ "\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><soapenv:Fault><faultcode>soapenv:Client</faultcode>"
					+ "<faultstring>frCode is required</faultstring></soapenv:Fault></soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8));
			return;
		}
		int headway = "3".equals(day) ? 8 : "2".equals(day) ? 6 : 5;
		// Unlike the Seoul subway service, which serves the real timetable, the first train time
		// is made up: 05:30, plus 180 s for forGubun 2, plus 120 s for codes starting with D, plus
		// 0 to 59 s taken from the code's hash.
		int t = 5 * 3600 + 30 * 60 + ("2".equals(dir) ? 180 : 0) + (fr.startsWith("D") ? 120 : 0) + Math.abs(fr.hashCode() % 60);
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soapenv:Body><ns:searchTimeTableListByFrCodeResponse xmlns:ns=\"http://service.arrive.subway.openapi.ubizvalley.com\""
				+ " xmlns:ax25=\"http://vo.arrive.subway.openapi.ubizvalley.com/xsd\" xmlns:ax224=\"http://common.openapi.ubizvalley.com/xsd\"><ns:return>"
				+ "<ax25:reqFrCode>" + esc(fr) + "</ax25:reqFrCode><ax25:reqDayGubun>" + esc(day) + "</ax25:reqDayGubun><ax25:reqForGubun>" + esc(dir)
				+ "</ax25:reqForGubun>");
		for (; t < 24 * 3600; t += headway * 60)
			b.append("<ax224:arriveTime><ax25:arriveTime>").append(LocalTime.ofSecondOfDay(t)).append(t % 60 == 0 ? ":00" : "")
					.append("</ax25:arriveTime><ax25:frCode>").append(esc(fr)).append("</ax25:frCode></ax224:arriveTime>");
		b.append("</ns:return></ns:searchTimeTableListByFrCodeResponse></soapenv:Body></soapenv:Envelope>");
		StubServer.send(ex, 200, "text/xml; charset=UTF-8", b.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** 경로: 출발 -> (출발 위도, 도착 경도) -> 도착, 첫 줄에 points:"인코딩된 polyline" */
	static void directions(HttpExchange ex, Req r) throws IOException {
		// Google returned a route along roads; this stub always builds three points, going from
		// the start along its latitude to the destination's longitude and then to the destination,
		// with a flat 3 minutes per km, so 2.0 km gives 6 mins.
		String[] s = (r.s("saddr") + ",,").split(","), d = (r.s("daddr") + ",,").split(",");
		try {
			double[][] pts = { { Double.parseDouble(s[0]), Double.parseDouble(s[1]) }, { Double.parseDouble(s[0]), Double.parseDouble(d[1]) },
					{ Double.parseDouble(d[0]), Double.parseDouble(d[1]) } };
			StringBuilder enc = new StringBuilder();
			long pLat = 0, pLng = 0;
			double km = 0;
			for (int i = 0; i < pts.length; i++) {
				long la = Math.round(pts[i][0] * 1e5), lo = Math.round(pts[i][1] * 1e5);
				encode(la - pLat, enc);
				encode(lo - pLng, enc);
				pLat = la;
				pLng = lo;
				if (i > 0) km += Store.dist(pts[i - 1][0], pts[i - 1][1], pts[i][0], pts[i][1]) / 1000.0;
			}
			String line = "{tooltipHtml:\" (" + String.format("%.1f", km) + "\\x26#160;km / " + Math.round(km * 3) + " mins)\",polylines:[{id:\"route0\",points:\""
					+ enc.toString().replace("\\", "\\\\") + "\",levels:\"BBB\",numLevels:4,zoomFactor:16}]}";
			StubServer.send(ex, 200, "text/javascript; charset=UTF-8", line.getBytes(StandardCharsets.UTF_8));
		} catch (NumberFormatException e) {
			StubServer.send(ex, 400, "text/javascript; charset=UTF-8", "{error:\"saddr and daddr must be lat,lng\"}".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Google polyline 부호화 한 값 */
	static void encode(long v, StringBuilder b) {
		v = v < 0 ? ~(v << 1) : v << 1;
		while (v >= 0x20) {
			b.append((char) ((0x20 | (v & 0x1f)) + 63));
			v >>= 5;
		}
		b.append((char) (v + 63));
	}

	/** 설정 화면이 여는 웹 페이지 (/wifl/web/이름) */
	static void web(HttpExchange ex, String page) throws IOException {
		String title = page.startsWith("notice_list") ? "공지사항" : page.startsWith("guide_list") ? "이용 안내" : page.startsWith("FAQ_list") ? "자주 묻는 질문" : null;
		if (title == null) {
			StubServer.send(ex, 404, "text/html; charset=UTF-8", "<html><body>페이지가 없습니다.</body></html>".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>"
				+ "<p>" + title + " 페이지입니다.</p></body></html>";
		StubServer.send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}
}

// 앱 서버 대역(stand-in)의 저장 상태: 사용자, 공간, 게시글, 댓글, 쪽지, 친구, 그룹 등과 씨앗 데이터.
package kr.co.telviren.stub;

import static kr.co.telviren.stub.StubServer.j;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

import kr.co.telviren.stub.StubServer.Req;

/** 앱 서버 대역의 상태 */
class Store {
	/** 사용자 */
	static class User {
		String id, pwd, phone, email, nick = "", intro = "", token, pnsToken = "", emergency = "";
		int gender, birth, isPush = 2, isGps = 2, isChat = 2, okName = 1;
		double lati = Double.NaN, longi = Double.NaN;
		long regDate = System.currentTimeMillis();
		final List<Img> imgs = new ArrayList<Img>();
		final List<Object[]> positions = new ArrayList<Object[]>(); // {id, name, lati, longi}
		final List<Object[]> locations = new ArrayList<Object[]>(); // {id, startName, sLat, sLng, endName, eLat, eLng, regDate} (E6)
		final List<String[]> hotCalls = new ArrayList<String[]>(); // {id, name, num}
		final Set<Integer> favPlaces = new LinkedHashSet<Integer>(), favPosts = new LinkedHashSet<Integer>();
	}

	/** 프로필 이미지 */
	static class Img {
		int id, isMain;
		String url;
	}

	/** 공간 */
	static class Place {
		int id, categoryID, seatNum, isParking;
		String owner, name, address = "", content = "", tel = "", homepage = "", time = "", holiday = "", product = "", wrmID = "";
		double lati, longi;
		long regDate = System.currentTimeMillis();
		final List<String> imgs = new ArrayList<String>();
		final Set<String> recommends = new LinkedHashSet<String>();
	}

	/** 게시글 */
	static class Post {
		int id, type, publicType = 1, placeID, isIndoor;
		String owner, content;
		double lati, longi;
		long regDate = System.currentTimeMillis();
		final List<String> imgs = new ArrayList<String>();
		final List<Object[]> courses = new ArrayList<Object[]>(); // {id, lati, longi, regDate}
		final Set<String> recommends = new LinkedHashSet<String>();
	}

	/** 공간/게시글 댓글 */
	static class Reply {
		int id, target, isBest;
		String owner, content, img = "";
		long regDate = System.currentTimeMillis();
	}

	/** 쪽지 */
	static class Msg {
		int num;
		String from, to, text, img = "";
		boolean read;
		long regDate = System.currentTimeMillis();
	}

	/** 사용자 그룹 */
	static class Group {
		int id;
		String owner, name;
		final List<Object[]> members = new ArrayList<Object[]>(); // {id, userID, regDate}
	}

	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<Integer, Place> places = new LinkedHashMap<Integer, Place>();
	final Map<Integer, Post> posts = new LinkedHashMap<Integer, Post>();
	final Map<Integer, Reply> placeReplies = new LinkedHashMap<Integer, Reply>(), postReplies = new LinkedHashMap<Integer, Reply>();
	final Map<Integer, Msg> msgs = new LinkedHashMap<Integer, Msg>();
	final Map<Integer, Group> groups = new LinkedHashMap<Integer, Group>();
	final Map<String, byte[]> images = new LinkedHashMap<String, byte[]>();
	/** 전화번호 -> {인증번호, 발급시각, 인증됨(0/1)} */
	final Map<String, Object[]> sms = new LinkedHashMap<String, Object[]>();
	final Map<String, String> mails = new LinkedHashMap<String, String>();
	/** "신고종류:대상ID:사용자" */
	final Set<String> reports = new LinkedHashSet<String>();
	/** 친구 쌍 "a|b" (양쪽 다 저장) */
	final Set<String> friends = new LinkedHashSet<String>();
	/** 친구 신청 "보낸이|받는이" -> 메시지 */
	final Map<String, String> requests = new LinkedHashMap<String, String>();
	/** 공공기관 비상전화 {id, name, num} */
	final List<String[]> hotCalls = new ArrayList<String[]>();
	final Random random = new Random();
	int seq;
	/** 이 접두어로 시작하는 /wifl/ 타깃에 답하지 않는다 (null = 모두 답함) */
	String down;

	Store() {
		seed();
	}

	int next() {
		return ++seq;
	}

	static File dataDir() {
		return new File(System.getProperty("wifl.data", "stubs/server/data"));
	}

	// ---- 씨앗 데이터 ----

	void seed() {
		User t = user("tester", "test1234", "01012345678", "tester@example.com", "tester", "안녕하세요 테스터입니다", 2, 1990, 37.497900, 127.027700);
		User f1 = user("friend1", "test1234", "01022223333", "friend1@example.com", "friend1", "강남역 근처에 살아요", 1, 1992, 37.498500, 127.029000);
		User f2 = user("friend2", "test1234", "01033334444", "friend2@example.com", "friend2", "반가워요", 1, 1995, 37.496000, 127.026000);
		user("user3", "test1234", "01044445555", "user3@example.com", "user3", "", 2, 1988, 37.500000, 127.030000);
		addImg(t, seedImage(new Color(80, 120, 200)));
		t.imgs.get(0).isMain = 1;
		addImg(f1, seedImage(new Color(200, 90, 120)));
		f1.imgs.get(0).isMain = 1;
		befriend("tester", "friend1");
		requests.put("friend2|tester", "친구해요");
		t.positions.add(new Object[] { next(), "회사", 37.501300, 127.039600 });
		t.locations.add(new Object[] { next(), "강남역", 37497916, 127027686, "역삼역", 37500622, 127036456, System.currentTimeMillis() });
		t.hotCalls.add(new String[] { "" + next(), "우리집", "0212345678" });
		hotCalls.add(new String[] { "" + next(), "경찰서", "112" });
		hotCalls.add(new String[] { "" + next(), "소방서", "119" });
		hotCalls.add(new String[] { "" + next(), "강남역 역무실", "0261102221" });
		hotCalls.add(new String[] { "" + next(), "강남구청", "0234235114" });

		Place p1 = place("friend1", "강남역 서점", 1, 37.498500, 127.027600, "강남대로 서점입니다", "0211112222", "서울 강남구 강남대로 396");
		p1.imgs.add(seedImage(new Color(90, 160, 90)));
		Place p2 = place("tester", "강남 맛집", 2, 37.497200, 127.028900, "점심 메뉴가 좋아요", "0222223333", "서울 강남구 강남대로 390");
		p2.time = "11:00 ~ 21:00";
		p2.isParking = 1;
		place("friend1", "역삼 커피", 4, 37.499000, 127.030000, "조용한 카페", "0233334444", "서울 강남구 테헤란로 101");
		Place p4 = place("tester", "강남역 지하 커피", 4, 37.497353, 127.028010, "역 안의 커피 전문점", "0244445555", "서울 강남구 강남역 지하");
		p4.wrmID = "KRSEL02B001G0205";
		place("user3", "서울역 식당", 2, 37.554700, 126.970700, "멀리 있는 식당", "0255556666", "서울 중구 한강대로 405");
		p1.recommends.add("tester");
		p2.recommends.add("friend1");
		t.favPlaces.add(p1.id);
		placeReply(p1.id, "tester", "책이 많아요");

		Post a = post("tester", 1, "강남역 맛집 추천해요", 37.498000, 127.027900);
		a.imgs.add(seedImage(new Color(220, 180, 60)));
		Post b = post("friend1", 2, "강남역 근처 조용한 카페 있나요?", 37.497500, 127.028500);
		Post c = post("friend1", 3, "친구 공개 글입니다", 37.497800, 127.027000);
		c.publicType = 2;
		Post d = post("friend2", 5, "강남 산책 코스", 37.497900, 127.027700);
		d.courses.add(new Object[] { next(), 37.497000, 127.027000, System.currentTimeMillis() });
		d.courses.add(new Object[] { next(), 37.498000, 127.028000, System.currentTimeMillis() });
		d.courses.add(new Object[] { next(), 37.499000, 127.029000, System.currentTimeMillis() });
		Post e = post("tester", 1, "강남역 지하상가 세일 중", 37.497353, 127.028010);
		e.isIndoor = 1;
		a.recommends.add("friend1");
		a.recommends.add("friend2");
		b.recommends.add("tester");
		t.favPosts.add(b.id);
		postReply(b.id, "tester", "역삼 커피 추천해요");
		postReply(b.id, "friend2", "저도 궁금해요");
		postReply(a.id, "friend1", "저도 가봤어요");

		Msg m = new Msg();
		m.num = next();
		m.from = "friend1";
		m.to = "tester";
		m.text = "안녕하세요";
		msgs.put(m.num, m);

		Group g = new Group();
		g.id = next();
		g.owner = "tester";
		g.name = "동기";
		g.members.add(new Object[] { "" + next(), "friend1", System.currentTimeMillis() });
		groups.put(g.id, g);
	}

	User user(String id, String pwd, String phone, String email, String nick, String intro, int gender, int birth, double lati, double longi) {
		User u = new User();
		u.id = id;
		u.pwd = pwd;
		u.phone = phone;
		u.email = email;
		u.nick = nick;
		u.intro = intro;
		u.gender = gender;
		u.birth = birth;
		u.lati = lati;
		u.longi = longi;
		users.put(id, u);
		return u;
	}

	Place place(String owner, String name, int cat, double lati, double longi, String content, String tel, String address) {
		Place p = new Place();
		p.id = next();
		p.owner = owner;
		p.name = name;
		p.categoryID = cat;
		p.lati = lati;
		p.longi = longi;
		p.content = content;
		p.tel = tel;
		p.address = address;
		places.put(p.id, p);
		return p;
	}

	Post post(String owner, int type, String content, double lati, double longi) {
		Post p = new Post();
		p.id = next();
		p.owner = owner;
		p.type = type;
		p.content = content;
		p.lati = lati;
		p.longi = longi;
		posts.put(p.id, p);
		return p;
	}

	Reply placeReply(int placeID, String owner, String content) {
		Reply r = reply(placeID, owner, content);
		placeReplies.put(r.id, r);
		return r;
	}

	Reply postReply(int postID, String owner, String content) {
		Reply r = reply(postID, owner, content);
		postReplies.put(r.id, r);
		return r;
	}

	Reply reply(int target, String owner, String content) {
		Reply r = new Reply();
		r.id = next();
		r.target = target;
		r.owner = owner;
		r.content = content;
		return r;
	}

	void befriend(String a, String b) {
		friends.add(a + "|" + b);
		friends.add(b + "|" + a);
		requests.remove(a + "|" + b);
		requests.remove(b + "|" + a);
	}

	boolean isFriend(String a, String b) {
		return friends.contains(a + "|" + b);
	}

	/** 친구 상태: 0 신청 가능, 1 내가 신청함(수락 대기), 2 상대가 신청함, 3 친구 */
	int relation(String me, String other) {
		if (isFriend(me, other)) return 3;
		if (requests.containsKey(me + "|" + other)) return 1;
		if (requests.containsKey(other + "|" + me)) return 2;
		return 0;
	}

	List<String> friendsOf(String me) {
		List<String> l = new ArrayList<String>();
		for (String k : friends) if (k.startsWith(me + "|")) l.add(k.substring(me.length() + 1));
		return l;
	}

	void addImg(User u, String url) {
		Img i = new Img();
		i.id = next();
		i.url = url;
		u.imgs.add(i);
	}

	// ---- 이미지 ----

	/** 올린 이미지를 저장하고 썸네일 URL(_th)을 돌려준다. 원본 URL 은 _th 를 뺀 것. */
	String saveImage(byte[] data) {
		String name = "i" + next() + ".png";
		images.put(name, data);
		return StubServer.base + "/wifl/img/" + name.replace(".png", "_th.png");
	}

	/** 한 가지 색의 작은 PNG 를 만들어 저장한다. */
	String seedImage(Color c) {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) img.setRGB(x, y, c.getRGB());
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", o);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return saveImage(o.toByteArray());
	}

	/** 요청의 파일 부분(name)이 있으면 저장하고 URL 을, 없으면 null 을 돌려준다. */
	String upload(Req r, String name) {
		byte[] b = r.files.get(name);
		return b == null || b.length == 0 ? null : saveImage(b);
	}

	// ---- 인증, 공통 계산 ----

	/** 토큰이 맞는 사용자, 아니면 null */
	User auth(Req r) {
		User u = users.get(r.s("userID"));
		return u != null && u.token != null && u.token.equals(r.s("accessToken")) ? u : null;
	}

	String newToken() {
		return Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
	}

	/** 한국 나이 */
	static int age(User u) {
		return u == null || u.birth <= 0 ? 0 : Integer.parseInt(new SimpleDateFormat("yyyy").format(new Date())) - u.birth + 1;
	}

	String nick(String id) {
		User u = users.get(id);
		return u == null ? "" : u.nick;
	}

	/** 대표 프로필 이미지 URL ("" = 없음) */
	String profileImg(String id) {
		User u = users.get(id);
		if (u == null || u.imgs.isEmpty()) return "";
		for (Img i : u.imgs) if (i.isMain == 1) return i.url;
		return u.imgs.get(0).url;
	}

	/** 두 지점 사이 거리(m) */
	static int dist(double lat1, double lng1, double lat2, double lng2) {
		double r = Math.toRadians(lat2 - lat1) / 2, s = Math.toRadians(lng2 - lng1) / 2;
		double h = Math.sin(r) * Math.sin(r) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(s) * Math.sin(s);
		return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
	}

	static String date(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
	}

	/** 지난 시간 문구 */
	static String ago(long t) {
		long m = (System.currentTimeMillis() - t) / 60000;
		return m < 1 ? "방금 전" : m < 60 ? m + "분 전" : m < 1440 ? m / 60 + "시간 전" : m / 1440 + "일 전";
	}

	/** 글을 볼 수 있는지: 친구 공개(2)는 작성자와 친구만 */
	boolean visible(Post p, String viewer) {
		return p.publicType != 2 || p.owner.equals(viewer) || isFriend(p.owner, viewer);
	}

	boolean isBest(Post p) {
		for (Reply r : postReplies.values()) if (r.target == p.id && r.isBest == 1) return true;
		return false;
	}

	int replyCnt(Map<Integer, Reply> m, int target) {
		int n = 0;
		for (Reply r : m.values()) if (r.target == target) n++;
		return n;
	}

	/** 공간 목록 한 줄 */
	Map<String, Object> placeItem(Place p, double lati, double longi) {
		String img = p.imgs.isEmpty() ? "" : p.imgs.get(0);
		return j("placeID", "" + p.id, "placeName", p.name, "content", p.content, "imgURL", img, "placeImgURL", img,
				"distance", dist(lati, longi, p.lati, p.longi), "tel", p.tel, "placeLati", p.lati, "placeLongi", p.longi,
				"placeReplyCnt", replyCnt(placeReplies, p.id), "recommendCnt", p.recommends.size(), "categoryID", p.categoryID,
				"address", p.address, "userID", p.owner, "regDate", date(p.regDate), "rank", 0);
	}

	/** 게시글 목록 한 줄 */
	Map<String, Object> postItem(Post p, double lati, double longi) {
		User u = users.get(p.owner);
		List<Object> courses = new ArrayList<Object>();
		for (Object[] c : p.courses) courses.add(j("courseID", c[0], "courseLati", c[1], "courseLongi", c[2], "regDate", date((Long) c[3])));
		return j("postID", "" + p.id, "postType", p.type, "content", p.content, "postReplyCnt", replyCnt(postReplies, p.id),
				"regDate", date(p.regDate), "userID", p.owner, "nick", nick(p.owner), "profileImgURL", profileImg(p.owner),
				"ago", ago(p.regDate), "age", age(u), "gender", u == null ? 0 : u.gender, "postImgURL", p.imgs.isEmpty() ? "" : p.imgs.get(0),
				"isBest", isBest(p) ? 1 : 0, "recommendCnt", p.recommends.size(), "postLati", p.lati, "postLongi", p.longi,
				"courseList", courses, "publicType", p.publicType, "isIndoor", p.isIndoor, "placeID", p.placeID,
				"distance", dist(lati, longi, p.lati, p.longi), "rank", 0);
	}

	List<Object> placeItems(List<Place> l, double lati, double longi) {
		List<Object> o = new ArrayList<Object>();
		for (Place p : l) o.add(placeItem(p, lati, longi));
		return o;
	}

	List<Object> postItems(List<Post> l, double lati, double longi) {
		List<Object> o = new ArrayList<Object>();
		for (Post p : l) o.add(postItem(p, lati, longi));
		return o;
	}

	// ---- 테스트용 접근자 (/stub/이름?a0=..&a1=..) ----

	String stub(String name, Req r) {
		String a0 = r.s("a0");
		User u = users.get(a0);
		switch (name) {
		case "reset":
			StubServer.st = new Store();
			return "ok";
		case "token":
			// 로그인한 것처럼: 아직 토큰이 없으면 login 처럼 새로 준다.
			if (u != null && u.token == null) u.token = newToken();
			return u == null ? "" : u.token;
		case "down":
			down = a0;
			return "ok";
		case "expireToken":
			if (u != null) u.token = newToken();
			return "ok";
		case "lastSmsCode":
			return sms.containsKey(a0) ? (String) sms.get(a0)[0] : "";
		case "lastMail":
			return mails.containsKey(a0) ? mails.get(a0) : "";
		case "lastMessage":
			Msg last = null;
			for (Msg m : msgs.values()) if (m.to.equals(a0)) last = m;
			return last == null ? "" : String.join("\t", Arrays.asList("" + last.num, last.from, last.text, last.img));
		case "sendMessage":
			Msg m = new Msg();
			m.num = next();
			m.from = a0;
			m.to = r.s("a1");
			m.text = r.s("a2");
			msgs.put(m.num, m);
			return "" + m.num;
		default:
			return "";
		}
	}
}

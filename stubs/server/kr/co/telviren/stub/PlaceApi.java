// 앱 서버 대역(stand-in): 공간(place/) 목록, 검색, 상세, 등록/수정/삭제, 추천, 신고, 즐겨찾기, 댓글, 순위.
package kr.co.telviren.stub;

import static kr.co.telviren.stub.StubServer.API;
import static kr.co.telviren.stub.StubServer.j;
import static kr.co.telviren.stub.StubServer.ok;
import static kr.co.telviren.stub.StubServer.page;
import static kr.co.telviren.stub.StubServer.res;
import static kr.co.telviren.stub.StubServer.st;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import kr.co.telviren.stub.Store.Place;
import kr.co.telviren.stub.Store.Reply;
import kr.co.telviren.stub.Store.User;
import kr.co.telviren.stub.StubServer.Req;

/** 공간 영역 타깃 */
class PlaceApi {
	/** 지도 한 번에 보내는 최대 개수 */
	static final int MAP_MAX = 100;

	static void register() {
		API.put("place/1/listPlace", r -> {
			// type 1: 반경 안을 추천순, type 2: 전체를 거리순 (반경 0 = 전체)
			double la = r.d("lati"), lo = r.d("longi");
			List<Place> l = near(la, lo, r.i("type") == 1 ? r.i("radius") : 0, 0);
			if (r.i("type") == 1) l.sort(Comparator.comparingInt((Place p) -> -p.recommends.size()).thenComparingInt(p -> Store.dist(la, lo, p.lati, p.longi)));
			return ok("placeList", st.placeItems(page(l, r.i("pageNum")), la, lo), "placeListCnt", l.size());
		});
		API.put("place/1/listPlaceForMap", r -> {
			List<Place> l = near(r.d("lati"), r.d("longi"), r.i("radius"), r.i("categoryID"));
			return ok("placeList", st.placeItems(l.subList(0, Math.min(MAP_MAX, l.size())), r.d("lati"), r.d("longi")));
		});
		API.put("place/1/listPlaceRank", r -> {
			if (st.auth(r) == null) return res(-12);
			double la = r.d("lati"), lo = r.d("longi");
			List<Place> l = near(la, lo, r.i("type") == 0 ? 0 : r.i("radius"), 0);
			l.sort(Comparator.comparingInt((Place p) -> -p.recommends.size()).thenComparingInt(p -> -st.replyCnt(st.placeReplies, p.id)));
			List<Object> items = new ArrayList<Object>();
			int from = Math.max(0, r.i("pageNum")) * StubServer.PAGE;
			for (Place p : page(l, r.i("pageNum"))) {
				Map<String, Object> m = st.placeItem(p, la, lo);
				m.put("rank", ++from);
				items.add(m);
			}
			return ok("placeRank", items, "placeRankCnt", l.size());
		});
		API.put("place/1/searchPlaceByCategory", r -> {
			double la = r.d("lati"), lo = r.d("longi");
			String name = r.s("placeName").trim();
			List<Place> l = near(la, lo, 0, name.isEmpty() ? r.i("categoryID") : 0);
			if (!name.isEmpty()) l.removeIf(p -> !p.name.contains(name) && !p.address.contains(name));
			return ok("placeList", st.placeItems(page(l, r.i("pageNum")), la, lo), "placeListCnt", l.size());
		});
		API.put("place/1/viewPlace", r -> {
			Place p = st.places.get(r.i("placeID"));
			if (p == null) return res(-1);
			Map<String, Object> m = view(p);
			m.put("recommendCnt", "" + p.recommends.size());
			m.put("placeLati", p.lati);
			m.put("placeLongi", p.longi);
			m.put("content", p.content);
			return m;
		});
		API.put("place/1/viewPlaceByWRM", r -> {
			for (Place p : st.places.values())
				if (!r.s("wrmID").isEmpty() && r.s("wrmID").equals(p.wrmID)) {
					Map<String, Object> m = view(p);
					m.put("recommendCnt", p.recommends.size());
					m.put("placeLati", "" + p.lati);
					m.put("placeLongi", "" + p.longi);
					m.put("Conent", p.content);
					return m;
				}
			return res(-1);
		});
		API.put("place/1/addPlace", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			if (r.s("placeName").trim().isEmpty()) return res(-1);
			Place p = st.place(u.id, "", 0, 0, 0, "", "", "");
			fill(p, r);
			p.wrmID = r.s("wrmID");
			return ok("placeID", "" + p.id);
		});
		API.put("place/1/updPlace", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			Place p = st.places.get(r.i("placeID"));
			if (p == null || !p.owner.equals(u.id) || r.s("placeName").trim().isEmpty()) return res(-1);
			fill(p, r);
			return res(0);
		});
		API.put("place/1/delPlace", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			Place p = st.places.get(r.i("placeID"));
			if (p == null || !p.owner.equals(u.id)) return res(-1);
			st.places.remove(p.id);
			st.placeReplies.values().removeIf(x -> x.target == p.id);
			for (User o : st.users.values()) o.favPlaces.remove(p.id);
			return res(0);
		});
		API.put("place/1/addFavoritePlace", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			if (!st.places.containsKey(r.i("placeID"))) return res(-1);
			return res(u.favPlaces.add(r.i("placeID")) ? 0 : -2);
		});
		API.put("place/1/delFavoritePlace", r -> {
			User u = st.auth(r);
			return u == null ? res(-12) : res(u.favPlaces.remove(r.i("placeID")) ? 0 : -1);
		});
		API.put("place/1/listFavoritePlace", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			List<Place> l = new ArrayList<Place>();
			for (int id : u.favPlaces) if (st.places.containsKey(id)) l.add(0, st.places.get(id));
			return ok("placeList", st.placeItems(page(l, r.i("pageNum")), r.d("lati"), r.d("longi")), "placeListCnt", l.size());
		});
		API.put("place/1/recommendPlace", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			Place p = st.places.get(r.i("placeID"));
			if (p == null) return res(-1);
			return res(p.recommends.add(u.id) ? 0 : -2);
		});
		API.put("place/1/reportPlace", r -> report("place", st.places.containsKey(r.i("placeID")), r.s("placeID"), r));
		API.put("place/1/listMyPlace", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			List<Place> l = new ArrayList<Place>();
			for (Place p : st.places.values()) if (p.owner.equals(u.id)) l.add(0, p);
			return ok("placeList", st.placeItems(page(l, r.i("pageNum")), u.lati, u.longi), "placeListCnt", l.size());
		});

		// ---- 공간 댓글 (성공 0, 실패 1) ----
		API.put("place/1/addPlaceReply", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			if (!st.places.containsKey(r.i("placeID")) || r.s("replyContent").trim().isEmpty()) return res(1);
			Reply x = st.placeReply(r.i("placeID"), u.id, r.s("replyContent"));
			String img = st.upload(r, "imgFile");
			if (img != null) x.img = img;
			return ok("placeReplyID", "" + x.id);
		});
		API.put("place/1/updPlaceReply", r -> updReply(st.placeReplies, r));
		API.put("place/1/viewPlaceReply", r -> {
			Reply x = st.placeReplies.get(r.i("placeReplyID"));
			if (x == null) return res(-1);
			Map<String, Object> m = replyView(x);
			m.put("placeReplyImgURL", x.img);
			return m;
		});
		API.put("place/1/reportPlaceReply", r -> report("placeReply", st.placeReplies.containsKey(r.i("placeReplyID")), r.s("placeReplyID"), r));
	}

	/** 반경(0 = 전체)과 분류(0 = 전체)로 고른 공간, 가까운 순 */
	static List<Place> near(double la, double lo, int radius, int cat) {
		List<Place> l = new ArrayList<Place>();
		for (Place p : st.places.values())
			if ((radius <= 0 || Store.dist(la, lo, p.lati, p.longi) <= radius) && (cat == 0 || p.categoryID == cat)) l.add(p);
		l.sort(Comparator.comparingInt(p -> Store.dist(la, lo, p.lati, p.longi)));
		return l;
	}

	/** 공간 상세 (viewPlace, viewPlaceByWRM 공통) */
	static Map<String, Object> view(Place p) {
		List<Object> replies = new ArrayList<Object>(), imgs = new ArrayList<Object>();
		for (Reply x : st.placeReplies.values())
			if (x.target == p.id) replies.add(j("placeReplyID", "" + x.id, "profileImgURL", st.profileImg(x.owner), "nick", st.nick(x.owner),
					"replyContent", x.content, "imgURL", x.img, "regDate", Store.date(x.regDate), "userID", x.owner, "ago", Store.ago(x.regDate)));
		for (String i : p.imgs) imgs.add(j("imgURL", i));
		return ok("placeID", "" + p.id, "placeName", p.name, "placeReplyCnt", replies.size(), "tel", p.tel, "address", p.address,
				"homepage", p.homepage, "time", p.time, "holiday", p.holiday, "isParking", p.isParking, "seatNum", p.seatNum, "product", p.product,
				"categoryID", "" + p.categoryID, "userID", p.owner, "wrmID", p.wrmID, "placeReplyList", replies, "imgURLList", imgs);
	}

	/** 등록/수정 요청 값을 공간에 옮긴다. 새 이미지는 그 자리(imgFileN)를 바꾼다. */
	static void fill(Place p, Req r) {
		p.name = r.s("placeName");
		p.address = r.s("address");
		p.categoryID = r.i("categoryID");
		p.content = r.s("content");
		p.tel = r.s("tel");
		p.homepage = r.s("homepage");
		p.time = r.s("time");
		p.holiday = r.s("holiday");
		p.seatNum = r.i("seatNum");
		p.product = r.s("product");
		p.isParking = r.i("isParking");
		p.lati = r.d("placeLati");
		p.longi = r.d("placeLongi");
		setImgs(p.imgs, r);
	}

	static void setImgs(List<String> imgs, Req r) {
		for (int n = 1; n <= 3; n++) {
			String url = st.upload(r, "imgFile" + n);
			if (url == null) continue;
			if (n <= imgs.size()) imgs.set(n - 1, url);
			else imgs.add(url);
		}
	}

	/** 신고: -1 대상 없음, -2 같은 사용자가 이미 신고 (로그인하지 않아도 된다) */
	static Map<String, Object> report(String kind, boolean exists, String id, Req r) {
		if (!exists) return res(-1);
		User u = st.auth(r);
		if (u != null && !st.reports.add(kind + ":" + id + ":" + u.id)) return res(-2);
		if (u == null) st.reports.add(kind + ":" + id + ":" + st.next());
		return res(0);
	}

	/** 댓글 수정 (공간/게시글 공통, 성공 0, 실패 1) */
	static Map<String, Object> updReply(Map<Integer, Reply> m, Req r) {
		User u = st.auth(r);
		if (u == null) return res(-12);
		Reply x = m.get(r.i(m == st.placeReplies ? "placeReplyID" : "postReplyID"));
		if (x == null || !x.owner.equals(u.id) || r.s("replyContent").trim().isEmpty()) return res(1);
		x.content = r.s("replyContent");
		String img = st.upload(r, "imgFile");
		if (img != null) x.img = img;
		return res(0);
	}

	/** 댓글 상세의 작성자 부분 */
	static Map<String, Object> replyView(Reply x) {
		User o = st.users.get(x.owner);
		return ok("userID", x.owner, "profileImgURL", st.profileImg(x.owner), "nick", st.nick(x.owner), "gender", o == null ? 0 : o.gender,
				"age", Store.age(o), "intro", o == null ? "" : o.intro, "replyContent", x.content, "ago", Store.ago(x.regDate),
				"regDate", Store.date(x.regDate), "isBest", x.isBest);
	}
}

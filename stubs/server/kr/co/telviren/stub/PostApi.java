// 앱 서버 대역(stand-in): 게시글(post/) 목록, 지도, 검색, 상세, 등록/수정/삭제, 추천, 신고, 즐겨찾기, 댓글, 게시글/사용자 순위.
package kr.co.telviren.stub;

import static kr.co.telviren.stub.StubServer.API;
import static kr.co.telviren.stub.StubServer.j;
import static kr.co.telviren.stub.StubServer.ok;
import static kr.co.telviren.stub.StubServer.page;
import static kr.co.telviren.stub.StubServer.res;
import static kr.co.telviren.stub.StubServer.st;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kr.co.telviren.stub.Store.Place;
import kr.co.telviren.stub.Store.Post;
import kr.co.telviren.stub.Store.Reply;
import kr.co.telviren.stub.Store.User;
import kr.co.telviren.stub.StubServer.Req;

/** 게시글 영역 타깃 */
class PostApi {
	static void register() {
		API.put("post/1/listPost", r -> {
			// type 1: 반경 안을 거리순, type 2: 전체를 최신순 (반경 0 = 전체)
			double la = r.d("lati"), lo = r.d("longi");
			List<Post> l = near(r, r.i("type") == 1 ? r.i("radius") : 0);
			if (r.i("type") != 1) l.sort(Comparator.comparingInt((Post p) -> -p.id));
			return ok("postList", st.postItems(page(l, r.i("pageNum")), la, lo), "postListCnt", l.size());
		});
		API.put("post/1/listPostForMap", r -> {
			List<Post> l = near(r, r.i("radius"));
			if (r.i("isIndoor") == 1) l.removeIf(p -> p.isIndoor != 1);
			return ok("postList", st.postItems(l.subList(0, Math.min(PlaceApi.MAP_MAX, l.size())), r.d("lati"), r.d("longi")));
		});
		API.put("post/1/listPostRank", r -> {
			if (st.auth(r) == null) return res(-12);
			List<Post> l = near(r, r.i("type") == 0 ? 0 : r.i("radius"));
			l.sort(Comparator.comparingInt((Post p) -> -p.recommends.size()).thenComparingInt(p -> -st.replyCnt(st.postReplies, p.id)));
			List<Object> items = new ArrayList<Object>();
			int rank = Math.max(0, r.i("pageNum")) * StubServer.PAGE;
			for (Post p : page(l, r.i("pageNum"))) {
				Map<String, Object> m = st.postItem(p, r.d("lati"), r.d("longi"));
				m.put("rank", ++rank);
				items.add(m);
			}
			return ok("postRank", items, "postRankCnt", l.size());
		});
		API.put("user/1/listUserRank", r -> {
			if (st.auth(r) == null) return res(-12);
			// 점수: 받은 추천(게시글+공간) + 쓴 게시글 수
			List<User> l = new ArrayList<User>();
			for (User u : st.users.values())
				if (r.i("type") == 0 || (!Double.isNaN(u.lati) && Store.dist(r.d("lati"), r.d("longi"), u.lati, u.longi) <= Math.max(1, r.i("radius")))) l.add(u);
			l.sort(Comparator.comparingInt((User u) -> -score(u)));
			List<Object> items = new ArrayList<Object>();
			int rank = Math.max(0, r.i("pageNum")) * StubServer.PAGE;
			for (User u : page(l, r.i("pageNum")))
				items.add(j("userID", u.id, "nick", u.nick, "profileImgURL", st.profileImg(u.id), "gender", "" + u.gender, "age", Store.age(u), "rank", ++rank,
						"score", score(u)));
			return ok("userRank", items, "userRankCnt", l.size());
		});
		API.put("post/1/keywordSearch", r -> {
			// 검색어의 낱말이 모두 내용이나 닉네임에 들어 있는 글 (예: "강남 맛집" -> "강남역 맛집 추천해요")
			String w = r.s("searchWord").trim();
			List<Post> l = new ArrayList<Post>();
			for (Post p : st.posts.values())
				if (!w.isEmpty() && st.visible(p, viewer(r)) && Arrays.stream(w.split("\\s+")).allMatch(k -> p.content.contains(k) || st.nick(p.owner).contains(k))) l.add(0, p);
			User u = st.auth(r);
			return ok("postList", st.postItems(page(l, r.i("pageNum")), u == null ? 0 : u.lati, u == null ? 0 : u.longi), "postListCnt", l.size());
		});
		API.put("post/1/viewPost", r -> {
			Post p = st.posts.get(r.i("postID"));
			if (p == null || !st.visible(p, viewer(r))) return res(-1);
			User o = st.users.get(p.owner);
			Map<String, Object> m = ok();
			m.putAll(st.postItem(p, p.lati, p.longi));
			List<Object> imgs = new ArrayList<Object>(), replies = new ArrayList<Object>();
			for (String i : p.imgs) imgs.add(j("imgURL", i));
			for (Reply x : st.postReplies.values())
				if (x.target == p.id) replies.add(j("postReplyID", "" + x.id, "replyContent", x.content, "postReplyImgURL", x.img, "regDate",
						Store.date(x.regDate), "userID", x.owner, "nick", st.nick(x.owner), "profileImgURL", st.profileImg(x.owner), "ago",
						Store.ago(x.regDate), "isBest", x.isBest));
			User me = st.auth(r);
			m.putAll(j("postImgURLList", imgs, "postReplyList", replies, "intro", o == null ? "" : o.intro,
					"isFavorite", me != null && me.favPosts.contains(p.id) ? 1 : 0, "isRecommend", me != null && p.recommends.contains(me.id) ? 1 : 0));
			return m;
		});
		API.put("post/1/addPost", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			if (r.i("postType") < 1 || r.i("postType") > 5 || r.s("content").trim().isEmpty()) return res(-1);
			Post p = st.post(u.id, r.i("postType"), "", 0, 0);
			fill(p, r);
			return ok("postID", "" + p.id);
		});
		API.put("post/1/updPost", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			Post p = st.posts.get(r.i("postID"));
			if (p == null || !p.owner.equals(u.id) || r.s("content").trim().isEmpty()) return res(-1);
			if (r.i("postType") >= 1 && r.i("postType") <= 5) p.type = r.i("postType");
			fill(p, r);
			return res(0);
		});
		API.put("post/1/delPost", r -> {
			// 남의 글이면 즐겨찾기에서 뺀다 (즐겨찾기 목록이 이 타깃으로 지운다)
			User u = st.auth(r);
			if (u == null) return res(-12);
			Post p = st.posts.get(r.i("postID"));
			if (p == null) return res(-1);
			if (!p.owner.equals(u.id)) return res(u.favPosts.remove(p.id) ? 0 : -1);
			st.posts.remove(p.id);
			st.postReplies.values().removeIf(x -> x.target == p.id);
			for (User o : st.users.values()) o.favPosts.remove(p.id);
			return res(0);
		});
		API.put("post/1/addFavoritePost", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			if (!st.posts.containsKey(r.i("postID"))) return res(-1);
			return res(u.favPosts.add(r.i("postID")) ? 0 : -2);
		});
		API.put("post/1/recommendPost", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			Post p = st.posts.get(r.i("postID"));
			if (p == null) return res(-1);
			return res(p.recommends.add(u.id) ? 0 : -2);
		});
		API.put("post/1/reportPost", r -> PlaceApi.report("post", st.posts.containsKey(r.i("postID")), r.s("postID"), r));
		API.put("post/1/listFavoritePost", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			List<Post> l = new ArrayList<Post>();
			for (int id : u.favPosts) if (st.posts.containsKey(id)) l.add(0, st.posts.get(id));
			return list(l, u, r);
		});
		API.put("post/1/listMyPost", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			List<Post> l = new ArrayList<Post>();
			for (Post p : st.posts.values()) if (p.owner.equals(u.id)) l.add(0, p);
			return list(l, u, r);
		});
		API.put("post/1/listMyReply", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			Set<Post> s = new LinkedHashSet<Post>();
			List<Reply> mine = new ArrayList<Reply>(st.postReplies.values());
			for (int i = mine.size() - 1; i >= 0; i--)
				if (mine.get(i).owner.equals(u.id) && st.posts.containsKey(mine.get(i).target)) s.add(st.posts.get(mine.get(i).target));
			return list(new ArrayList<Post>(s), u, r);
		});
		API.put("post/1/listMyFriendPost", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			List<Post> l = new ArrayList<Post>();
			for (Post p : st.posts.values()) if (st.isFriend(u.id, p.owner)) l.add(0, p);
			return list(l, u, r);
		});

		// ---- 게시글 댓글 (등록/수정: 성공 0, 실패 1) ----
		API.put("post/1/addPostReply", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			if (!st.posts.containsKey(r.i("postID")) || r.s("replyContent").trim().isEmpty()) return res(1);
			Reply x = st.postReply(r.i("postID"), u.id, r.s("replyContent"));
			String img = st.upload(r, "imgFile");
			if (img != null) x.img = img;
			return ok("postReplyID", "" + x.id);
		});
		API.put("post/1/updPostReply", r -> PlaceApi.updReply(st.postReplies, r));
		API.put("post/1/viewPostReply", r -> {
			Reply x = st.postReplies.get(r.i("postReplyID"));
			if (x == null) return res(-1);
			Map<String, Object> m = PlaceApi.replyView(x);
			m.put("postReplyImgURL", x.img);
			return m;
		});
		API.put("post/1/delPostReply", r -> {
			// 공간 댓글 화면도 이 타깃에 공간 댓글 ID 를 보낸다
			User u = st.auth(r);
			if (u == null) return res(-12);
			int id = r.i("postReplyID");
			Map<Integer, Reply> m = st.postReplies.containsKey(id) ? st.postReplies : st.placeReplies;
			Reply x = m.get(id);
			if (x == null || !x.owner.equals(u.id)) return res(-1);
			m.remove(id);
			return res(0);
		});
		API.put("post/1/reportPostReply", r -> PlaceApi.report("postReply", st.postReplies.containsKey(r.i("postReplyID")), r.s("postReplyID"), r));
		API.put("post/1/selectBestPostReply", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			Post p = st.posts.get(r.i("postID"));
			Reply x = st.postReplies.get(r.i("postReplyID"));
			if (p == null || x == null || x.target != p.id || !p.owner.equals(u.id)) return res(-1);
			if (st.isBest(p)) return res(-2);
			x.isBest = 1;
			return res(0);
		});
	}

	static String viewer(Req r) {
		User u = st.auth(r);
		return u == null ? "" : u.id;
	}

	/** 볼 수 있는 글 중 반경(0 = 전체) 안, postType(0 = 전체)이 맞는 글, 가까운 순 */
	static List<Post> near(Req r, int radius) {
		double la = r.d("lati"), lo = r.d("longi");
		String v = viewer(r);
		List<Post> l = new ArrayList<Post>();
		for (Post p : st.posts.values())
			if (st.visible(p, v) && (radius <= 0 || Store.dist(la, lo, p.lati, p.longi) <= radius) && (r.i("postType") == 0 || p.type == r.i("postType"))) l.add(p);
		l.sort(Comparator.comparingInt(p -> Store.dist(la, lo, p.lati, p.longi)));
		return l;
	}

	static Map<String, Object> list(List<Post> l, User u, Req r) {
		return ok("postList", st.postItems(page(l, r.i("pageNum")), u.lati, u.longi), "postListCnt", l.size());
	}

	static int score(User u) {
		int s = 0;
		for (Post p : st.posts.values()) if (p.owner.equals(u.id)) s += 1 + p.recommends.size();
		for (Place p : st.places.values()) if (p.owner.equals(u.id)) s += p.recommends.size();
		return s;
	}

	/** 등록/수정 값: 코스는 "위도,경도"(등록) 또는 "코스ID,위도,경도"(수정) */
	static void fill(Post p, Req r) {
		p.content = r.s("content");
		if (r.i("publicType") > 0) p.publicType = r.i("publicType");
		p.lati = r.d("postLati");
		p.longi = r.d("postLongi");
		p.placeID = r.i("placeID");
		p.isIndoor = r.i("isIndoor");
		List<Object[]> courses = new ArrayList<Object[]>();
		for (String c : r.list("courseList")) {
			String[] v = c.replaceAll("[\\[\\]\"\\s]", "").split(",");
			try {
				if (v.length == 2) courses.add(new Object[] { st.next(), Double.parseDouble(v[0]), Double.parseDouble(v[1]), System.currentTimeMillis() });
				if (v.length == 3) courses.add(new Object[] { (int) Double.parseDouble(v[0]), Double.parseDouble(v[1]), Double.parseDouble(v[2]), System.currentTimeMillis() });
			} catch (NumberFormatException e) {
				// 읽을 수 없는 코스 값은 건너뛴다
			}
		}
		if (!courses.isEmpty() || p.type != 5) {
			p.courses.clear();
			p.courses.addAll(courses);
		}
		PlaceApi.setImgs(p.imgs, r);
	}
}

// 앱 서버 대역(stand-in): 계정, SMS 인증, 설정, 친구, 즐겨찾는 위치/경로, 비상전화, 그룹, 앱 정보(user/, sms/, app/, notice/, category/, upload/).
package kr.co.telviren.stub;

import static kr.co.telviren.stub.StubServer.API;
import static kr.co.telviren.stub.StubServer.j;
import static kr.co.telviren.stub.StubServer.ok;
import static kr.co.telviren.stub.StubServer.page;
import static kr.co.telviren.stub.StubServer.res;
import static kr.co.telviren.stub.StubServer.st;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kr.co.telviren.stub.Store.Group;
import kr.co.telviren.stub.Store.Img;
import kr.co.telviren.stub.Store.User;
import kr.co.telviren.stub.StubServer.Req;

/** 사용자/앱 영역 타깃 */
class UserApi {
	/** SMS 인증번호 유효시간 5분 */
	static final long SMS_LIFE = 5 * 60 * 1000;
	static final String[] CATEGORIES = { "서점", "음식점", "술집", "커피", "영화", "패션", "쇼핑", "병원", "미용", "교육", "은행", "기타" };

	static void register() {
		// ---- 계정 ----
		API.put("user/1/login", r -> {
			if (r.s("userID").isEmpty() || r.s("userPWD").isEmpty()) return res(-3);
			User u = st.users.get(r.s("userID"));
			if (u == null) return res(-1);
			if (!u.pwd.equals(r.s("userPWD"))) return res(-2);
			if (u.token == null) u.token = st.newToken();
			if (!r.s("pnsToken").isEmpty()) u.pnsToken = r.s("pnsToken");
			return ok("accessToken", u.token, "isPush", u.isPush, "isGPS", u.isGps, "isOKName", u.okName, "isChat", u.isChat, "age", Store.age(u));
		});
		API.put("user/1/join", r -> {
			String id = r.s("userID");
			if (id.isEmpty() || r.s("userPWD").isEmpty() || st.users.containsKey(id)) return res(-1);
			Object[] s = st.sms.get(r.s("phoneNum"));
			if (s == null || (Integer) s[2] != 1) return res(-2);
			User u = st.user(id, r.s("userPWD"), r.s("phoneNum"), r.s("email"), "", "", 0, 0, Double.NaN, Double.NaN);
			u.token = st.newToken();
			return ok("accessToken", u.token);
		});
		API.put("user/1/checkUserID", r -> res(r.s("userID").isEmpty() ? -2 : st.users.containsKey(r.s("userID")) ? -1 : 0));
		API.put("user/1/checkEmail", r -> {
			if (!r.s("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return res(-2);
			return res(byEmail(r.s("email")) != null ? -1 : 0);
		});
		API.put("user/1/checkNick", r -> {
			if (r.s("nick").isEmpty()) return res(-2);
			for (User u : st.users.values()) if (u.nick.equals(r.s("nick")) && !u.id.equals(r.s("userID"))) return res(-1);
			return res(0);
		});
		API.put("user/1/searchUserID", r -> {
			User u = byEmail(r.s("email"));
			if (u == null) return res(-2);
			st.mails.put(u.email, "아이디: " + u.id);
			return res(0);
		});
		API.put("user/1/searchUserPWD", r -> {
			User u = st.users.get(r.s("userID"));
			if (u == null) return res(-2);
			if (byEmail(r.s("email")) == null) return res(-3);
			if (!r.s("email").equals(u.email)) return res(-4);
			st.mails.put(u.email, "비밀번호: " + u.pwd);
			return res(0);
		});
		API.put("user/1/updMyPWD", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			if (r.s("userPWD").isEmpty()) return res(-1);
			u.pwd = r.s("userPWD");
			return res(0);
		});
		API.put("user/1/updMyProfile", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			for (User o : st.users.values()) if (!r.s("nick").isEmpty() && o.nick.equals(r.s("nick")) && o != u) return res(-1);
			if (!r.s("nick").isEmpty()) u.nick = r.s("nick");
			u.intro = r.s("intro");
			if (r.i("gender") > 0) u.gender = r.i("gender");
			if (r.i("age") > 0) u.birth = r.i("age");
			for (int n = 1; n <= 3; n++) {
				String url = st.upload(r, "imgFile" + n);
				if (url == null) continue;
				if (n <= u.imgs.size()) u.imgs.get(n - 1).url = url;
				else st.addImg(u, url);
			}
			if (!u.imgs.isEmpty() && u.imgs.stream().noneMatch(i -> i.isMain == 1)) u.imgs.get(0).isMain = 1;
			return res(0);
		});
		API.put("user/1/viewMyProfile", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			List<Object> imgs = new ArrayList<Object>();
			for (Img i : u.imgs) imgs.add(j("userContentsID", i.id, "imgURL", i.url, "isMain", i.isMain));
			return ok("userID", u.id, "nick", u.nick, "intro", u.intro, "gender", u.gender, "age", Store.age(u), "profileImgList", imgs);
		});
		API.put("user/1/viewOtherProfile", r -> {
			User o = st.users.get(r.s("otherUserID"));
			if (o == null) return res(-1);
			User me = st.auth(r);
			String viewer = me == null ? "" : me.id;
			int rel = me == null ? 0 : st.relation(me.id, o.id);
			List<Store.Post> l = new ArrayList<Store.Post>();
			for (Store.Post p : st.posts.values()) if (p.owner.equals(o.id) && st.visible(p, viewer)) l.add(0, p);
			String[] urls = { "", "", "" };
			for (int n = 0; n < 3 && n < o.imgs.size(); n++) urls[n] = o.imgs.get(n).url;
			return ok("userID", o.id, "isFriend", o == me ? 0 : rel == 0 ? 1 : rel == 3 ? 3 : 2, "nick", o.nick, "intro", o.intro,
					"gender", o.gender, "age", Store.age(o), "profileImgURL1", urls[0], "profileImgURL2", urls[1], "profileImgURL3", urls[2],
					"postList", st.postItems(l, o.lati, o.longi));
		});
		API.put("user/1/viewPhoneNum", r -> {
			User u = st.auth(r);
			return u == null ? res(-12) : ok("phoneNum", u.phone);
		});
		API.put("user/1/updPhoneNum", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			int c = checkSms(r.s("phoneNum"), r.s("smsAuthNum"));
			if (c == 0) u.phone = r.s("phoneNum");
			return res(c);
		});
		API.put("user/1/authUserSSN", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			if (!r.s("ssn").replace("-", "").matches("\\d{13}") || r.s("userName").isEmpty()) return res(-1);
			u.okName = 2;
			return res(0);
		});
		API.put("user/1/selectMyMainContents", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			Img m = img(u, r.i("userContentID"));
			if (m == null) return res(-1);
			for (Img i : u.imgs) i.isMain = i == m ? 1 : 0;
			return res(0);
		});
		API.put("user/1/delMyContents", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			Img m = img(u, r.i("userContentID"));
			if (m == null) return res(-1);
			u.imgs.remove(m);
			return res(0);
		});
		API.put("user/1/updMySetting", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			if (r.i("isPush") > 0) u.isPush = r.i("isPush");
			if (r.i("isGps") > 0) u.isGps = r.i("isGps");
			if (r.i("isChat") > 0) u.isChat = r.i("isChat");
			return res(0);
		});
		API.put("user/1/updUserLocation", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			u.lati = r.d("lati");
			u.longi = r.d("longi");
			return res(0);
		});
		API.put("user/1/updDeviceToken", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			u.pnsToken = r.s("pnsToken");
			return res(0);
		});

		// ---- SMS ----
		API.put("sms/1/requestSMSAuthNum", r -> {
			if (!r.s("phoneNum").matches("\\d{10,11}")) return res(-1);
			String code = String.format("%06d", st.random.nextInt(1000000));
			st.sms.put(r.s("phoneNum"), new Object[] { code, System.currentTimeMillis(), 0 });
			return res(0);
		});
		API.put("sms/1/authSMS", r -> {
			int c = checkSms(r.s("phoneNum"), r.s("smsAuthNum"));
			if (c == 0) st.sms.get(r.s("phoneNum"))[2] = 1;
			return res(c);
		});

		// ---- 즐겨찾는 위치 ----
		API.put("user/1/listPosition", r -> {
			User u = st.auth(r);
			List<Object> l = new ArrayList<Object>();
			if (u != null) for (Object[] p : u.positions) l.add(j("positionID", p[0], "positionName", p[1], "positionLati", p[2], "positionLongi", p[3]));
			return ok("positionList", l);
		});
		API.put("user/1/addPosition", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			if (r.s("positionName").trim().isEmpty()) return res(-1);
			u.positions.add(new Object[] { st.next(), r.s("positionName"), r.d("lati"), r.d("longi") });
			return res(0);
		});
		API.put("user/1/delPosition", r -> {
			User u = st.auth(r);
			return u == null ? res(-12) : res(removeById(u.positions, r.s("positionID")) ? 0 : -1);
		});

		// ---- 즐겨찾는 경로 (좌표는 E6) ----
		API.put("user/1/addFavoriteLocation", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			if (r.s("startName").isEmpty() || r.s("endName").isEmpty()) return res(-1);
			u.locations.add(0, new Object[] { st.next(), r.s("startName"), r.i("startLati"), r.i("startLongi"), r.s("endName"), r.i("endLati"),
					r.i("endLongi"), System.currentTimeMillis() });
			return res(0);
		});
		API.put("user/1/listFavoriteLocation", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			List<Object> l = new ArrayList<Object>();
			for (Object[] x : page(u.locations, r.i("pageNum")))
				l.add(j("locationID", "" + x[0], "startName", x[1], "startLati", ((Integer) x[2]).doubleValue(), "startLongi", ((Integer) x[3]).doubleValue(),
						"endName", x[4], "endLati", ((Integer) x[5]).doubleValue(), "endLongi", ((Integer) x[6]).doubleValue(), "regDate",
						new SimpleDateFormat("yyyy-MM-dd").format(new Date((Long) x[7]))));
			return ok("locationList", l, "locationListCnt", u.locations.size());
		});
		API.put("user/1/delFavoriteLocation", r -> {
			User u = st.auth(r);
			return u == null ? res(-12) : res(removeById(u.locations, r.s("locationID")) ? 0 : -1);
		});

		// ---- 친구 ----
		API.put("user/1/listMyFriend", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			List<Object> l = new ArrayList<Object>();
			for (String f : st.friendsOf(u.id)) l.add(friend(u.id, f, ""));
			int req = 0;
			for (String k : st.requests.keySet()) if (k.endsWith("|" + u.id)) req++;
			return ok("friendList", l, "friendsCnt", l.size(), "requestFriendsCnt", req);
		});
		API.put("user/1/delFriend", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			String f = r.s("friendUserID");
			if (!st.isFriend(u.id, f)) return res(-1);
			st.friends.remove(u.id + "|" + f);
			st.friends.remove(f + "|" + u.id);
			if (f.equals(u.emergency)) u.emergency = "";
			return res(0);
		});
		API.put("user/1/requestFriend", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			String o = r.s("otherUserID");
			if (!st.users.containsKey(o) || o.equals(u.id)) return res(-1);
			int rel = st.relation(u.id, o);
			if (rel == 1 || rel == 3) return res(-2);
			if (rel == 2) st.befriend(u.id, o);
			else st.requests.put(u.id + "|" + o, r.s("message"));
			return res(0);
		});
		API.put("user/1/acceptFriend", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			if (!st.requests.containsKey(r.s("otherUserID") + "|" + u.id)) return res(-1);
			st.befriend(u.id, r.s("otherUserID"));
			return res(0);
		});
		API.put("user/1/listReceiveToRequest", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			List<Object> l = new ArrayList<Object>();
			for (Map.Entry<String, String> e : st.requests.entrySet())
				if (e.getKey().endsWith("|" + u.id)) l.add(friend(u.id, e.getKey().substring(0, e.getKey().indexOf('|')), e.getValue()));
			return ok("friendList", l);
		});
		API.put("user/1/searchFriend", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			String w = r.s("searchWord");
			List<Object> l = new ArrayList<Object>();
			for (User o : st.users.values())
				if (o != u && !w.isEmpty() && (r.i("searchType") == 2 ? o.nick : o.id).contains(w)) l.add(friend(u.id, o.id, ""));
			return ok("friendList", l);
		});
		API.put("user/1/checkPhoneForRecommend", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			String phone = r.s("phoneNum").replaceAll("\\D", "");
			for (User o : st.users.values())
				if (o != u && phone.equals(o.phone)) return ok("userID", o.id, "isFriend", st.relation(u.id, o.id));
			return j("resultCode", -2, "resultMsg", "not a member", "userID", "", "isFriend", 0);
		});

		// ---- 비상 연락 친구 ----
		API.put("user/1/listEmergencyFriend", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			List<Object> l = new ArrayList<Object>();
			for (String f : st.friendsOf(u.id)) l.add(j("friendUserID", f, "nick", st.nick(f)));
			return ok("friendUserID", u.emergency, "nick", st.nick(u.emergency), "isEmergency", u.emergency.isEmpty() ? 0 : 1, "friendList", l);
		});
		API.put("user/1/addEmergencyFriend", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			if (!st.isFriend(u.id, r.s("otherUserID"))) return res(-1);
			u.emergency = r.s("otherUserID");
			return res(0);
		});
		API.put("user/1/delEmergencyFriend", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			if (!u.emergency.equals(r.s("otherUserID"))) return res(-1);
			u.emergency = "";
			return res(0);
		});

		// ---- 비상전화 ----
		API.put("user/1/listHotCall", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			List<Object> pub = new ArrayList<Object>(), mine = new ArrayList<Object>();
			for (String[] h : st.hotCalls) pub.add(j("hotCallID", h[0], "hotCallName", h[1], "hotCallNum", h[2], "isPrivate", false));
			for (String[] h : u.hotCalls) mine.add(j("userHotCallID", h[0], "userID", u.id, "hotCallName", h[1], "hotCallNum", h[2]));
			return ok("hotCallList", pub, "userHotCallList", mine);
		});
		API.put("user/1/regUserHotCall", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			if (r.s("hotCallName").isEmpty() || r.s("hotCallNum").isEmpty()) return res(-1);
			u.hotCalls.add(new String[] { "" + st.next(), r.s("hotCallName"), r.s("hotCallNum") });
			return res(0);
		});
		API.put("user/1/updUserHotCall", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			for (String[] h : u.hotCalls)
				if (h[0].equals(r.s("userHotCallID"))) {
					h[1] = r.s("hotCallName");
					h[2] = r.s("hotCallNum");
					return res(0);
				}
			return res(-1);
		});
		API.put("user/1/delUserHotCall", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			return res(u.hotCalls.removeIf(h -> h[0].equals(r.s("userHotCallID"))) ? 0 : -1);
		});

		// ---- 그룹 ----
		API.put("user/1/listUserGroup", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			List<Object> l = new ArrayList<Object>();
			for (Group g : st.groups.values()) if (g.owner.equals(u.id)) l.add(j("userGroupID", "" + g.id, "userGroupName", g.name));
			return ok("userGroupList", l);
		});
		API.put("user/1/addUserGroup", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			Group g = new Group();
			g.id = st.next();
			g.owner = u.id;
			g.name = r.s("userGroupName");
			st.groups.put(g.id, g);
			return ok("userGroupID", "" + g.id);
		});
		API.put("user/1/updUserGroup", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			Group g = group(u, r.i("userGroupID"));
			if (g == null) return res(-1);
			g.name = r.s("userGroupName");
			return res(0);
		});
		API.put("user/1/delUserGroup", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			Group g = group(u, r.i("userGroupID"));
			if (g == null) return res(-1);
			st.groups.remove(g.id);
			return res(0);
		});
		API.put("user/1/listUserGroupMember", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			Group g = group(u, r.i("userGroupID"));
			List<Object> l = new ArrayList<Object>();
			if (g != null) for (Object[] m : g.members) {
				User o = st.users.get((String) m[1]);
				l.add(j("userGroupMemberID", m[0], "userGroupID", "" + g.id, "memberUserID", m[1], "memberUserNick", st.nick((String) m[1]),
						"memberUserImgURL", st.profileImg((String) m[1]), "memberUserIntro", o == null ? "" : o.intro, "regDate", Store.date((Long) m[2])));
			}
			return g == null ? j("resultCode", -1, "resultMsg", "no group", "userGroupMemberList", l) : ok("userGroupMemberList", l);
		});
		API.put("user/1/listUserGroupCandidates", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			List<Object> l = new ArrayList<Object>();
			for (String f : st.friendsOf(u.id)) l.add(j("userID", f, "nick", st.nick(f)));
			return ok("userGroupCandidatesList", l);
		});
		API.put("user/1/addUserGroupMember", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			Group g = group(u, r.i("userGroupID"));
			String m = r.s("memberUserID");
			if (g == null || !st.users.containsKey(m)) return res(-1);
			for (Object[] x : g.members) if (x[1].equals(m)) return res(-2);
			g.members.add(new Object[] { "" + st.next(), m, System.currentTimeMillis() });
			return res(0);
		});
		API.put("user/1/delUserGroupMember", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			for (Group g : st.groups.values())
				if (g.owner.equals(u.id) && g.members.removeIf(x -> x[0].equals(r.s("userGroupMemberID")))) return res(0);
			return res(-1);
		});

		// ---- 앱, 공지, 분류, 업로드 ----
		API.put("app/1/listAppIndoor", r -> ok("indoorList", Arrays.asList(j("indoorID", "1", "indoorName", "gangnam_sta", "indoorDesc", "강남역",
				"indoorLati", 37.497353, "indoorLongi", 127.02801, "indoorMaxX", 438.1, "indoorMaxY", 197.1, "scale", 104587.33, "angle", -26.0,
				"indoorLimitNorthE6", 37498831, "indoorLimitSouthE6", 37494474, "indoorLimitEastE6", 127029419, "indoorLimitWestE6", 127026672,
				"regDate", "2012-01-01 00:00:00"))));
		API.put("app/1/viewAppWRM", r -> {
			List<Object> l = new ArrayList<Object>();
			File[] sites = Store.dataDir().listFiles(File::isDirectory);
			String since = r.s("lastNoticeDate").replaceAll("\\D", "");
			for (File site : sites == null ? new File[0] : sites) {
				File[] fs = site.listFiles(File::isFile);
				if (fs == null) continue;
				Arrays.sort(fs);
				for (File f : fs) {
					String d = new SimpleDateFormat("yyyyMMdd").format(new Date(f.lastModified()));
					// 실내 지도 화면은 site 폴더에서, 장소 선택/보정 화면은 WRM 루트에서 읽으므로 두 곳에 받게 한다
					for (String prefix : new String[] { site.getName(), "" })
						if (since.isEmpty() || d.compareTo(since) > 0)
							l.add(j("assetName", f.getName(), "assetPrefix", prefix, "assetURL",
									StubServer.base + "/wifl/wrm/" + site.getName() + "/" + f.getName(), "regDate", Store.date(f.lastModified())));
				}
			}
			return ok("list", l);
		});
		API.put("app/1/viewAppStats", r -> ok());
		API.put("notice/1/viewTerms", r -> ok("terms1", "제1조 (목적) 이 약관은 위치 기반 서비스의 이용 조건을 정합니다.",
				"terms2", "제1조 (위치정보) 회사는 서비스 제공을 위해 사용자의 위치정보를 이용합니다."));
		API.put("category/1/listCategory", r -> {
			List<Object> l = new ArrayList<Object>();
			for (int i = 0; i < CATEGORIES.length; i++) l.add(j("categoryID", i + 1, "categoryName", CATEGORIES[i], "imgURL", ""));
			return ok("categoryList", l);
		});
		API.put("upload/1/uploadImg", r -> {
			String url = st.upload(r, "imgData");
			return url == null ? res(-1) : ok("imgURL", url);
		});
	}

	static User byEmail(String email) {
		for (User u : st.users.values()) if (email.equals(u.email)) return u;
		return null;
	}

	/** 0 맞음, -1 발급 없음, -2 번호 틀림, -3 시간 지남 */
	static int checkSms(String phone, String code) {
		Object[] s = st.sms.get(phone);
		if (s == null) return -1;
		if (!s[0].equals(code)) return -2;
		if (System.currentTimeMillis() - (Long) s[1] > SMS_LIFE) return -3;
		return 0;
	}

	static Img img(User u, int id) {
		for (Img i : u.imgs) if (i.id == id) return i;
		return null;
	}

	static Group group(User u, int id) {
		Group g = st.groups.get(id);
		return g != null && g.owner.equals(u.id) ? g : null;
	}

	static boolean removeById(List<Object[]> l, String id) {
		for (Iterator<Object[]> i = l.iterator(); i.hasNext();)
			if (("" + i.next()[0]).equals(id)) {
				i.remove();
				return true;
			}
		return false;
	}

	/** 친구 목록 한 줄: state 1 신청 중/2 친구, ask 1 내가 신청해 수락 대기/2 상대가 신청함 */
	static Map<String, Object> friend(String me, String other, String message) {
		User o = st.users.get(other);
		int rel = st.relation(me, other);
		String img = st.profileImg(other);
		return j("userID", other, "friendUserID", other, "nick", st.nick(other), "age", Store.age(o), "gender", o == null ? 0 : o.gender,
				"state", rel == 3 ? 2 : rel == 0 ? 0 : 1, "ask", rel == 1 || rel == 2 ? rel : 0, "imgURL", img, "profileImgURL", img, "message", message);
	}
}

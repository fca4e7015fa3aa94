// 앱 서버 대역(stand-in): 쪽지(msg/) 보내기, 읽음, 받은 쪽지 보기, 대화 상대 찾기.
package kr.co.telviren.stub;

import static kr.co.telviren.stub.StubServer.API;
import static kr.co.telviren.stub.StubServer.j;
import static kr.co.telviren.stub.StubServer.ok;
import static kr.co.telviren.stub.StubServer.res;
import static kr.co.telviren.stub.StubServer.st;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kr.co.telviren.stub.Store.Msg;
import kr.co.telviren.stub.Store.User;
import kr.co.telviren.stub.StubServer.Req;

/** 쪽지 영역 타깃 */
class MessageApi {
	static void register() {
		API.put("msg/1/sendMsg", r -> {
			// 성공 0, 실패 1 (받는 사람 없음, 빈 내용)
			User u = st.auth(r);
			if (u == null) return res(-12);
			if (!st.users.containsKey(r.s("toUserID")) || r.s("message").isEmpty()) return res(1);
			Msg m = new Msg();
			m.num = st.next();
			m.from = u.id;
			m.to = r.s("toUserID");
			m.text = r.s("message");
			String img = st.upload(r, "imgFile");
			if (img != null) m.img = img;
			st.msgs.put(m.num, m);
			return ok("msgNum", m.num, "imgURL", m.img);
		});
		API.put("msg/1/readMsg", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			Msg m = st.msgs.get(r.i("msgNum"));
			if (m == null || !m.to.equals(u.id)) return res(-1);
			m.read = true;
			return res(0);
		});
		API.put("msg/1/viewReceiveMsg", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			Msg m = st.msgs.get(r.i("msgNum"));
			if (m == null || !m.to.equals(u.id)) return res(-1);
			return ok("msgNum", "" + m.num, "sendUserID", m.from, "sendNick", st.nick(m.from), "profileImgURL", st.profileImg(m.from),
					"message", m.text, "imgURL", m.img, "regDate", Store.date(m.regDate), "isRead", m.read ? 2 : 1);
		});
		API.put("msg/1/listUserForChat", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			List<User> l = new ArrayList<User>();
			for (User o : st.users.values())
				if (o != u && o.isChat == 2 && !Double.isNaN(o.lati) && (r.i("gender") == 0 || o.gender == r.i("gender"))) l.add(o);
			return ok("userList", users(l, r));
		});
		API.put("msg/1/searchUserForChat", r -> {
			User u = st.auth(r);
			if (u == null) return res(-12);
			String w = r.s("searchWord").trim();
			if (w.isEmpty()) return j("resultCode", -1, "resultMsg", "empty search word", "userList", new ArrayList<Object>());
			List<User> l = new ArrayList<User>();
			// 주변 목록처럼 요청한 성별(0 = 모두)만 찾는다
			for (User o : st.users.values())
				if (o != u && o.isChat == 2 && (r.i("gender") == 0 || o.gender == r.i("gender")) && (r.i("searchType") == 2 ? o.nick : o.id).contains(w)) l.add(o);
			return ok("userList", users(l, r));
		});
	}

	/** 대화 상대 목록, 가까운 순 (위치를 모르면 거리 0) */
	static List<Object> users(List<User> l, Req r) {
		double la = r.d("lati"), lo = r.d("longi");
		l.sort(Comparator.comparingInt(o -> Double.isNaN(o.lati) ? 0 : Store.dist(la, lo, o.lati, o.longi)));
		List<Object> out = new ArrayList<Object>();
		for (User o : l)
			out.add(j("userID", o.id, "nick", o.nick, "age", "" + Store.age(o), "gender", o.gender, "profileImgURL", st.profileImg(o.id),
					"distance", Double.isNaN(o.lati) ? 0 : Store.dist(la, lo, o.lati, o.longi)));
		return out;
	}
}

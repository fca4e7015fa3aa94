/*
 * Covers adding and editing a place through PlaceAddActivity, with the geocoder replaced by
 * GeocoderStandIn, whose ADDRESSES list supplies the address for a picked point. The add test
 * starts from the map and presses register again and again to see each missing field named in
 * turn. It then picks a category from a popup and gets a location back from
 * PlaceAddSetLocationActivity through a delivered activity result. Finally it attaches a camera
 * photo, confirms and reads the saved place from the server. The edit test opens an owned place
 * from its info screen, changes only the name and checks that untouched fields survive on the
 * server.
 */
package kr.co.telviren.layout;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.FutureTask;

import kr.co.telviren.R;

import org.junit.Rule;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.junit.rules.TemporaryFolder;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@Config(shadows = PlaceTestBase.GeocoderStandIn.class)
public class PlaceAddTest extends PlaceTestBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** 등록 버튼을 누르고 나온 안내 문구 */
	static String done(Activity a) {
		// The register button is the title bar's right button; each check compares the dialog text
		// it raises.
		click(a, R.id.title_bar_ib_right);
		return dialogText();
	}

	/** 지도의 등록 버튼: 빠진 값을 차례로 묻고, 위치 화면에서 고른 곳의 주소를 채우고, 사진을 찍어 붙여 등록하면 서버에 생기고 공간 탭을 새로 연다. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void addPlaceWithImageAndLocation() throws Exception {
		// External storage points at a temporary folder, so the photo file is written there and
		// removed with the test.
		ShadowEnvironment.setExternalStorageDirectory(tmp.getRoot().toPath());
		GeocoderStandIn.ADDRESSES.add(address("서울특별시 강남구 강남대로 396", 37.4981, 127.0276));
		loginAs("tester");
		MapPlaceListActivity map = openMap(37.4979, 127.0277);
		click(map, R.id.title_bar_ib_right);
		PlaceAddActivity add = open(PlaceAddActivity.class, started());

		// Missing values are reported one at a time in a fixed order (content, name, address,
		// category, location), and each set call below clears one so the next appears.
		assertEquals(str(R.string.dialog_required_content), done(add));
		set(add, R.id.et_place_add_content, "새로 연 빵집");
		assertEquals(str(R.string.dialog_need_placename), done(add));
		set(add, R.id.et_place_add_name, "강남 빵집");
		assertEquals(str(R.string.dialog_need_address), done(add));
		set(add, R.id.et_place_add_address, "어딘가");
		assertEquals(str(R.string.dialog_need_category), done(add));
		click(add, R.id.ib_place_add_select);
		// The category choices live in a popup window, not among the activity's own views.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.ib_place_add_coffee).performClick();
		assertEquals(str(R.string.place_search_coffee), ((TextView) add.findViewById(R.id.tv_place_add_category)).getText().toString());
		assertEquals(str(R.string.dialog_need_location), done(add));

		// 위치 화면: 지도를 끌기만 하고 확인하면 위치를 물으며, 누른 곳을 돌려준다.
		click(add, R.id.ib_place_add_location);
		// The pending request is kept so the same intent can be handed back with the result below.
		IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
		PlaceAddSetLocationActivity where = open(PlaceAddSetLocationActivity.class, pick.intent);
		// 실제 MyLocationOverlay 는 첫 위치의 할 일을 자기 스레드에서 돌린다
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(37.4979);
		here.setLongitude(127.0277);
		MyLocationOverlay mlo = ReflectionHelpers.getField(where, "mlo");
		// onLocationChanged runs on a separate thread as the overlay's own would; get waits for
		// it, and idle then runs what it posted to the main looper.
		FutureTask<Void> fromOverlay = new FutureTask<Void>(() -> mlo.onLocationChanged(here), null);
		new Thread(fromOverlay).start();
		fromOverlay.get();
		idle();
		// The centre is compared in millionths of a degree within 10, which is 37.4979 within
		// 0.00001.
		assertEquals(37497900, mapView(where, R.id.place_add_set_location).getMapCenter().getLatitudeE6(), 10);
		MapView mv = mapView(where, R.id.place_add_set_location);
		long t = SystemClock.uptimeMillis();
		mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		mv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 160, 160, 0));
		mv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 160, 160, 0));
		// A drag only moves the map, so confirming still reports that no location was chosen.
		assertEquals(str(R.string.dialog_need_location), done(where));
		tap(mv, new GeoPoint(37498100, 127027600));
		click(where, R.id.title_bar_ib_right);
		Intent picked = shadowOf(where).getResultIntent();
		shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, picked);
		assertEquals("서울특별시 강남구 강남대로 396", ((EditText) add.findViewById(R.id.et_place_add_address)).getText().toString());

		// 사진: 카메라가 찍어 두고, 자르기 화면이 같은 파일에 잘라 둔다.
		click(add, R.id.ib_place_add_info_img1);
		clickDialog(R.id.dialog_select_image_bt_camera);
		takePhoto(add);
		((CheckBox) add.findViewById(R.id.cb_place_add_impossible)).setChecked(true);

		assertEquals(str(R.string.dialog_place_add_question), done(add));
		clickDialog(R.id.dialog_btn_my_delete);
		// The confirmation is replaced by a result dialog, so the wait checks that the message
		// view exists before reading its text.
		waitUntil(() -> dialog().findViewById(R.id.dialog_txt_my_default) != null && dialogText().equals(str(R.string.dialog_add_my_place_success)));
		clickDialog(R.id.dialog_btn_my_default);
		// Tab index 0 reopens the place tab after a successful add.
		assertEquals(0, started().getIntExtra("tabIndex", -1));

		JsonObject p = findPlace("강남 빵집");
		// The coffee choice is stored as category 4.
		assertEquals(4, p.get("categoryID").getAsInt());
		assertEquals(37.4981, p.get("placeLati").getAsDouble(), 0.0002);
		assertTrue(p.get("imgURL").getAsString().startsWith("http"));
		// The checked impossible box is saved as isParking 2.
		assertTrue(viewPlace(p.get("placeID").getAsString()).contains("\"isParking\":2"));
	}

	/** 내 공간 정보의 수정: 서버 값이 채워지고, 고친 이름이 서버에 저장되고(고치지 않은 시간과 주차는 그대로), 공간 정보로 돌아간다. */
	@Test
	public void editOwnPlace() {
		loginAs("tester");
		PlaceInfoActivity info = openInfo("강남 맛집");
		click(info, R.id.place_info_ib_modify2);
		PlaceAddActivity edit = open(PlaceAddActivity.class, started());
		// The name field is filled from the server after the screen opens, so editing waits for
		// it.
		waitUntil(() -> "강남 맛집".equals(((EditText) edit.findViewById(R.id.et_place_add_name)).getText().toString()));
		assertEquals(str(R.string.place_search_rest), ((TextView) edit.findViewById(R.id.tv_place_add_category)).getText().toString());
		set(edit, R.id.et_place_add_name, "강남 맛집 본점");
		assertEquals(str(R.string.dialog_place_upd_question), done(edit));
		clickDialog(R.id.dialog_btn_my_delete);
		waitUntil(() -> dialog().findViewById(R.id.dialog_txt_my_default) != null && dialogText().equals(str(R.string.dialog_update_my_place_success)));
		clickDialog(R.id.dialog_btn_my_default);
		assertTrue(edit.isFinishing());
		assertEquals("점심 메뉴가 좋아요", findPlace("강남 맛집 본점").get("content").getAsString());
		String saved = viewPlace(findPlace("강남 맛집 본점").get("placeID").getAsString());
		// Time and parking were not touched, so the server must still hold the seeded values.
		assertTrue(saved, saved.contains("\"time\":\"11:00 ~ 21:00\"") && saved.contains("\"isParking\":1"));
	}
}

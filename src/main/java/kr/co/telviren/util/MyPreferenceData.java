/*
 * Typed getters and setters over the default SharedPreferences, with one key per setting. Getters
 * read stored values directly, while every setter only stages a change in the single Editor built
 * by the constructor. Nothing is saved, or visible to the getters, until commit() runs, so a batch
 * of setters takes effect together.
 */
package kr.co.telviren.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MyPreferenceData {
	
	private final String WRM_LASTNOTICEDATE = "WRM_lastNoticeDate";
	private final String USER_ID = "userId";
	private final String USER_PW = "userPw";
	private final String AGE = "age";
	private final String ACCESSTOKEN = "accessToken";
	private final String IS_AUTO_LOGIN = "isAutoLogin";
	private final String RADIUS = "radius";
	private final String ZOOM_LEVEL = "zoomLevel";
	private final String PNS_TOKEN = "pnsToken";
	private final String IS_PUSH = "isPush";
	private final String IS_GPS = "isGps";
	private final String CHK_SSN = "chkSsn";
	private final String IS_OK_NAME = "isOkName";
	private final String IS_CHAT = "isChat";
	private final String PLACE_SEARCH_LATI = "placeSearchLati";
	private final String PLACE_SEARCH_LONGI = "placeSearchLongi";
	private final String PLACE_SEARCH = "placeSearch";
	private final String CURRENT_LATI = "currentLati";
	private final String CURRENT_LONGI = "currentLongi";
	private final String SAVED_PNS_TOKEN = "savedPnsToken";
	private final String CHK_FIRST_RUN = "chkFirstRun";
	
	private final String LAST_LOGIN_TIME = "lastLoginTime";
	
	private SharedPreferences preferences;
	/**
	 * Shared by all setters of this instance; pending changes pile up here across calls until
	 * commit().
	 */
	private SharedPreferences.Editor editor;

	public MyPreferenceData(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		editor = preferences.edit();
	}

	/**
	 * Writes all staged changes synchronously and returns once they are stored; its boolean result
	 * is ignored.
	 */
	public void commit() {
		editor.commit();
	}

	public String getWRM_LastNoticeDate() {
		// An empty string, not null, means no date has been stored.
		return preferences.getString(WRM_LASTNOTICEDATE, "");
	}

	public void setWRM_LastNoticeDate(String str) {
		editor.putString(WRM_LASTNOTICEDATE, str);
	}
	
	public String getUserId() {
		// Returns null when nothing is stored; getUserPw, getAccessToken, getPnsToken and
		// getSavedPnsToken use the same null default.
		return preferences.getString(USER_ID, null);
	}

	public void setUserId(String userId) {
		editor.putString(USER_ID, userId);
	}

	public String getUserPw() {
		return preferences.getString(USER_PW, null);
	}

	public void setUserPw(String userPw) {
		editor.putString(USER_PW, userPw);
	}
	
	public int getAge() {
		// Returns 0 both when the key is unset and when 0 was stored, so the two cases look the
		// same; radius, zoom level and the place search coordinates behave alike.
		return preferences.getInt(AGE, 0);
	}

	public void setAge(int age) {
		editor.putInt(AGE, age);
	}

	public String getAccessToken() {
		return preferences.getString(ACCESSTOKEN, null);
	}

	public void setAccessToken(String accesstoken) {
		editor.putString(ACCESSTOKEN, accesstoken);
	}

	public boolean getIsAutoLogin() {
		// Returns false when unset; every boolean getter except getChkFirstRun defaults to false.
		return preferences.getBoolean(IS_AUTO_LOGIN, false);
	}

	public void setIsAutoLogin(boolean isAutoLogin) {
		editor.putBoolean(IS_AUTO_LOGIN, isAutoLogin);
	}
	
	public int getRadius() {
		return preferences.getInt(RADIUS, 0);
	}

	public void setRadius(int radius) {
		editor.putInt(RADIUS, radius);
	}
	
	public int getZoomLevel() {
		return preferences.getInt(ZOOM_LEVEL, 0);
	}

	public void setZoomLevel(int zoomLevel) {
		editor.putInt(ZOOM_LEVEL, zoomLevel);
	}
	
	public String getPnsToken() {
		return preferences.getString(PNS_TOKEN, null);
	}

	public void setPnsToken(String pnsToken) {
		editor.putString(PNS_TOKEN, pnsToken);
	}
	
	public boolean getIsPush() {
		return preferences.getBoolean(IS_PUSH, false);
	}

	public void setIsPush(boolean isPush) {
		editor.putBoolean(IS_PUSH, isPush);
	}
	
	public boolean getIsGps() {
		return preferences.getBoolean(IS_GPS, false);
	}

	public void setIsGps(boolean isGps) {
		editor.putBoolean(IS_GPS, isGps);
	}
	
	public boolean getChkSsn() {
		return preferences.getBoolean(CHK_SSN, false);
	}

	public void setChkSsn(boolean chkSsn) {
		editor.putBoolean(CHK_SSN, chkSsn);
	}
	
	public boolean getIsOkName() {
		return preferences.getBoolean(IS_OK_NAME, false);
	}

	public void setIsOkName(boolean isOkName) {
		editor.putBoolean(IS_OK_NAME, isOkName);
	}
	
	public boolean getIsChat() {
		return preferences.getBoolean(IS_CHAT, false);
	}

	public void setIsChat(boolean isChat) {
		editor.putBoolean(IS_CHAT, isChat);
	}
	
	/**
	 * Stored as an int; if this key ever held another type, getInt throws ClassCastException
	 * rather than returning the default.
	 */
	public int getPlaceSearchLati() {
		return preferences.getInt(PLACE_SEARCH_LATI, 0);
	}

	public void setPlaceSearchLati(int placeSearchLati) {
		editor.putInt(PLACE_SEARCH_LATI, placeSearchLati);
	}
	
	public int getPlaceSearchLongi() {
		return preferences.getInt(PLACE_SEARCH_LONGI, 0);
	}

	public void setPlaceSearchLongi(int placeSearchLongi) {
		editor.putInt(PLACE_SEARCH_LONGI, placeSearchLongi);
	}
	
	public boolean getPlaceSearch() {
		return preferences.getBoolean(PLACE_SEARCH, false);
	}

	public void setPlaceSearch(boolean placeSearch) {
		editor.putBoolean(PLACE_SEARCH, placeSearch);
	}
	
	/**
	 * Unlike the other int getters, both current coordinates fall back to fixed nonzero values
	 * rather than 0 when nothing is stored.
	 */
	public int getCurrentLati() {
		return preferences.getInt(CURRENT_LATI, 37497916);
	}

	public void setCurrentLati(int currentLati) {
		editor.putInt(CURRENT_LATI, currentLati);
	}
	
	public int getCurrentLongi() {
		return preferences.getInt(CURRENT_LONGI, 127027686);
	}

	public void setCurrentLongi(int currentLongi) {
		editor.putInt(CURRENT_LONGI, currentLongi);
	}

	public String getSavedPnsToken() {
		return preferences.getString(SAVED_PNS_TOKEN, null);
	}

	public void setSavedPnsToken(String pnsToken) {
		editor.putString(SAVED_PNS_TOKEN, pnsToken);
	}
	
	/**
	 * Staged like a setter: the key disappears only at commit(), after which getSavedPnsToken
	 * returns null.
	 */
	public void clearSavedPnsToken() {
		editor.remove(SAVED_PNS_TOKEN);
	}
	
	/**
	 * Defaults to true, so a first run is reported until false is set and committed.
	 */
	public boolean getChkFirstRun() {
		return preferences.getBoolean(CHK_FIRST_RUN, true);
	}

	public void setChkFirstRun(boolean chkFirstRun) {
		editor.putBoolean(CHK_FIRST_RUN, chkFirstRun);
	}
	
	/**
	 * Returns "" when unset, as getWRM_LastNoticeDate does.
	 */
	public String getLastLoginTime() {
		return preferences.getString(LAST_LOGIN_TIME, "");
	}

	public void setLastLoginTime(String str) {
		editor.putString(LAST_LOGIN_TIME, str);
	}
	
}

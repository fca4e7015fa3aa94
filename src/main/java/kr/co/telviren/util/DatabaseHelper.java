/*
 * Stores saved places in one SQLite table of name, latitude, longitude and a registration
 * timestamp, with insert, list and delete by row id. open() must run first, because the data
 * methods use the db field it sets; before that, each method logs the failure and returns its
 * default (0, an empty list, false).
 */
package kr.co.telviren.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.Time;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import kr.co.telviren.model.MyPlace;

public class DatabaseHelper extends SQLiteOpenHelper {
	private final String TAG = DatabaseHelper.class.getSimpleName();
	
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "blueHeart";

	SQLiteDatabase db;

	// 저장된 장소
	private String TABLE_MY_PLACE = "my_place";
	private String MY_PLACE_ROW_ID = "_id";
	private String MY_PLACE_NAME = "name";
	private String MY_PLACE_LATI = "lati";
	private String MY_PLACE_LONGI = "longi";
	private String MY_PLACE_REG_DATE = "reg_date";
	
	/**
	 * Must stay below the name fields: instance initializers run top to bottom, so if it were
	 * placed above them it would embed null names.
	 */
	private final String CREATE_TABLE_MY_PLACE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_MY_PLACE + " (" 
			+ MY_PLACE_ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ MY_PLACE_NAME + " TEXT NOT NULL,"
			+ MY_PLACE_LATI + " DOUBLE NOT NULL," 
			+ MY_PLACE_LONGI + " DOUBLE NOT NULL,"
			+ MY_PLACE_REG_DATE + " TEXT NOT NULL" + ");";

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_MY_PLACE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, 
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// Any version bump drops and recreates the table, which discards every saved place.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MY_PLACE);
		onCreate(db);
	}

	public SQLiteDatabase open() {
		db = getWritableDatabase();
		return db;
	}
	
	/**
	 * Local time, zero-padded from year down to second, so string order matches time order; the
	 * DESC sort in getMyPlaceList relies on this.
	 */
	private String today() {
		Time now = new Time();
		now.setToNow();
		String today = now.format("%Y-%m-%d %H:%M:%S");
		return today;
	}
	
	public long addMyPlace(MyPlace myPlace) {
		long id = 0;
		try {
			ContentValues values = new ContentValues();

			values.put(MY_PLACE_NAME, myPlace.getName());
			values.put(MY_PLACE_LATI, myPlace.getLati());
			values.put(MY_PLACE_LONGI, myPlace.getLongi());
			values.put(MY_PLACE_REG_DATE, today());

			// insert returns the new row id, or -1 if the row could not be inserted; a thrown
			// exception instead leaves id at 0.
			id = db.insert(TABLE_MY_PLACE, null, values);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		return id;
	}
	
	public List<MyPlace> getMyPlaceList() {
		String table = TABLE_MY_PLACE;
		String[] columns = { MY_PLACE_ROW_ID, MY_PLACE_NAME, MY_PLACE_LATI, MY_PLACE_LONGI };
		String selection = null;
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		// Newest first; reg_date is sorted on but not read back into MyPlace.
		String orderBy = MY_PLACE_REG_DATE + " DESC";
		String limit = null;
		
		List<MyPlace> list = new ArrayList<MyPlace>();
		try {
			Cursor cursor = db.query(table, columns, selection, selectionArgs,
					groupBy, having, orderBy, limit);
			
			while (cursor.moveToNext()) {
				MyPlace myPlace = new MyPlace();
				
				// The integer _id is read as text, which matches the String id that delMyPlace
				// takes.
				myPlace.setId(cursor.getString(cursor.getColumnIndex(MY_PLACE_ROW_ID)));
				myPlace.setName(cursor.getString(cursor.getColumnIndex(MY_PLACE_NAME)));
				myPlace.setLati(cursor.getDouble(cursor.getColumnIndex(MY_PLACE_LATI)));
				myPlace.setLongi(cursor.getDouble(cursor.getColumnIndex(MY_PLACE_LONGI)));
				
				list.add(myPlace);
			}
			
			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return list;
	}

	public boolean delMyPlace(String myPlaceId) {
		boolean result = false;
		String where = MY_PLACE_ROW_ID + "=?";
		try {
			int numRowsAffected = db.delete(TABLE_MY_PLACE, where, new String[] { myPlaceId });
			// _id is the primary key, so at most one row matches; the result is true only if that
			// row existed.
			if(numRowsAffected > 0){
				result = true;
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}

		return result;
	}
}

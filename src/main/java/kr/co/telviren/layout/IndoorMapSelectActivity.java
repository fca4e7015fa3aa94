/*
 * Lets the user pick one indoor point of interest and returns its name and place code to the
 * caller. onCreate first loads the map and POI data files from the external storage base directory
 * through the inherited loadMap. It then groups the POIs from the inherited getPOIList into fixed
 * categories for an expandable list, and puts every POI name into an autocomplete input. Choosing
 * a child row or an autocomplete suggestion finishes with RESULT_CODE_SEARCH_POI and the two
 * result extras. The back button finishes without setting a result. Typing swaps the category list
 * out for the result list.
 */
package kr.co.telviren.layout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kr.ac.vallavo.isilab.localization.Location;
import kr.ac.vallavo.isilab.localization.android.LocalizationActivity;
import kr.ac.vallavo.isilab.service.directory.POI;
import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.util.L;

public class IndoorMapSelectActivity extends LocalizationActivity {

	private static final String TAG = "IndoorMapSearchActivity";
		
	/**
	 * IndoorMapSearchActivity.onActivityResult reads these two keys.
	 */
	public static final String RESULT_PARAM_POI_NAME_KEY = "selectedPOIName";
	public static final String RESULT_PARAM_POI_PLACECODE_KEY = "selectedPOIPlaceCode";
	public static final int RESULT_CODE_SEARCH_POI = 1;

	private ExpandableListView totalList = null;
	private ListView searchList = null;
	private ArrayList<String> groups = null;
	private ArrayList<ArrayList<POI>> childs = null;
			
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_indoor_select);
		
		final View titleView = (View)findViewById(R.id.ic_title_bar);
		final View vLeft = titleView.findViewById(R.id.title_bar_ib_left);
		vLeft.setBackgroundResource(R.drawable.btn_back);
		vLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}			
		});
		final View vRight = titleView.findViewById(R.id.title_bar_ib_right);
		vRight.setVisibility(View.GONE);
		
		final TextView tvTitleSub = (TextView) titleView.findViewById(R.id.title_bar_tv_name);
		tvTitleSub.setText("실내맵");
		
		// All seven files come from one base directory. An IOException from loadMap is only
		// logged, so the screen still opens, and the lists then show whatever getPOIList returns.
		try {
			File fileRadioMap = new File(Fing.getExternalStorageWRMBase()+"radiomap.dat");
			File fileRadioMapIndex = new File(Fing.getExternalStorageWRMBase()+"radiomap.idx");
			File fileAPList = new File(Fing.getExternalStorageWRMBase()+"aplist.dat");
			File fileAdjustment = new File(Fing.getExternalStorageWRMBase()+"adjustment.dat");
			File fileWaypoints = new File(Fing.getExternalStorageWRMBase()+"waypoints.dat");
			File fileLinks = new File(Fing.getExternalStorageWRMBase()+"links.dat");
			File filePOI = new File(Fing.getExternalStorageWRMBase()+"poi.dat");
			
			L.p(TAG,"fileRadioMap="+fileRadioMap.toString());
			L.p(TAG,"fileRadioMapIndex="+fileRadioMapIndex.toString());
			L.p(TAG,"fileAPList="+fileAPList.toString());
			L.p(TAG,"fileAdjustment="+fileAdjustment.toString());
			L.p(TAG,"fileWaypoints="+fileWaypoints.toString());
			L.p(TAG,"fileLinks="+fileLinks.toString());
			L.p(TAG,"filePOI="+filePOI.toString());
			
			loadMap(fileRadioMap, fileRadioMapIndex, fileAPList, fileAdjustment, 
					fileWaypoints, fileLinks, filePOI);
		} catch (IOException ioe) {
			Log.e(TAG,ioe.getLocalizedMessage(),ioe);
		}
				
		totalList = (ExpandableListView)findViewById(R.id.list);	
		
		// loadData must run before the adapter is built, because the adapter is given the groups
		// and childs lists that loadData assigns.
		loadData();	// 리스트 구성	
		
		final POIAdapter adapter = new POIAdapter(this, groups, childs);
		
		totalList.setAdapter(adapter);	
		totalList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				// The adapter resolves the position to the POI at that index of the group's
				// category list.
				final POI poi = (POI) adapter.getChild(groupPosition, childPosition);
				
				// The result starts as a copy of the launching intent with the two extras added.
				// The result code is 1, and the caller ignores it.
				final Intent i = new Intent(getIntent());
				i.putExtra(RESULT_PARAM_POI_NAME_KEY, poi.getName());	
				i.putExtra(RESULT_PARAM_POI_PLACECODE_KEY, poi.getPlaceCode());
				setResult(RESULT_CODE_SEARCH_POI, i);
				finish();	
				// finish has already been requested, so the returned value has no visible effect
				// here.
				return false;
			}
		});
		
		searchList = (ListView) findViewById(R.id.result_list);
		// Suggestions are built once here, in getPOIList order, and do not follow later changes to
		// the POI data.
		final List<String> poiNameList =  getAllPOI();
		
		final AutoCompleteTextView searchInput = (AutoCompleteTextView) findViewById(R.id.input);
		final ArrayAdapter<String> searchAdapter 
			= new ArrayAdapter<String>(this, R.layout.map_indoor_select_autocomplete_item, poiNameList);
		
		searchInput.setAdapter(searchAdapter);	
		searchInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void afterTextChanged(Editable s) {
				L.p(TAG,"afterTextChanged: s="+s);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				L.p(TAG,"beforeTextChanged: s="+s+", start="+start+", count="+count+", after="+after);
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any non-empty text shows searchList and hides the category list. Clearing the
				// input back to length 0 restores the category list.
				if(s.length() > 0){
					totalList.setVisibility(View.INVISIBLE);
					searchList.setVisibility(View.VISIBLE);
				}else{
					totalList.setVisibility(View.VISIBLE);
					searchList.setVisibility(View.INVISIBLE);
				}
			}
		});
			
		searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The soft keyboard is hidden before the screen finishes.
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
				
				final String name =  (String)parent.getItemAtPosition(position);
				L.p(TAG,"onItemClick: name="+name);
				// The chosen text maps back to a POI by exact name match. When two POIs share a
				// name, the first in getPOIList order is always the one returned.
				final POI poi = getPOIByName(name);
				
				final Intent i = new Intent(getIntent());
				i.putExtra(RESULT_PARAM_POI_NAME_KEY, poi.getName());	
				i.putExtra(RESULT_PARAM_POI_PLACECODE_KEY, poi.getPlaceCode());
				setResult(RESULT_CODE_SEARCH_POI, i);
				finish();			
			}
		});
		
		findViewById(R.id.searchbar).requestFocus();
	}
	
	/**
	 * The adapter reads groups and childs as parallel lists, so the POI list at index n belongs to
	 * the group label at index n. Each label is added right before its list to keep them aligned;
	 * 편의시설 gathers several categories into its one list.
	 */
	private void loadData() {
		groups = new ArrayList<String>();			
		childs = new ArrayList<ArrayList<POI>>();
		
		groups.add("의류");
		childs.add(getPOIListByCategoryCode(111));	

		groups.add("악세서리");
		childs.add(getPOIListByCategoryCode(112));	

		groups.add("휴대폰");
		childs.add(getPOIListByCategoryCode(113));	
		
		groups.add("음식");
		childs.add(getPOIListByCategoryCode(114));	

		groups.add("커피");
		childs.add(getPOIListByCategoryCode(115));		

		groups.add("기타매장");
		childs.add(getPOIListByCategoryCode(101));	
		
		groups.add("편의시설");
		childs.add(getPOIListByCategoryCode(210, 220, 201, 302, 309, 310, 311, 306, 307));
	}
	
	/**
	 * Returns the POIs whose category equals one of codes, code by code in getPOIList order. It
	 * returns null, not an empty list, when there are no POIs at all, and an empty list when POIs
	 * exist but none match.
	 */
	private ArrayList<POI> getPOIListByCategoryCode(int... codes){
		ArrayList<POI> retList = null;
		final List<POI> allPOI = getPOIList();
		if(allPOI != null&&allPOI.size() > 0) {
			retList =new ArrayList<POI>();
			// Codes form the outer loop, so results are grouped by code order rather than by list
			// order. For example, with codes (210, 220), POI X in category 220 and POI Y in
			// category 210, the result is [Y, X]. A code passed twice would add its POIs twice.
			for(int code : codes)
				for(POI poi : allPOI) {
					if(poi.getCategory() == code)
						retList.add(poi);
				}
			return retList;
		}
		
		return retList;
	}
	
	/**
	 * Returns every POI name in getPOIList order, duplicates included. It returns null when there
	 * are no POIs.
	 */
	private ArrayList<String> getAllPOI(){
		ArrayList<String> retList = null;
		final List<POI> allPOI = getPOIList();
		if(allPOI != null&&allPOI.size() > 0) {
			retList =new ArrayList<String>();
			for(POI poi : allPOI) {
				retList.add(poi.getName());
			}		
			return retList;
		}
		
		return retList;
	}
	
	/**
	 * Returns the first POI whose name equals name, or null if none matches or the list is empty.
	 */
	private POI getPOIByName(String name){
		POI ret = null;
		final List<POI> allPOI = getPOIList();
		if(allPOI != null&&allPOI.size() > 0) {			
			for(POI poi : allPOI) {
				if(poi.getName().equals(name)) {
					ret = poi;
					break;
				}				
			}		
			return ret;
		}
		
		return ret;
	}
	
	/**
	 * These location callbacks do nothing on this screen; only the moving-status change is logged.
	 */
	@Override
	protected void onCurrentLocationAvailable(Location location) {
		
	}

	@Override
	protected void onLocationChanged(Location location) {
		
	}

	@Override
	protected void onLocationUpdate(Location location) {
		
	}

	@Override
	protected void onMovingStatusChanged(boolean moving) {
		L.p(TAG,"onMovingStatusChanged: "+moving);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {		
		super.onPause();
	}
	
	/**
	 * Serves the parallel groups and children lists: group n is labelled groups[n] and its rows
	 * are the POIs in children[n].
	 */
	private class POIAdapter extends BaseExpandableListAdapter{
		private Context context;
		private ArrayList<String> groups;
		private ArrayList<ArrayList<POI>> children;
		
		public POIAdapter(Context context, ArrayList<String> groups,
				ArrayList<ArrayList<POI>> children) {
			this.context = context;
			this.groups = groups;
			this.children = children;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// The list only asks for positions below getChildrenCount, which is 0 for a null list,
			// so a null list is never indexed.
			return children.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions, so a child id is unique only within its group.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			final POI poi = (POI) getChild(groupPosition, childPosition);
		
			// A new row is inflated only when no recycled view is passed in. The text is set on
			// every call, so a reused row shows the current POI.
			if (convertView == null) {
				final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.map_indoor_select_item_child, null);
			}
			final TextView tv = (TextView) convertView.findViewById(R.id.child_title);
			tv.setText(poi.getName());
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			final ArrayList<POI> list = children.get(groupPosition);
			// A null category list, which getPOIListByCategoryCode returns when there are no POIs
			// at all, shows as an empty group.
			return list == null ? 0 : list.size();
		}

		@Override
		public String getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			// The group count comes from the labels, so every label needs a matching entry in
			// children.
			return groups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			final String group = getGroup(groupPosition);
			
			if (convertView == null) {
				final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.map_indoor_select_item_group, null);
			}
			final TextView grouptxt = (TextView) convertView.findViewById(R.id.group_title);
			grouptxt.setText(group);
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

}

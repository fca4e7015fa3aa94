/*
 * Persists one searched route through ORMLite as a row of the RouteHistory table: departure and
 * arrival names, their coordinates as int columns, and an added-date string. ORMLite builds
 * instances through the implicit no-argument constructor and fills the annotated fields, so each
 * field here must keep a type ORMLite can map, and a field added without the annotation would not
 * be stored.
 */
package kr.co.telviren.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "RouteHistory")
public class RouteHistory {
	   
    /**
     * ORMLite lets the database generate this ID on create and, with allowGeneratedIdInsert false,
     * does not insert a value set beforehand; after create the generated value is written back
     * into the object.
     */
    @DatabaseField(allowGeneratedIdInsert = false, generatedId = true)
    private int routeHistoryID;
    
    @DatabaseField
    private String departurePoint;
    
    @DatabaseField
    private int depLatiE6;
    
    @DatabaseField
    private int depLongiE6;
    
    @DatabaseField
    private String arrivalPoint;
    
    @DatabaseField
    private int arrLatiE6;
    
    @DatabaseField
    private int arrLongiE6;
    
	/**
	 * Stored as plain text, so ordering rows by this column sorts by characters, not by time.
	 */
	@DatabaseField
	private String addedDate;

	public int getRouteHistoryID() {
		return routeHistoryID;
	}

	public void setRouteHistoryID(int routeHistoryID) {
		this.routeHistoryID = routeHistoryID;
	}

	public String getDeparturePoint() {
		return departurePoint;
	}

	public void setDeparturePoint(String departurePoint) {
		this.departurePoint = departurePoint;
	}

	public int getDepLatiE6() {
		return depLatiE6;
	}

	public void setDepLatiE6(int depLatiE6) {
		this.depLatiE6 = depLatiE6;
	}

	public int getDepLongiE6() {
		return depLongiE6;
	}

	public void setDepLongiE6(int depLongiE6) {
		this.depLongiE6 = depLongiE6;
	}

	public String getArrivalPoint() {
		return arrivalPoint;
	}

	public void setArrivalPoint(String arrivalPoint) {
		this.arrivalPoint = arrivalPoint;
	}

	public int getArrLatiE6() {
		return arrLatiE6;
	}

	public void setArrLatiE6(int arrLatiE6) {
		this.arrLatiE6 = arrLatiE6;
	}

	public int getArrLongiE6() {
		return arrLongiE6;
	}

	public void setArrLongiE6(int arrLongiE6) {
		this.arrLongiE6 = arrLongiE6;
	}

	public String getAddedDate() {
		return addedDate;
	}

	public void setAddedDate(String addedDate) {
		this.addedDate = addedDate;
	}

	@Override
	public String toString() {
		return "RouteHistory [routeHistoryID=" + routeHistoryID
				+ ", departurePoint=" + departurePoint + ", depLatiE6="
				+ depLatiE6 + ", depLongiE6=" + depLongiE6 + ", arrivalPoint="
				+ arrivalPoint + ", arrLatiE6=" + arrLatiE6 + ", arrLongiE6="
				+ arrLongiE6 + ", addedDate=" + addedDate + "]";
	}

}

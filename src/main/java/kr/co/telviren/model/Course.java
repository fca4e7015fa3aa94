/*
 * Holds one course point as a plain mutable bean: an int ID, a latitude and longitude as double
 * degrees, and a registration date kept as raw text. Setters store values as given, with no range
 * check or parsing.
 */
package kr.co.telviren.model;

public class Course {
	private int courseID;
	private double courseLati;
	private double courseLongi;
	private String regDate;
	public int getCourseID() {
		return courseID;
	}
	public void setCourseID(int courseID) {
		this.courseID = courseID;
	}
	public double getCourseLati() {
		return courseLati;
	}
	public void setCourseLati(double courseLati) {
		this.courseLati = courseLati;
	}
	public double getCourseLongi() {
		return courseLongi;
	}
	public void setCourseLongi(double courseLongi) {
		this.courseLongi = courseLongi;
	}
	public String getRegDate() {
		return regDate;
	}
	public void setRegDate(String regDate) {
		this.regDate = regDate;
	}
	@Override
	public String toString() {
		return "Course [courseID=" + courseID + ", courseLati=" + courseLati
				+ ", courseLongi=" + courseLongi + ", regDate=" + regDate + "]";
	}
	
}

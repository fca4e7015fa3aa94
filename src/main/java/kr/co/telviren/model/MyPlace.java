/*
 * Saved place with an ID, a name and coordinates.
 */
package kr.co.telviren.model;

/** 저장된 장소 */
public class MyPlace {
	private String id;
	private String name;
	private double lati;
	private double longi;

	/**
	 * id has a setter but no getter, so it shows only in toString.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getLati() {
		return lati;
	}

	public void setLati(double lati) {
		this.lati = lati;
	}

	public double getLongi() {
		return longi;
	}

	public void setLongi(double longi) {
		this.longi = longi;
	}

	@Override
	public String toString() {
		return "MyPlace [id=" + id
				+ ", name=" + name
				+ ", lati=" + lati
				+ ", longi=" + longi + "]";
	}
}

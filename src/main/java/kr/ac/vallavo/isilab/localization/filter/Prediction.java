/*
 * A point paired with the route link it was produced along and the KalmanFilter direction constant
 * for the link end it heads toward.
 */
package kr.ac.vallavo.isilab.localization.filter;

import kr.ac.vallavo.isilab.localization.Point;
import kr.ac.vallavo.isilab.service.route.Link;

public class Prediction extends Point{
	protected Link link;
	protected int direction;
	
	/**
	 * Leaves link null and direction 0, which matches no KalmanFilter direction constant.
	 */
	public Prediction(){}
	
	public Prediction(double x, double y, double z, Link link, int direction ){
		this.setX(x);
		this.setY(y);
		this.setZ(z);
		this.link = link;
		this.direction = direction;
	}
	
	public void setLink(Link link) {
		this.link = link;
	}

	public Link getLink() {
		return link;
	}
	
	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getDirection() {
		return direction;
	}

}

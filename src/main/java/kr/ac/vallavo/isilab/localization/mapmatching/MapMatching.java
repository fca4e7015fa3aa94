/*
 * Declares one operation that maps a raw Location onto a corrected Point.
 */
package kr.ac.vallavo.isilab.localization.mapmatching;

import kr.ac.vallavo.isilab.localization.Location;
import kr.ac.vallavo.isilab.localization.Point;

public interface MapMatching {

	public abstract Point getModifiedLocation(Location originalLocation);

}

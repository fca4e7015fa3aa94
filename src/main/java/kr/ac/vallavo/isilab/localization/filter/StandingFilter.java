/*
 * While standing, replaces each location's x, y, z, estimated error and confidence with their
 * running means since standing began. While moving, locations pass unchanged. The passed location
 * is changed in place.
 */
package kr.ac.vallavo.isilab.localization.filter;

import kr.ac.vallavo.isilab.localization.Location;

public class StandingFilter {

    private int count = 0;
    private double error = 0;
    private double confidence = 0;

    private double x = 0;
    private double y = 0;
    private double z = 0;

    private boolean isMoving = false;

    /**
     * Only a switch from standing to moving clears the means, so repeated true calls keep nothing
     * and start nothing.
     */
    public void setMoving(boolean isMoving) {
        if (!(this.isMoving) && isMoving)
            moving();
        this.isMoving = isMoving;
    }

    private void moving() {
        count = 0;
        error = 0;
        confidence = 0;
        x = 0;
        y = 0;
        z = 0;
    }

    public Location filter(Location loc) {
        if (!isMoving) {
            // Example: count 2, mean x 4 and new x 7 give (8 + 7) / 3 = 5.
            x = (count*x + loc.getX() ) / (count+1);
            y = (count*y + loc.getY() ) / (count+1);
            z = (count*z + loc.getZ() ) / (count+1);
            error = (count*error + loc.getEstimatedError() ) / (count+1);
            confidence = (count*confidence + loc.getConfidence() ) / (count+1);

            count += 1;

            loc.setX(x);
            loc.setY(y);
            loc.setZ(z);
            loc.setEstimatedError(error);
            loc.setConfidence(confidence);
        }

        return loc;
    }

}

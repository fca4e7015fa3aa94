/*
 * Smooths x and y in one of two modes chosen through setMoving. While moving, each output blends
 * 0.33 of the previous smoothed position with 0.67 of the new one. While standing, it is the
 * running mean since standing began. z is copied through, and the passed location is changed in
 * place and returned.
 */
package kr.ac.vallavo.isilab.localization.filter;

import kr.ac.vallavo.isilab.localization.Location;

public class AverageFilter {

    private final double w_prev = 0.33, w_curr = 0.67;
    private Location currentLocation = null;

    private int standingCount = 0;
    private boolean isMoving = false;

    /**
     * Only a switch from standing to moving resets the count. The next standing sample then gets
     * full weight, because a count of 0 gives the old position none.
     */
    public void setMoving(boolean isMoving) {
        if (!(this.isMoving) && isMoving)
            moving();
        this.isMoving = isMoving;
    }

    private void moving() {
        standingCount = 0;
    }

    public Location correct(Location location) {
        // The first call only seeds the state and returns the input unchanged; when standing, the
        // seed counts as one sample.
        if (currentLocation == null) {
            currentLocation = new Location(-1, location.getX(), location.getY(), location.getZ(), null);
            if (!isMoving)
                standingCount = 1;
        } else {
            if (isMoving) {
                // Example: previous x 10 and new x 20 give 3.3 + 13.4 = 16.7.
                double x = currentLocation.getX() * w_prev + location.getX() * w_curr;
                double y = currentLocation.getY() * w_prev + location.getY() * w_curr;

                location.setX(x);
                location.setY(y);

                currentLocation.setX(x);
                currentLocation.setY(y);
                currentLocation.setZ(location.getZ());
            } else {
                // Example: count 3, mean 10 and new 14 give (30 + 14) / 4 = 11.
                double x = (double)(standingCount * currentLocation.getX() + location.getX()) / (standingCount + 1);
                double y = (double)(standingCount * currentLocation.getY() + location.getY()) / (standingCount + 1);

                standingCount += 1;

                location.setX(x);
                location.setY(y);

                currentLocation.setX(x);
                currentLocation.setY(y);
                currentLocation.setZ(location.getZ());
            }
        }
        return location;
    }
}

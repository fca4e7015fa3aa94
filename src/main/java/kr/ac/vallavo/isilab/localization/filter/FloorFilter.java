/*
 * Tracks a floor from each location's rounded z, with -100 or below meaning none is set yet. Later
 * calls set the changed flag when the rounded z differs from the stored floor and write the
 * rounded value back to the location's z. isChanged reports the last call's outcome.
 */
package kr.ac.vallavo.isilab.localization.filter;

import kr.ac.vallavo.isilab.localization.Location;

public class FloorFilter {

    private boolean isFloorChanged;

    private double floor = -100;

    public void defineFloor(Location location){
        // A null location throws at getZ before any state changes, so floor and the flag keep
        // their values.
        try {
            int z = (int) Math.round(location.getZ());
            if (floor <= -100) {
                floor = z;
            } else {
                double newFloorValue = calNewFloorValue(z);
                // Example: floor 2 and z 2.6 round to 3, so the flag is set and z becomes 3. An
                // unchanged floor leaves z unrounded.
                if (Math.round(floor) != Math.round(newFloorValue)) {
                    isFloorChanged = true;
                    location.setZ(Math.round(newFloorValue));
                } else
                    isFloorChanged = false;

                floor = newFloorValue;
            }
        } catch (NullPointerException e){
            e.printStackTrace();
            System.out.println("exception : loc is null, floor = " + floor);
        }
    }

    private double calNewFloorValue( int z){
        return z;
    }

    public boolean isChanged(){
        return isFloorChanged;
    }

}

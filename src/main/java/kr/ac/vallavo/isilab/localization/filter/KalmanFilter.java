/*
 * Blends measured locations with predictions of motion along a route network. On each correct
 * call, the measurement's weight comes from the running mean confidence against the measurement's
 * own. Candidate predictions move interval × velocity from the stored location toward both ends of
 * the current link, carrying any overshoot onto neighbouring links at a waypoint. The candidate
 * nearest the measurement in 2D sets the new link and direction, and the blended x and y are
 * written into the measured location.
 */
package kr.ac.vallavo.isilab.localization.filter;

import java.util.ArrayList;
import java.util.List;

import kr.ac.vallavo.isilab.localization.Location;
import kr.ac.vallavo.isilab.localization.Point;
import kr.ac.vallavo.isilab.service.route.Link;
import kr.ac.vallavo.isilab.service.route.RouteService;
import kr.ac.vallavo.isilab.service.route.Waypoint;

public class KalmanFilter {
	//the previous confidence defines likeliness of measured value
	private Link previousLink;
	/**
	 * Null until the first successful nearest-link lookup, which correct retries on each call
	 * until it succeeds.
	 */
	private Link currentLink = null;
	/**
	 * Which end of its link the last chosen prediction moved toward. DIRECTION_NONE matches
	 * neither end in getPredictions, so both ends get full speed.
	 */
	public static final int DIRECTION_STARTING_POINT = 1;
	public static final int DIRECTION_DIRECTED_POINT = 2;
	public static final int DIRECTION_NONE = 5;
	private int currentDirection = DIRECTION_NONE;
	private int previousDirection = DIRECTION_NONE;
	/**
	 * Number of confidence samples in prev_conf, starting at 1 for the initial location.
	 */
	private double count = 0;
	/**
	 * Fraction of speed used toward the end opposite the last direction; velocity 2 gives 0.2
	 * backwards.
	 */
	public static final double BACKWARD_RATIO = 0.1;
	
	private Location currentLocation;
	private Location previousLocation;
	/**
	 * Multiplied by the speed to give the distance moved per call.
	 */
	private double interval;
	private double velocity;
	private double previousVelocity;
	private RouteService routeService;
	/**
	 * Running mean of every confidence seen so far, starting with the initial location's.
	 */
	private double prev_conf;

	public KalmanFilter(Location initial, double time_interval, double velocity, RouteService routeService) {
		// Fresh Location objects, so later setX calls on the filter's state leave the caller's
		// initial location untouched.
		currentLocation = new Location(-1, initial.getX(), initial.getY(), initial.getZ(), null);
		currentLocation.setConfidence(initial.getConfidence());
		
		previousLocation = new Location(-1, initial.getX(), initial.getY(), initial.getZ(), null);
		previousLocation.setConfidence(initial.getConfidence());
		
		interval = time_interval;
		this.velocity = velocity;
		previousVelocity = 0;
		this.routeService = routeService;
		prev_conf = initial.getConfidence();
		count = 1;
	}
	
	public Location correct(Location measured) {
		if (currentLink == null) {
			currentLink = routeService.getNearestLinkFromPoint(currentLocation);
			previousLink = routeService.getNearestLinkFromPoint(previousLocation);
		}
		// With no link at this z, the measurement passes unchanged and the lookup is retried on the
		// next call.
		if (currentLink == null) {
			return measured;
		}
		double e = 1;
		// Example: prev_conf 0.6 and measured 0.2 give w_measure 0.6 / 0.8 = 0.75 and w_state
		// 0.25. Two zero confidences make 0/0, which is NaN.
		double w_measure = (Math.pow(prev_conf, e) / (Math.pow(prev_conf, e) + Math.pow(measured.getConfidence(), e)));
		double w_state = 1.0 - w_measure;
		// Updated after the weight is taken, so this measurement affects only later calls.
		// Example: count 1, prev 0.6 and measured 0.2 give 0.4.
		prev_conf = (measured.getConfidence() + count*prev_conf) / (double)(count+1);
		count++;
		
		Prediction predicted;
		// previousVelocity stays 0 from the constructor, so both predictions sit at
		// previousLocation. The tie keeps the first, setting DIRECTION_STARTING_POINT, and the
		// output is pulled toward where the filter last moved.
		if (velocity == 0) {
			predicted = selectPrediction(getPredictions(previousLocation, previousLink, previousDirection, previousVelocity), measured);
			currentLink = predicted.getLink();
			double x = (predicted.getX() * w_state + measured.getX() * w_measure);
			double y = (predicted.getY() * w_state + measured.getY() * w_measure);
			currentLocation.setX(x);
			currentLocation.setY(y);
			currentLocation.setZ(measured.getZ());
			currentLocation.setConfidence(measured.getConfidence());
		} else {
			// Saves the state before advancing, so a later stop predicts from the last moving
			// position.
			previousLink = currentLink;
			previousLocation.setX(currentLocation.getX());
			previousLocation.setY(currentLocation.getY());
			previousLocation.setZ(currentLocation.getZ());
			previousLocation.setConfidence(currentLocation.getConfidence());
			
			predicted = selectPrediction(getPredictions(currentLocation, currentLink, currentDirection, velocity), measured);
			double x = (predicted.getX() * w_state + measured.getX() * w_measure);
			double y = (predicted.getY() * w_state + measured.getY() * w_measure);
			currentLink = predicted.getLink();
			currentLocation.setX(x);
			currentLocation.setY(y);
			currentLocation.setZ(measured.getZ());
			currentLocation.setConfidence(measured.getConfidence());
		}		
		// Only x and y are written back; the measurement's z and confidence stay as given.
		measured.setX(currentLocation.getX());
		measured.setY(currentLocation.getY());
		return measured;
	}
	
	/**
	 * The velocity is stored and also applies to later one-argument calls.
	 */
	public Location correct(Location measured, double velocity) {
		this.velocity = velocity;
		return correct(measured);
	}
	
	/**
	 * Moves the state without a new link lookup, so currentLink is kept once set.
	 */
	public void setLocation(Point location) {
		currentLocation.setX(location.getX());
		currentLocation.setY(location.getY());
		currentLocation.setZ(location.getZ());
	}
	
	/**
	 * Ties keep the earlier prediction. Setting currentDirection here happens on every correct
	 * call, even when stopped.
	 */
	private Prediction selectPrediction(ArrayList<Prediction> predictions, Location measured) {
		Prediction bestPrediction = null;
		double dist;
		double minDistance = Double.POSITIVE_INFINITY;
		for (Prediction prediction : predictions) {			
			dist = Point.get2DEuclideanDistanceOfTwoPoints(prediction, measured);
			if (dist < minDistance) {
				minDistance = dist;
				bestPrediction = prediction;
			}
		}
		currentDirection = bestPrediction.getDirection();
		return bestPrediction;
	}
	
	/**
	 * The slope is the angle from the starting to the directed waypoint. Steps run parallel to the
	 * link from baseLocation, which need not lie on it.
	 */
	private ArrayList<Prediction> getPredictions (Location baseLocation, Link baseLink, int baseDirection, double baseVelocity) {		
		Waypoint p1 = baseLink.getStartingWaypoint();
		Waypoint p2 = baseLink.getDirectedWaypoint();
		double slope = Math.atan2(p2.getY() - p1.getY(), p2.getX() - p1.getX());
		double velocity_to_p1 = baseVelocity;
		double velocity_to_p2 = baseVelocity;

		// Example: velocity 2 after heading to the directed end gives 0.2 toward the start and 2
		// toward the directed end.
		if (baseDirection == 1) {
			velocity_to_p2 = baseVelocity * BACKWARD_RATIO;
		}
		if (baseDirection == 2) {
			velocity_to_p1 = baseVelocity * BACKWARD_RATIO;
		}

		ArrayList<Prediction> predictions = new ArrayList<Prediction>();
		if (Point.get2DEuclideanDistanceOfTwoPoints(baseLocation, p1) >= interval * velocity_to_p1) {
			double vx = velocity_to_p1 * Math.cos(slope);
			double vy = velocity_to_p1 * Math.sin(slope);
			Prediction prediction = new Prediction();
			prediction.setX(baseLocation.getX() - interval * vx);
			prediction.setY(baseLocation.getY() - interval * vy);
			prediction.setZ(baseLocation.getZ());
			prediction.setLink(baseLink);
			prediction.setDirection(DIRECTION_STARTING_POINT);
			predictions.add(prediction);
		} else {
			// Overshoot past p1; example: a step of 2 with p1 1.5 away leaves 0.5 to continue from
			// p1.
			double diff = interval * velocity_to_p1 - Point.get2DEuclideanDistanceOfTwoPoints(baseLocation, p1);
			getPredictions(predictions, p1, diff, baseLink);
		}
		
		if (Point.get2DEuclideanDistanceOfTwoPoints(baseLocation, p2) >= interval * velocity_to_p2) {
			double vx = velocity_to_p2 * Math.cos(slope);
			double vy = velocity_to_p2 * Math.sin(slope);
			Prediction prediction = new Prediction();
			prediction.setX(baseLocation.getX() + interval * vx);
			prediction.setY(baseLocation.getY() + interval * vy);
			prediction.setZ(baseLocation.getZ());
			prediction.setLink(baseLink);
			prediction.setDirection(DIRECTION_DIRECTED_POINT);
			predictions.add(prediction);
		} else {
			// Overshoot past p2, continued along the links that meet there.
			double diff = interval * velocity_to_p2 - Point.get2DEuclideanDistanceOfTwoPoints(baseLocation, p2);
			getPredictions(predictions, p2, diff, baseLink);
		}
		return predictions;
	}
	
	/**
	 * With no links at p, the prediction stops at p itself. Otherwise there is one prediction per
	 * other link, placed diff along it from p.
	 */
	private void getPredictions(ArrayList<Prediction> predictions, Waypoint p, double diff, Link baseLink) {
		// A null list gives one prediction at p, while an empty list gives none.
		List<Link> links;
		links = routeService.getLinks(p);
		
		if (links == null) {
			Prediction prediction = new Prediction();
			prediction.setX(p.getX());
			prediction.setY(p.getY());
			prediction.setZ(p.getZ());
			prediction.setLink(baseLink);
			if (p.equals(baseLink.getStartingWaypoint())) {
				prediction.setDirection(DIRECTION_STARTING_POINT);
			} else {
				prediction.setDirection(DIRECTION_DIRECTED_POINT);
			}
			predictions.add(prediction);
		} else {
			for (Link link : links) {
				if (!link.equals(baseLink)){
					Waypoint p1 = link.getStartingWaypoint();
					Waypoint p2 = link.getDirectedWaypoint();
					double slope = Math.atan2(p2.getY() - p1.getY(), p2.getX() - p1.getX());
					
					Prediction prediction = new Prediction();
					// Moves diff away from p along the other link: forward when p is its start,
					// and backward from its directed end otherwise. Example: diff 0.5 on a link
					// pointing along +x from p gives p.x + 0.5.
					double step = p.equals(p1) ? diff : -diff;
					prediction.setX(p.getX() + Math.cos(slope) * step);
					prediction.setY(p.getY() + Math.sin(slope) * step);
					// Takes z from the other link's starting waypoint, so crossing onto a link at
					// another level changes z.
					prediction.setZ(p1.getZ());
					prediction.setLink(link);
					
					// Direction records the end of that link the step moves toward.
					if (p.equals(link.getStartingWaypoint())) {
						prediction.setDirection(DIRECTION_DIRECTED_POINT);
					} else {
						prediction.setDirection(DIRECTION_STARTING_POINT);
					}
					
					predictions.add(prediction);
				}
			}
		}
		
	}

	// Predictions from the given location along the link nearest to the current location
	public List<Prediction> getPredictions(Location location) {
		// The link is found from currentLocation, not from the argument. The result leaves the
		// filter's state unchanged.
		Link baseLink = routeService.getNearestLinkFromPoint(currentLocation);
		return getPredictions(location, baseLink, DIRECTION_NONE, velocity);
	}

	/**
	 * Affects only the backward slowdown of the next moving prediction; selectPrediction
	 * overwrites it on each correct call.
	 */
	public void setCurrentDirection(int currentDirection) {
		this.currentDirection = currentDirection;
	}
}

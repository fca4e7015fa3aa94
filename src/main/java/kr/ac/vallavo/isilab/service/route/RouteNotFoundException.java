package kr.ac.vallavo.isilab.service.route;

/**
 * {@link RouteNotFoundException} serves as an
 * exception when a route is not found.
 */
public class RouteNotFoundException extends Exception {

}

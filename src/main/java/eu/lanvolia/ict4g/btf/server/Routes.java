/*
 * Resource paths that BTFJsonObjectRequest appends to the API base URL by plain string
 * concatenation, so each begins with a slash.
 */
package eu.lanvolia.ict4g.btf.server;

public class Routes {
    public static final String LOGIN        = "/login";
    public static final String USERS        = "/users";
    public static final String USER         = "/user";
    public static final String MY_DONATIONS = "/my_donations";
    public static final String DONATIONS    = "/donations";
    public static final String MY_BOOKINGS  = "/my_bookings";
    public static final String BOOKINGS     = "/bookings";
    public static final String COLLECT      = "/collect";
    public static final String SETTINGS     = "/settings";
}

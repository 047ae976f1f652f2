/*
 * String keys and values gathered in one place, so that every class uses the same spelling.
 * Preferences uses user_id and authentication_token as its keys in the shared preferences. Several
 * constants fall into groups of related values: fresh, frozen, cooked and dried; kg, liters,
 * portions and parcels; published, booked, collected and retracted. Matching on them is exact and
 * case-sensitive.
 */
package eu.lanvolia.ict4g.btf.utils;

public class Constants {

    public final static String id = "id";
    public final static String type = "type";
    public final static String authentication_token = "authentication_token";
    public final static String single_access_token = "single_access_token";
    /**
     * Unlike the other values, this one starts with a capital letter, so it only matches text
     * written exactly as "Peer".
     */
    public final static String peer = "Peer";
    public final static String address = "address";
    public final static String city = "city";
    public final static String country = "country";
    public final static String latitude = "latitude";
    public final static String longitude = "longitude";
    public final static String email = "email";
    public final static String password = "password";
    public final static String password_confirmation = "password_confirmation";
    public final static String donation_id = "donation_id";
    public final static String user_id = "user_id";
    public final static String user = "user";
    public final static String name = "name";
    public final static String phone = "phone";
    public final static String charity = "charity";
    public final static String fresh = "fresh";
    public final static String frozen = "frozen";
    public final static String cooked = "cooked";
    public final static String dried = "dried";
    public final static String kg = "kg";
    public final static String liters = "liters";
    public final static String portions = "portions";
    public final static String parcels = "parcels";
    public final static String published = "published";
    public final static String booked = "booked";
    public final static String collected = "collected";
    public final static String retracted = "retracted";
    public final static String result = "result";
    public final static String donation = "donation";
    public final static String booking = "booking";
    public static final String range = "range";
    public static final String notify_me_when = "notify_me_when";
    public static final String label = "label";
    public static final String place_id = "place_id";
}

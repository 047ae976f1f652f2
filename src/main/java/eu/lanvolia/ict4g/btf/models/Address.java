/*
 * Read-only data holder that Gson fills from the server's address object; it has getters and no
 * setters.
 */
package eu.lanvolia.ict4g.btf.models;

/**
 * A user's address as the server places it: its label and its position on the map.
 */
public class Address {

    private String label;
    private double latitude;
    private double longitude;

    public String getLabel() {
        return label;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}

/*
 * Holds one geographic region: an id, a label, a center latitude and longitude, a radius and an
 * accuracy. All are set once in the constructor and have getters but no setters.
 */
package com.torromex.flowsensesdk.Model;

public class GeoRegion {

    private String label;
    private String id;
    private float latitude, longitude;
    private float radius;
    private float accuracy;

    /**
     * Argument order puts the id first and the label last.
     */
    public GeoRegion(String id, float latitude, float longitude, float radius, float accuracy, String label) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.accuracy = accuracy;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public String getId() {
        return id;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public float getAccuracy() {
        return accuracy;
    }

}

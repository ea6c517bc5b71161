/*
 * Plain data holder for a favourite restaurant: three constructors build it empty, with only the
 * id, or with every field, and each field has a getter and a setter that do no checks or
 * conversion.
 */
package br.com.rennetec.android.dao;

public class favorites {

    /**
     * A primitive long, so it is 0 rather than null when the object is built empty.
     */
    private long id;
    private String name;
    private String cuisine;
    private String neighbourhood;
    /**
     * Latitude, longitude and discount are boxed and may be null when unknown.
     */
    private Double latitude;
    private Double longitude;
    private Integer discount;
    private String image;
    /**
     * Categories are held as one String, not a list.
     */
    private String categories;

    /**
     * Leaves every reference field null and id at 0.
     */
    public favorites() {
    }

    public favorites(long id) {
        this.id = id;
    }

    /**
     * Parameters follow the field order, from id to categories.
     */
    public favorites(long id, String name, String cuisine, String neighbourhood, Double latitude, Double longitude, Integer discount, String image, String categories) {
        this.id = id;
        this.name = name;
        this.cuisine = cuisine;
        this.neighbourhood = neighbourhood;
        this.latitude = latitude;
        this.longitude = longitude;
        this.discount = discount;
        this.image = image;
        this.categories = categories;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCuisine() {
        return cuisine;
    }

    public void setCuisine(String cuisine) {
        this.cuisine = cuisine;
    }

    public String getNeighbourhood() {
        return neighbourhood;
    }

    public void setNeighbourhood(String neighbourhood) {
        this.neighbourhood = neighbourhood;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Integer getDiscount() {
        return discount;
    }

    public void setDiscount(Integer discount) {
        this.discount = discount;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

}

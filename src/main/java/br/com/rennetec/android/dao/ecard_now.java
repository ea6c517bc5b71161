/*
 * Holds one row's values for the entity that DaoSession registers with ecard_nowDao. Each value
 * sits in a private field with a plain getter and setter, and nothing here checks, converts or
 * copies it, so what a caller or the DAO stores is read back unchanged. The id is a primitive long
 * and so always has a value; every other field is a wrapper or String type that can be null.
 * Instances are built empty, with only an id, or with every field at once.
 */
package br.com.rennetec.android.dao;

public class ecard_now {

    /**
     * Primitive, so an instance built without an id holds 0 rather than null; the other fields use
     * wrapper types, so a missing value stays null.
     */
    private long id;
    /**
     * Kept as raw strings, like the other time fields; nothing here parses or compares them, so
     * any format supplied passes through unchanged.
     */
    private String activated_at;
    private String canceled_at;
    /**
     * Boxed Boolean, so null is distinct from false, and unboxing a null from the getter into a
     * boolean throws NullPointerException.
     */
    private Boolean show_feedback_form;
    private String customer_name;
    private String customer_cpf;
    private Integer restaurant_id;
    private String restaurant_name;
    private String restaurant_cuisine;
    private String restaurant_neighbourhood;
    private String restaurant_cover_photo;
    private String restaurant_address;
    /**
     * Stored as given with no range check, so a value such as 200.0 is accepted; null marks a
     * missing value.
     */
    private Double restaurant_latitude;
    private Double restaurant_longitude;
    private String restaurant_observations;
    /**
     * A single string; any list structure inside it is left to callers to split.
     */
    private String restaurant_categories;
    private Boolean has_benefit;
    /**
     * Integer with no bounds check: a negative value is stored unchanged, and null and 0 are
     * separate states.
     */
    private Integer offer_discount;
    private String offer_description;
    private String offer_restriction;
    private String offer_period;
    /**
     * Start and end are independent strings; nothing checks that the start comes before the end.
     */
    private String slot_time_start_time;
    private String slot_time_end_time;
    /**
     * Boxed Integer, so a count of 0 and a missing count (null) can both be held.
     */
    private Integer slot_time_max_chairs;
    private Boolean notify;
    private Double saved;

    /**
     * Leaves id at 0 and every other field null; values are filled in through the setters.
     */
    public ecard_now() {
    }

    /**
     * Sets only the id; all remaining fields stay null until set.
     */
    public ecard_now(long id) {
        this.id = id;
    }

    /**
     * Copies each argument to the field of the same name, with no null checks and no copies. The
     * long id is required, while any other argument may be null. Because neighbouring parameters
     * often share a type, such as the run of Strings from customer_name onward, swapping two of
     * them still compiles and silently stores values in the wrong fields.
     */
    public ecard_now(long id, String activated_at, String canceled_at, Boolean show_feedback_form, String customer_name, String customer_cpf, Integer restaurant_id, String restaurant_name, String restaurant_cuisine, String restaurant_neighbourhood, String restaurant_cover_photo, String restaurant_address, Double restaurant_latitude, Double restaurant_longitude, String restaurant_observations, String restaurant_categories, Boolean has_benefit, Integer offer_discount, String offer_description, String offer_restriction, String offer_period, String slot_time_start_time, String slot_time_end_time, Integer slot_time_max_chairs, Boolean notify, Double saved) {
        this.id = id;
        this.activated_at = activated_at;
        this.canceled_at = canceled_at;
        this.show_feedback_form = show_feedback_form;
    	this.customer_name = customer_name;
    	this.customer_cpf = customer_cpf;
    	this.restaurant_id = restaurant_id;
        this.restaurant_name = restaurant_name;
        this.restaurant_cuisine = restaurant_cuisine;
        this.restaurant_neighbourhood = restaurant_neighbourhood;
        this.restaurant_cover_photo = restaurant_cover_photo;
        this.restaurant_address = restaurant_address;
        this.restaurant_latitude = restaurant_latitude;
        this.restaurant_longitude = restaurant_longitude;
        this.restaurant_observations = restaurant_observations;
        this.restaurant_categories = restaurant_categories;
        this.has_benefit = has_benefit;
    	this.offer_discount = offer_discount;
        this.offer_description = offer_description;
        this.offer_restriction = offer_restriction;
        this.offer_period = offer_period;
        this.slot_time_start_time = slot_time_start_time;
        this.slot_time_end_time = slot_time_end_time;
        this.slot_time_max_chairs = slot_time_max_chairs;
        this.notify = notify;
        this.saved = saved;
    }

    /**
     * Returns 0 for an instance made with the no-argument constructor and never given an id.
     */
    public long getId() {
        return id;
    }

    /**
     * Any long is accepted, 0 and negatives included.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getActivated_at() {
        return activated_at;
    }

    public void setActivated_at(String activated_at) {
        this.activated_at = activated_at;
    }

    public String getCanceled_at() {
        return canceled_at;
    }

    public void setCanceled_at(String canceled_at) {
        this.canceled_at = canceled_at;
    }

    /**
     * May return null; compare with Boolean.TRUE or check for null before using it in a condition.
     */
    public Boolean getShow_feedback_form() {
        return show_feedback_form;
    }

    /**
     * Same plain assignment as the other setters, only laid out differently.
     */
    public void setShow_feedback_form(Boolean show_feedback_form)
    {this.show_feedback_form = show_feedback_form;}
    
    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }
    
    public String getCustomer_cpf() {
        return customer_cpf;
    }

    public void setCustomer_cpf(String customer_cpf) {
        this.customer_cpf = customer_cpf;
    }
    
    /**
     * Returns null when no id was set; assigning it to an int throws NullPointerException.
     */
    public Integer getRestaurant_id() {
        return restaurant_id;
    }

    public void setRestaurant_id(Integer restaurant_id) {
        this.restaurant_id = restaurant_id;
    }
    
    public String getRestaurant_name() {
        return restaurant_name;
    }

    public void setRestaurant_name(String restaurant_name) {
        this.restaurant_name = restaurant_name;
    }

    public String getRestaurant_cuisine() {
        return restaurant_cuisine;
    }

    public void setRestaurant_cuisine(String restaurant_cuisine) {
        this.restaurant_cuisine = restaurant_cuisine;
    }
    
    public String getRestaurant_neighbourhood() {
        return restaurant_neighbourhood;
    }

    public void setRestaurant_neighbourhood(String restaurant_neighbourhood) {
        this.restaurant_neighbourhood = restaurant_neighbourhood;
    }

    public String getRestaurant_cover_photo() {
        return restaurant_cover_photo;
    }

    public void setRestaurant_cover_photo(String restaurant_cover_photo) {
        this.restaurant_cover_photo = restaurant_cover_photo;
    }

    public String getRestaurant_address() {
        return restaurant_address;
    }

    public void setRestaurant_address(String restaurant_address) {
        this.restaurant_address = restaurant_address;
    }

    /**
     * Together with the longitude getter this can return null, so a position is usable only when
     * both are non-null.
     */
    public Double getRestaurant_latitude() {
        return restaurant_latitude;
    }

    public void setRestaurant_latitude(Double restaurant_latitude) {
        this.restaurant_latitude = restaurant_latitude;
    }

    public Double getRestaurant_longitude() {
        return restaurant_longitude;
    }

    public void setRestaurant_longitude(Double restaurant_longitude) {
        this.restaurant_longitude = restaurant_longitude;
    }

    public String getRestaurant_observations() {
        return restaurant_observations;
    }

    public void setRestaurant_observations(String restaurant_observations) {
        this.restaurant_observations = restaurant_observations;
    }
    
    public String getRestaurant_categories() {
        return restaurant_categories;
    }

    public void setRestaurant_categories(String restaurant_categories) {
        this.restaurant_categories = restaurant_categories;
    }

    /**
     * Null when never set; Boolean.TRUE.equals(getHas_benefit()) treats that case as false without
     * throwing.
     */
    public Boolean getHas_benefit() {
        return has_benefit;
    }

    public void setHas_benefit(Boolean has_benefit) {
        this.has_benefit = has_benefit;
    }
    
    /**
     * Returns exactly what was stored, so a null here means no discount value was given, not a
     * discount of 0.
     */
    public Integer getOffer_discount() {
        return offer_discount;
    }

    public void setOffer_discount(Integer offer_discount) {
        this.offer_discount = offer_discount;
    }

    public String getOffer_description() {
        return offer_description;
    }

    public void setOffer_description(String offer_description) {
        this.offer_description = offer_description;
    }

    public String getOffer_restriction() {
        return offer_restriction;
    }

    public void setOffer_restriction(String offer_restriction) {
        this.offer_restriction = offer_restriction;
    }
    
    public String getOffer_period() {
        return offer_period;
    }

    public void setOffer_period(String offer_period) {
        this.offer_period = offer_period;
    }

    public String getSlot_time_start_time() {
        return slot_time_start_time;
    }

    public void setSlot_time_start_time(String slot_time_start_time) {
        this.slot_time_start_time = slot_time_start_time;
    }
    
    public String getSlot_time_end_time() {
        return slot_time_end_time;
    }

    public void setSlot_time_end_time(String slot_time_end_time) {
        this.slot_time_end_time = slot_time_end_time;
    }
    
    /**
     * Null when unset; a caller doing arithmetic on it has to handle that first.
     */
    public Integer getSlot_time_max_chairs() {
        return slot_time_max_chairs;
    }

    public void setSlot_time_max_chairs(Integer slot_time_max_chairs) {
        this.slot_time_max_chairs = slot_time_max_chairs;
    }

    /**
     * Can return null, which a caller unboxing it into a boolean has to guard against.
     */
    public Boolean getNotify() {
        return notify;
    }

    public void setNotify(Boolean notify) {
        this.notify = notify;
    }

    /**
     * Returns the stored Double unchanged; no rounding or currency handling is applied here.
     */
    public Double getSaved() {
        return saved;
    }

    /**
     * Stores the value as given, null and negatives included.
     */
    public void setSaved(Double saved) {
        this.saved = saved;
    }
    
    
}

/*
 * Data holder for one row of the NOTIFICATIONS table that notificationsDao reads and writes. id is
 * a boxed Long so it can be null before insert, when the DAO fills it with the new row id.
 */
package br.com.rennetec.android.dao;

public class notifications {

    private Long id;
    /**
     * origin_id is numeric, while restaurant_id below is kept as a String.
     */
    private Long origin_id;
    private String created_at;
    private String title;
    private String message;
    private String type;
    private String action;
    private String additional_data;
    private String restaurant_id;

    public notifications() {
    }

    /**
     * Builds a notification that carries only its key, with every other field null.
     */
    public notifications(Long id) {
        this.id = id;
    }

    /**
     * Parameter order matches the table's column order in notificationsDao.
     */
    public notifications(Long id, Long origin_id, String created_at, String title, String message, String type, String action, String additional_data, String restaurant_id) {
        this.id = id;
        this.origin_id = origin_id;
        this.created_at = created_at;
        this.title = title;
        this.message = message;
        this.type = type;
        this.action = action;
        this.additional_data = additional_data;
        this.restaurant_id = restaurant_id;
    }

    public Long getId() {
        return id;
    }

    /**
     * Besides callers, notificationsDao calls this after an insert to store the generated row id.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public Long getOrigin_id() {
        return origin_id;
    }

    public void setOrigin_id(Long origin_id) {
        this.origin_id = origin_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAdditional_data() {
        return additional_data;
    }

    public void setAdditional_data(String additional_data) {
        this.additional_data = additional_data;
    }

    public String getRestaurant_id() {
        return restaurant_id;
    }

    public void setRestaurant_id(String restaurant_id) {
        this.restaurant_id = restaurant_id;
    }

}

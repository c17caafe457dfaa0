/*
 * A mutable bean describing one alert type and whether it is switched on. BSAlertsLocationModel
 * turns the uuid and the subscribed flag into the server payload.
 */
package com.sybemex.forecastsdk.models;

/**
 * One alert type a location can be subscribed to, as the alerts server lists it.
 */
public class BSSubscription implements Cloneable {
    private String uuid;
    private String code;
    private String alertTitle;
    private String description;
    private String category;
    private boolean subscribed;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAlertTitle() {
        return alertTitle;
    }

    public void setAlertTitle(String alertTitle) {
        this.alertTitle = alertTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    @Override
    public BSSubscription clone() {
        try {
            return (BSSubscription) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen, because the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}

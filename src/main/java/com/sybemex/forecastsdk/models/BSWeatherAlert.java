/*
 * A mutable record of one delivered alert: ids and texts, issue and expiry dates, a bti number, a
 * read flag and the names of the locations it concerns. It is built either empty, to be filled
 * through setters, or from a stored JsonObject. In the stored form, a missing or null key leaves
 * the field default: null, 0, false or an empty list.
 */
package com.sybemex.forecastsdk.models;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;

/**
 * One alert notice delivered to this device, as kept in the alerts inbox.
 */
public class BSWeatherAlert {
    private String alertId;
    private String message;
    private String code;
    private String title;
    private String noticeText;
    private Date issueDate;
    private Date expireDate;
    private float bti;
    private boolean read;
    private ArrayList<String> locationNames = new ArrayList<>();

    public BSWeatherAlert() {
    }

    /**
     * Reads the form written by BSAlertStorageManager's serializer; dates go through the context.
     */
    public BSWeatherAlert(JsonObject obj, JsonDeserializationContext context) {
        alertId = text(obj, "alertId");
        message = text(obj, "message");
        code = text(obj, "code");
        // The title is stored under the key "type", not "title".
        title = text(obj, "type");
        noticeText = text(obj, "noticeText");
        // Dates follow whatever Date handling the Gson instance behind the context was built with.
        if (present(obj, "issueDate")) issueDate = context.deserialize(obj.get("issueDate"), Date.class);
        if (present(obj, "expireDate")) expireDate = context.deserialize(obj.get("expireDate"), Date.class);
        // bti stays 0 and read stays false when their keys are absent.
        if (present(obj, "bti")) bti = obj.get("bti").getAsFloat();
        if (present(obj, "read")) read = obj.get("read").getAsBoolean();
        if (present(obj, "locationNames")) {
            JsonArray names = obj.getAsJsonArray("locationNames");
            // Names are appended to the list created by the field initializer.
            for (JsonElement name : names) locationNames.add(name.getAsString());
        }
    }

    /**
     * A key counts as present only if it exists and is not JSON null, so an explicit null reads
     * like a missing key.
     */
    private static boolean present(JsonObject obj, String key) {
        return obj.get(key) != null && !obj.get(key).isJsonNull();
    }

    private static String text(JsonObject obj, String key) {
        return present(obj, key) ? obj.get(key).getAsString() : null;
    }

    public String getAlertId() {
        return alertId;
    }

    public void setAlertId(String alertId) {
        this.alertId = alertId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNoticeText() {
        return noticeText;
    }

    public void setNoticeText(String noticeText) {
        this.noticeText = noticeText;
    }

    public Date getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(Date issueDate) {
        this.issueDate = issueDate;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    public float getBti() {
        return bti;
    }

    public void setBti(float bti) {
        this.bti = bti;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    /**
     * Returns the list held by this alert, so changes made through it change this alert.
     */
    public ArrayList<String> getLocationNames() {
        return locationNames;
    }

    public void setLocationNames(ArrayList<String> locationNames) {
        this.locationNames = locationNames;
    }
}

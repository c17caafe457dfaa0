/*
 * Plain public fields with no methods or checks: a coordinate pair, place names, a nickname and a
 * uuid, read field by field.
 */
package com.sybemex.forecastsdk.models.Legacy;

/**
 * The first stored form of a location: plain fields that BSCoreLocationModel takes over.
 */
public class BSLocationModel_v1 {
    public double latitude;
    public double longitude;
    public String name;
    public String city;
    public String state;
    public String country;
    public String nickName;
    public String uuid;
}

/*
 * A single mutable static field holds the app version string, which stays 1.0 until reassigned.
 */
package com.bradanor.mobilemet.Controllers;

/**
 * The version number of the running app, as the remote config's latest version number names it.
 */
public class VersionManager {

    public static String version = "1.0";
}

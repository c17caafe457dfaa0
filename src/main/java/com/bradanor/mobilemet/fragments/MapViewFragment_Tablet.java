package com.bradanor.mobilemet.fragments;

/**
 * The map page in the tablet display mode: the same map page as on phones.
 */
public class MapViewFragment_Tablet extends MapViewFragment {
}

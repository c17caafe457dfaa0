/*
 * Builds the single shear-marker request, which takes no parameters and parses into a
 * ShearMarkerArray.
 */
package com.bradanor.velocityweather.Core.Methods;

import com.bradanor.velocityweather.Core.Models.ShearMarkerArray;
import com.bradanor.velocityweather.Core.Parsers.Miscellaneous.ShearMarkerParser;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;

/**
 * Shear marker requests.
 */
public class APIShearMarkers extends APIBase
{
    public TextProductRequest<ShearMarkerArray> getShearMarkers()
    {
        // Returned without being executed, so the caller runs it.
        return new TextProductRequest<>("reports/shear/all.json", null, new ShearMarkerParser());
    }
}

/*
 * Unchecked exception thrown when a layer draws or reads the map while not on one.
 */
package com.bradanor.velocityweather.Map;

/**
 * Thrown when a layer is asked to draw while it is not on a map.
 */
public class LayerException extends RuntimeException {

    public LayerException(String message) {
        super(message);
    }
}

package com.bradanor.velocityweather.Core.Models;

/**
 * Base of every model the API requests deliver, single items and lists alike.
 */
public abstract class APIModel {
}

/*
 * Plain holder for one forecast's values: measured fields are DataValue objects, and cloud cover
 * and weather code are each kept as both a value and a text; nothing here fills or checks them.
 */
package com.bradanor.velocityweather.Core;

public class Forecast
{

    public DataValue windSpeed;
    public DataValue windGust;
    public DataValue windDirection;
    public DataValue windChill;
    public DataValue temperature;
    public DataValue precipitationSnow;
    public DataValue precipitationProbability;
    public DataValue precipitationLiquid;
    public DataValue dewPoint;
    public DataValue relativeHumidity;
    public DataValue heatIndex;
    public DataValue cloudCoverValue;
    public String cloudCoverText;
    public Boolean daylight;
    public String weatherCodeValue;
    public String weatherCodeText;
    public String valid_begin;
}

/*
 * A single switch turns the weather_info type code, together with whether it is day in the city,
 * into an animation id. Only sunny and cloudy have separate night ids.
 */
package com.oppo.widget.smallweather.models;

/**
 * Maps the weather app's weather type codes to the ids of
 * {@link com.oppo.widget.smallweather.view.WeatherAnimationView#setWeatherAnimation(int)}.
 */
public class WeatherTypeLogic {

    /**
     * These are the weather_id values stored in weather_info, codes 1 to 10.
     */
    public static final int TYPE_SUNNY = 1;
    public static final int TYPE_CLOUDY = 2;
    public static final int TYPE_OVERCAST = 3;
    public static final int TYPE_FOG = 4;
    public static final int TYPE_LIGHT_RAIN = 5;
    public static final int TYPE_HEAVY_RAIN = 6;
    public static final int TYPE_THUNDER_SHOWER = 7;
    public static final int TYPE_LIGHT_SNOW = 8;
    public static final int TYPE_HEAVY_SNOW = 9;
    public static final int TYPE_SAND_STORM = 10;

    /**
     * @return the animation id, 0 for an unknown type code
     */
    public int conversionGoWeatherTypeId(int weatherId, boolean isDay) {
        // The ids do not follow the code order: heavy rain (6) gives 7 and heavy snow (9) gives 6.
        // Any other code, such as 99 or 0, gives 0.
        switch (weatherId) {
        case TYPE_SUNNY:
            return isDay ? 1 : 2;
        case TYPE_CLOUDY:
            return isDay ? 3 : 4;
        case TYPE_FOG:
            return 5;
        case TYPE_HEAVY_SNOW:
            return 6;
        case TYPE_HEAVY_RAIN:
            return 7;
        case TYPE_LIGHT_RAIN:
            return 8;
        case TYPE_LIGHT_SNOW:
            return 9;
        case TYPE_SAND_STORM:
            return 10;
        case TYPE_OVERCAST:
            return 11;
        case TYPE_THUNDER_SHOWER:
            return 12;
        default:
            return 0;
        }
    }
}

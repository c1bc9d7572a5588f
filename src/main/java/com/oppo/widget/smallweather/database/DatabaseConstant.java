/*
 * Holds the database file name and its table names as shared string constants, so that code using
 * the database refers to the same names.
 */
package com.oppo.widget.smallweather.database;

/**
 * Constants for databse
 * 
 */

public class DatabaseConstant {
    /**
     * Constants for database name
     */
    public static final String DATABASE_NAME = "weather.db";

    /**
     * Constants for Table name
     */
    public static final String WEATHER_INFO_TABLE = "weather_info";
    public static final String LIFE_DATA_TABLE = "life_data";
    public static final String AREA_TABLE = "area";
    public static final String CITY_LIST_TABLE = "city_list";
    public static final String ATTENT_CITY_TABLE = "attent_city";
    public static final String WEATHER_TYPE_TABLE = "weather_type";
}

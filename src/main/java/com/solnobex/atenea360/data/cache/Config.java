/*
 * Holds the base URL that the remote API requests are built on.
 */
package com.solnobex.atenea360.data.cache;

public class Config {

    public static String urlServer = "https://api.eventservice.example/";

}

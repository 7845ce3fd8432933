/*
 * Integer codes that separate ticket-change requests from ticket and list refreshes.
 */
package com.solnobex.atenea360.data.cache;

public class RequestCodes {
    public static int REQUEST_CODE_TICKETS_CHANGES = 100;
    public static int REFRESH_DATA_TICKETS = 10;
    public static int REFRESH_DATA_LIST = 11;

}

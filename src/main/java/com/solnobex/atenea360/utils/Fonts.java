/*
 * Declares an empty class with no fields or methods.
 */
package com.solnobex.atenea360.utils;

public class Fonts {
}

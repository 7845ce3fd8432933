/*
 * Declares an empty User type with no fields or methods.
 */
package com.solnobex.atenea360.entities;

public class User {
}

/*
 * Holds the single token string that login returns, read with getToken.
 */
package com.solnobex.atenea360.entities;

public class Token {

    String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

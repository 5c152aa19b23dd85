/*
 * Stand-in for the sign-in library's AuthError, which is not served here: a failed sign-in and
 * its code.
 */
package com.altero.pugpig.net.auth;

public class AuthError extends Exception {

    private final int code;

    public AuthError(int code) {
        super("Sign-in failed with code " + code);
        this.code = code;
    }

    public int code() {
        return code;
    }
}

// Stand-in for the Audience Network ad SDK (an ad service not to be had here): every load answers "no fill".
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError("No fill");
    private final String message;

    AdError(String message) { this.message = message; }

    public String getErrorMessage() { return message; }
}

// Stand-in for the Facebook Audience Network SDK: the error a failed ad load reports.
package com.facebook.ads;

/** An ad error: a numeric code and a message. */
public class AdError {
    /** The answer to every load: there is no ad server, so nothing fills. */
    public static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}

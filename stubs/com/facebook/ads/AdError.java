// Stand-in for the Audience Network ads SDK, which no registry serves in a form a JVM runs.
package com.facebook.ads;

public class AdError {
    private final String errorMessage;

    /**
     * The SDK's AdError also takes and reports an error code.
     */
    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}

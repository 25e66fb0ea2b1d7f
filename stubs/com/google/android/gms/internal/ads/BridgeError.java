// Stand-in for the Google helper that builds a bridge error (code, message, details) and logs it.
package com.google.android.gms.internal.ads;

import android.util.Log;

public final class BridgeError {
    private BridgeError() {}

    public static IllegalStateException report(String code, String message, String details) {
        IllegalStateException error = new IllegalStateException(code + ": " + message + (details.isEmpty() ? "" : " (" + details + ")"));
        Log.e("PigeonError", error.getMessage());
        return error;
    }
}

// Stand-in for the obfuscated Google helper that builds a bridge error (code, message, details)
// and logs it.
package com.google.android.gms.internal.ads;

import android.util.Log;

public final class c1_2 {
    private c1_2() {}

    public static IllegalStateException x(String code, String message, String details) {
        IllegalStateException error = new IllegalStateException(code + ": " + message + (details.isEmpty() ? "" : " (" + details + ")"));
        Log.e("PigeonError", error.getMessage());
        return error;
    }
}

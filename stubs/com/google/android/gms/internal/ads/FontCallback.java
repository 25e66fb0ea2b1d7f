// Stand-in for the Google callback that receives a loaded typeface.
package com.google.android.gms.internal.ads;

import android.graphics.Typeface;

public interface FontCallback {
    void onFontRetrieved(Typeface typeface);
}

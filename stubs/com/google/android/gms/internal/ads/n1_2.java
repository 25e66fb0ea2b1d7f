// Stand-in for the obfuscated Google callback that receives a loaded typeface.
package com.google.android.gms.internal.ads;

import android.graphics.Typeface;

public interface n1_2 {
    void b(Typeface typeface);
}

// Stand-in for Play Billing's obfuscated user-choice details: Y is the details' JSON, Z the list
// of chosen products.
package com.google.android.gms.internal.ads;

import java.util.ArrayList;

import org.json.JSONObject;

public final class Gm {
    public final JSONObject Y;
    public final ArrayList<?> Z;

    public Gm(JSONObject details, ArrayList<?> products) {
        this.Y = details;
        this.Z = products;
    }
}

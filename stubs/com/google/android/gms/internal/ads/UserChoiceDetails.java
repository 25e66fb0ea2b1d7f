// Stand-in for Play Billing's user-choice details: json is the details' JSON, products the list of
// chosen products.
package com.google.android.gms.internal.ads;

import java.util.ArrayList;

import org.json.JSONObject;

public final class UserChoiceDetails {
    public final JSONObject json;
    public final ArrayList<?> products;

    public UserChoiceDetails(JSONObject json, ArrayList<?> products) {
        this.json = json;
        this.products = products;
    }
}

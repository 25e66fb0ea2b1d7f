/*
 * Only holds the registrar; hosts reach it through their public api field.
 */
package webview;

import bridge.ApiRegistrar;

/** The bridge API that native hosts report through. */
public class ProxyApi {
    public final ApiRegistrar registrar;

    public ProxyApi(ApiRegistrar registrar) {
        this.registrar = registrar;
    }
}

/*
 * Pairs the messenger with a codec that writes strings, numbers and booleans as themselves and
 * every other value as its identifier from the shared instance manager.
 */
package bridge;

import messaging.Codec;
import messaging.Messenger;

import webview.InstanceManager;

/** Holds the messenger to Dart and the native instances known on both sides. */
public class ApiRegistrar {
    public final InstanceManager instanceManager = new InstanceManager();
    public final Messenger messenger;
    private final Codec codec;

    public ApiRegistrar(Messenger messenger) {
        this.messenger = messenger;
        // The codec is built once per registrar, and every write looks identifiers up in this
        // registrar's instanceManager.
        this.codec = new Codec() {
            /** A native object goes as its identifier, registered first when it is new. */
            @Override
            protected Object writeValue(Object value) {
                if (value instanceof String || value instanceof Number || value instanceof Boolean) return value;
                return instanceManager.identifierFor(value);
            }
        };
    }

    public Codec getCodec() {
        return codec;
    }
}

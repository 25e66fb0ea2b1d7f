/*
 * Hands out increasing identifiers from 0 by object identity, so two equal but distinct objects
 * get different numbers. Both methods lock the manager.
 */
package webview;

import java.util.IdentityHashMap;
import java.util.Map;

/** Native objects and the identifiers that stand for them on the Dart side. */
public class InstanceManager {
    private final Map<Object, Long> identifiers = new IdentityHashMap<>();
    private long nextIdentifier = 0;

    public synchronized boolean containsInstance(Object instance) {
        return identifiers.containsKey(instance);
    }

    /** The instance's identifier, added first when the instance is new. */
    public synchronized long identifierFor(Object instance) {
        Long identifier = identifiers.get(instance);
        if (identifier == null) {
            // The first new instance gets 0 and the next gets 1; asking for the first instance
            // again returns 0.
            identifier = nextIdentifier++;
            identifiers.put(instance, identifier);
        }
        return identifier;
    }
}

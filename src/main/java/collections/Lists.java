/*
 * Static helpers only; listOf's list is backed by the array passed in, so changing one changes the
 * other.
 */
package collections;

import java.util.Arrays;
import java.util.List;

public final class Lists {
    private Lists() {}

    /** A fixed-size list of the items, nulls allowed. */
    public static List<Object> listOf(Object... items) {
        return Arrays.asList(items);
    }
}

/*
 * A single-method consumer that receives an Item and returns nothing.
 */
package consumers;

import items.Item;

public interface ItemConsumer {
    void accept(Item item);
}

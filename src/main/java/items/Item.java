/*
 * A marker interface with no methods, the type an ItemConsumer takes.
 */
package items;

public interface Item {
}

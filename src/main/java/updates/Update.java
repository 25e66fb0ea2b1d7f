/*
 * A marker type with no members; any class can implement it.
 */
package updates;

public interface Update {
}

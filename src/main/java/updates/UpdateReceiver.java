/*
 * A one-method callback that takes an Update and returns nothing.
 */
package updates;

public interface UpdateReceiver {
    void receive(Update update);
}

/*
 * Receives socket events with a name, an int and data, plus connection changes.
 */
package app.base.callback;

public interface SocketListener {
    void onEvent(String event, int p, String data);
    void onConnected();
    void onDisconnected();
}

/*
 * Callback that reports string messages and a separate completion signal.
 */
package in.garritra.listeners;

public interface StatusCallback {
    void onMessage(String content);

    void onDone();
}

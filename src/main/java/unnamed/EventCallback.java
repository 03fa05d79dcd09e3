/*
 * Single-method callback taking an event of type T; DebugInfoReporter registers one on the event
 * bus.
 */
package unnamed;

public interface EventCallback<T> {
    public void onEventMainThread(T event);
}

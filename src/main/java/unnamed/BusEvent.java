package unnamed;

/**
 * Posted on the app's event bus when a Wi-Fi check stored a new result, so the home page
 * refreshes.
 */
public class BusEvent {
}

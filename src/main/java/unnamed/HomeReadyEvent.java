package unnamed;

/**
 * Posted on the app's event bus when the home screen (MainActivity) is created.
 */
public class HomeReadyEvent {
}

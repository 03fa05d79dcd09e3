package unnamed;

/**
 * Posted on the app's event bus when the user agrees to the privacy policy; start-up steps and
 * statistics held back until then run on the first one.
 */
public class AppEvent {
}

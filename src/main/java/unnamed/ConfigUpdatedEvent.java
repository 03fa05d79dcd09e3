package unnamed;

/**
 * Posted on the app's event bus after a remote configuration has been fetched, parsed and cached.
 */
public class ConfigUpdatedEvent {
}

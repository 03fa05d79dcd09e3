package unnamed;

/**
 * Posted on the app's event bus when the ad configuration learns the customer id (cid), so set-up
 * waiting for it can go on.
 */
public class CidUpdatedEvent {
}

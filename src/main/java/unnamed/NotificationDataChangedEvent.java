package unnamed;

/**
 * Posted by NotificationMonitor when the kept notifications change; the cleaner's list reloads.
 */
public class NotificationDataChangedEvent {
}

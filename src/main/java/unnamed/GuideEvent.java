package unnamed;

/**
 * Posted when the firewall's state changes on the detail screen, so the firewall tab refreshes.
 */
public class GuideEvent {
}

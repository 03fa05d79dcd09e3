package unnamed;

/**
 * A row of the spy detection history: type 1 is a day's header (payload the count, label the day),
 * type 2 a device (payload and data the DeviceInfo).
 */
public class HistoryItem {
    public int type;
    public Object payload;
    public Object label;
    public Object data;
}

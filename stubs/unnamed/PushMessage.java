// Stand-in for the wecloud push SDK's message bean, which ClientService hands to its subclass
// (GoMsgPushService reads nothing from it).
package unnamed;

public class PushMessage {
}

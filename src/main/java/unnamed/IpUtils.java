package unnamed;

/**
 * Turns the integer addresses Android hands out (DhcpInfo, WifiInfo) into dotted IPv4 text.
 */
public class IpUtils {

    /**
     * DhcpInfo and WifiInfo store the first octet in the lowest byte, so 0x0501A8C0 gives
     * "192.168.1.5".
     */
    public static String intToIp(int address) {
        return (address & 0xFF) + "." + ((address >> 8) & 0xFF) + "." + ((address >> 16) & 0xFF) + "."
                + ((address >>> 24) & 0xFF);
    }

    /**
     * Reads the lowest 32 bits with the first octet in the highest byte, so 0x0501A8C0 gives
     * "5.1.168.192". NetworkInfoReader reverses the octets of this form itself.
     */
    public static String longToIp(long address) {
        return ((address >>> 24) & 0xFF) + "." + ((address >>> 16) & 0xFF) + "." + ((address >>> 8) & 0xFF) + "."
                + (address & 0xFF);
    }
}

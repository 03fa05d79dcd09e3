/*
 * One instance is kept per application context. Its inherited helper is set to
 * NetworkSpeedDatabase, so the BaseDao query, insert and update calls reach these three tables.
 * The device rows are keyed by MAC and network name; marks and notes are keyed by MAC alone, so
 * they follow a device across networks. saveScan is the write path for scans. getMachines reads
 * those rows back and fills each device's note and mark with two further queries. Spy records live
 * apart, with a read flag that the unread count and markSpyRecordsRead use.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices the scan found, in the three tables of the database: rub_network_machine_table
 * (one row per network and device; the device's MAC is kept in machine_mac_verdor),
 * rub_nw_machine_mark_table (the user's mark and note per MAC) and spy_detect_machine_table
 * (devices spy detection recorded).
 */
public class DeviceDb extends BaseDao {
    private static final String MACHINES = "rub_network_machine_table";
    private static final String MARKS = "rub_nw_machine_mark_table";
    private static final String SPIES = "spy_detect_machine_table";
    private static DeviceDb instance;
    private final Context context;

    private DeviceDb(Context context) {
        super(context);
        this.context = context;
        // Points the inherited helper at the database that holds these tables.
        dbHelper = new NetworkSpeedDatabase(context);
    }

    public static synchronized DeviceDb getInstance(Context context) {
        // Compared by identity, so a call with a different application context builds a new
        // instance.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DeviceDb(context.getApplicationContext());
        }
        return instance;
    }

    /** The user's note for the device, or null. */
    public String getName(String mac) {
        Cursor cursor = query(MARKS, new String[]{"machine_note_name"}, "machine_mac = ?", new String[]{mac}, null);
        try {
            // The first matching row gives the note; saveMark updates before it inserts, so writes
            // through it keep one row per MAC.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public int getMark(String mac) {
        Cursor cursor = query(MARKS, new String[]{"machine_mark"}, "machine_mac = ?", new String[]{mac}, null);
        try {
            // 0 when the user never saved a mark for this MAC.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** The stored kind of the device, UNKOWN when it was never typed. */
    public DeviceInfo.Type getType(String mac) {
        // Newest last time first, so the device's most recent network decides the type. The stored
        // text is the enum name saveScan wrote with name().
        Cursor cursor = query(MACHINES, new String[]{"machine_device_type"}, "machine_mac_verdor = ?", new String[]{mac}, "machine_last_time DESC");
        try {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                return DeviceInfo.Type.valueOf(cursor.getString(0));
            }
            return DeviceInfo.Type.UNKOWN;
        } finally {
            cursor.close();
        }
    }

    /** Keeps the user's mark and note of a device. */
    public void saveMark(String mac, int mark, String note) {
        ContentValues values = new ContentValues();
        values.put("machine_mark", mark);
        values.put("machine_note_name", note);
        // Update first, and insert with the MAC only when no row matched. Saving a mark twice for
        // one MAC changes the first row instead of adding a second.
        if (update(MARKS, values, "machine_mac = ?", new String[]{mac}) == 0) {
            values.put("machine_mac", mac);
            insert(MARKS, values);
        }
    }

    /** The _id of the device's latest row on any network, or -1 for a device never seen. */
    public int lookupId(String mac) {
        Cursor cursor = query(MACHINES, new String[]{"_id"}, "machine_mac_verdor = ?", new String[]{mac}, "machine_last_time DESC");
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }

    /** When the device was first stored on the network (by its MAC, else its address), or 0. */
    public long getFirstTime(MachineInfo machine, String ssid) {
        // A device with no MAC is found by its address instead. Ordering by first time takes the
        // earliest row.
        String column = machine.getMac() != null ? "machine_mac_verdor" : "machine_ip";
        String key = machine.getMac() != null ? machine.getMac() : machine.getIp();
        Cursor cursor = query(MACHINES, new String[]{"machine_first_time"}, column + " = ? AND machine_router_ssid = ?",
                new String[]{key, ssid}, "machine_first_time");
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public boolean isKnown(String mac, String ssid) {
        Cursor cursor = query(MACHINES, new String[]{"_id"}, "machine_mac_verdor = ? AND machine_router_ssid = ?", new String[]{mac, ssid}, null);
        try {
            // True when at least one row exists for this MAC on this network.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores a finished scan of a network: the found devices become active with this time as their
     * last, the network's other devices inactive (offline). A device without a MAC keeps the rows
     * stored at its address online.
     */
    public void saveScan(String ssid, List<MachineInfo> machines, long time) {
        ContentValues inactive = new ContentValues();
        inactive.put("machine_active", 0);
        // Every row of the network is set inactive before the found devices are set active.
        // Devices missing from this scan therefore stay offline; doing this after the loop would
        // undo the loop.
        update(MACHINES, inactive, "machine_router_ssid = ?", new String[]{ssid});
        for (MachineInfo machine : machines) {
            // Without a MAC only existing rows at the address are refreshed. Nothing is inserted,
            // so such a device appears only if a row at its address was stored before.
            if (machine.getMac() == null) {
                ContentValues seen = new ContentValues();
                seen.put("machine_last_time", time);
                seen.put("machine_active", 1);
                update(MACHINES, seen, "machine_ip = ? AND machine_router_ssid = ?", new String[]{machine.getIp(), ssid});
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("machine_ip", machine.getIp());
            values.put("machine_system_name", machine.getName());
            values.put("machine_hostname", machine.getHostname());
            values.put("machine_bios_first_name", machine.getNetbiosName());
            values.put("machine_device_type", machine.getMachineType().name());
            values.put("machine_last_time", time);
            values.put("machine_active", 1);
            // First time is written only in the insert branch, so it keeps the first sighting. A
            // device seen at T1 and again at T2 has first time T1 and last time T2.
            if (update(MACHINES, values, "machine_mac_verdor = ? AND machine_router_ssid = ?", new String[]{machine.getMac(), ssid}) == 0) {
                values.put("machine_mac_verdor", machine.getMac());
                values.put("machine_router_ssid", ssid);
                values.put("machine_first_time", time);
                insert(MACHINES, values);
            }
        }
    }

    /** The devices of a network, those of the last scan (active) or the others. */
    public ArrayList<MachineInfo> getMachines(String ssid, boolean active) {
        ArrayList<MachineInfo> machines = new ArrayList<>();
        Cursor cursor = query(MACHINES, new String[]{"machine_mac_verdor", "machine_ip", "machine_system_name", "machine_hostname",
                "machine_bios_first_name", "machine_device_type", "machine_first_time", "machine_last_time"},
                "machine_router_ssid = ? AND machine_active = ?", new String[]{ssid, active ? "1" : "0"}, "machine_last_time DESC");
        while (cursor.moveToNext()) {
            MachineInfo machine = new MachineInfo();
            machine.setMac(cursor.getString(0));
            machine.setIp(cursor.getString(1));
            machine.setName(cursor.getString(2));
            machine.setHostname(cursor.getString(3));
            machine.setNetbiosName(cursor.getString(4));
            // A row with no stored type reads as UNKOWN instead of failing in valueOf.
            machine.setMachineType(cursor.getString(5) == null ? DeviceInfo.Type.UNKOWN : DeviceInfo.Type.valueOf(cursor.getString(5)));
            machine.setFirstTime(cursor.getLong(6));
            machine.setLastTime(cursor.getLong(7));
            machine.setSsid(ssid);
            // Note and mark come from the marks table by MAC, so they are the same on every
            // network.
            machine.setDeviceName(getName(machine.getMac()));
            machine.setMark(getMark(machine.getMac()));
            machines.add(machine);
        }
        cursor.close();
        return machines;
    }

    public void addSpyRecord(MachineInfo machine, String ssid, long time) {
        ContentValues values = new ContentValues();
        values.put("machine_name", machine.getName());
        // The record day is the yyyyMMdd key of the record's own time, not of today.
        values.put("machine_record_day", DateUtils.toDateValue(new java.util.Date(time)));
        values.put("machine_type", machine.getMachineType().name());
        values.put("machine_record_ssid", ssid);
        values.put("machine_mac", machine.getMac());
        values.put("machine_record_time", time);
        values.put("machine_ip", machine.getIp());
        // New records start unread; markSpyRecordsRead sets them to 1.
        values.put("machine_is_read", 0);
        insert(SPIES, values);
    }

    /** The devices spy detection recorded on a network, the latest first. */
    public List<DeviceInfo> getSpyRecords(String ssid) {
        List<DeviceInfo> devices = new ArrayList<>();
        Cursor cursor = query(SPIES, new String[]{"machine_name", "machine_ip", "machine_mac", "machine_record_time", "machine_type", "machine_is_read"},
                "machine_record_ssid = ?", new String[]{ssid}, "machine_record_time DESC");
        while (cursor.moveToNext()) {
            DeviceInfo device = new DeviceInfo();
            device.name = cursor.getString(0);
            device.ip = cursor.getString(1);
            device.mac = cursor.getString(2);
            device.findTime = cursor.getLong(3);
            device.type = cursor.getString(4) == null ? DeviceInfo.Type.UNKOWN : DeviceInfo.Type.valueOf(cursor.getString(4));
            // Seen only when the flag is exactly 1.
            device.seen = cursor.getInt(5) == 1;
            // No lookup for a record without a MAC, since notes are keyed by MAC.
            device.alias = device.mac == null ? null : getName(device.mac);
            devices.add(device);
        }
        cursor.close();
        return devices;
    }

    public int getUnreadSpyCount(String ssid) {
        Cursor cursor = query(SPIES, new String[]{"_id"}, "machine_record_ssid = ? AND machine_is_read = 0", new String[]{ssid}, null);
        try {
            // The count of matching rows; no row is read.
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    public void markSpyRecordsRead(String ssid) {
        ContentValues values = new ContentValues();
        values.put("machine_is_read", 1);
        // Marks every record of the network read, whenever it was recorded.
        update(SPIES, values, "machine_record_ssid = ?", new String[]{ssid});
    }
}

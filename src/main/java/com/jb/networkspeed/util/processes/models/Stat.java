package com.jb.networkspeed.util.processes.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

/**
 * Represents the {@code /proc/<pid>/stat} file by providing
 * methods for retrieving the file's contents in a more usable form.
 */
@SuppressWarnings("unused")
public final class Stat extends ProcFile {
    public static Stat forPid(int pid) throws IOException {
        return new Stat(String.format("/proc/%d/stat", pid));
    }

    private final String[] fields;

    private Stat(String path) throws IOException {
        super(path);
        // Splits on runs of whitespace, keeping the parenthesised name, which may contain spaces,
        // as one field. Field 1 is the name in parentheses, e.g. (system_server)
        // becomes system_server.
        int open = content.indexOf('(');
        int close = content.lastIndexOf(')');
        if (open >= 0 && close > open) {
            String tail = content.substring(close + 1).trim();
            String[] rest = tail.isEmpty() ? new String[0] : tail.split("\\s+");
            fields = new String[rest.length + 2];
            fields[0] = content.substring(0, open).trim();
            fields[1] = content.substring(open, close + 1);
            System.arraycopy(rest, 0, fields, 2, rest.length);
        } else {
            fields = content.split("\\s+");
        }
    }

    public String getProcessName() {
        // Throws ArrayIndexOutOfBoundsException when content has fewer than two fields, e.g. empty
        // content.
        return fields[1].replace("(", "").replace(")", "");
    }

    // Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        // Written after ProcFile's data, so the Parcel constructor reads them in the same order.
        parcel.writeStringArray(fields);
    }

    private Stat(Parcel parcel) {
        super(parcel);
        this.fields = parcel.createStringArray();
    }

    public static final Parcelable.Creator<Stat> CREATOR =
            new Parcelable.Creator<Stat>() {
                public Stat createFromParcel(Parcel parcel) {
                    return new Stat(parcel);
                }

                public Stat[] newArray(int size) {
                    return new Stat[size];
                }
            };
}

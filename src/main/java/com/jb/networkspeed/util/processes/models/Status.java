/*
 * Wraps one process's /proc status file. forPid builds the path and hands it to ProcFile, which
 * may throw IOException, and CREATOR rebuilds parcelled copies through ProcFile's Parcel
 * constructor.
 */
package com.jb.networkspeed.util.processes.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

/**
 * Represents the {@code /proc/<pid>/status} file: one {@code Name:\tvalue} pair per line.
 */
public final class Status extends ProcFile {
    /**
     * Pid 1234 gives /proc/1234/status.
     */
    public static Status forPid(int pid) throws IOException {
        return new Status(String.format("/proc/%d/status", pid));
    }

    private Status(String path) throws IOException {
        super(path);
    }

    private Status(Parcel parcel) {
        super(parcel);
    }

    public static final Parcelable.Creator<Status> CREATOR =
            new Parcelable.Creator<Status>() {
                public Status createFromParcel(Parcel parcel) {
                    return new Status(parcel);
                }

                public Status[] newArray(int size) {
                    return new Status[size];
                }
            };
}

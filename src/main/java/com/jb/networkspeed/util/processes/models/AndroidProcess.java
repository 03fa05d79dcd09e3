package com.jb.networkspeed.util.processes.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.IOException;

/**
 * Represents a process on an Android device with access to
 * the proc(5) API.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class AndroidProcess implements Parcelable {
    /**
     * The command-line for the process.
     */
    public final String cmdline;
    /**
     * The process ID.
     */
    public final int pid;

    static String readCmdline(int pid) throws IOException {
        // cmdline args are NUL-separated, not newline-separated. trim() strips the trailing NUL
        // along with whitespace.
        String cmdline = ProcFile.readFileContent(String.format("/proc/%d/cmdline".toLowerCase(), pid)).trim();
        // An empty file comes back from readFileContent as the text "null", hence the second
        // check.
        if (TextUtils.isEmpty(cmdline) || "null".equals(cmdline)) {
            // fall back to the name in /proc/<pid>/stat
            cmdline = Stat.forPid(pid).getProcessName();
        }
        return cmdline;
    }

    /**
     * Creates {@link com.jb.networkspeed.util.processes.models.AndroidProcess} for the specified
     * process ID.
     *
     * @param pid the process ID to which the {@link com.jb.networkspeed.util.processes.models.AndroidProcess} is being created for.
     * @throws IOException if an error occurred reading the {@code cmdline} entry
     *                     for the specified process.
     */
    public AndroidProcess(int pid) throws IOException {
        this.pid = pid;
        cmdline = readCmdline(pid);
    }

    /**
     * Retrieves information about the cgroup to which this process belongs.
     *
     * @return a {@link com.jb.networkspeed.util.processes.models.Cgroup} representing the
     * {@code /proc/<pid>/cgroup} entry for this process.
     * @throws IOException if an error occurs reading the file.
     */
    public Cgroup getCgroup() throws IOException {
        return Cgroup.forPid(pid);
    }

    /**
     * Retrieves status information for the process.
     *
     * @return a {@link com.jb.networkspeed.util.processes.models.Status} representing the
     * {@code /proc/<pid>/status} entry for this process.
     * @throws IOException if an error occurs reading the file.
     */
    public Status getStatus() throws IOException {
        return Status.forPid(pid);
    }

    // Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Write order must match the read order in the Parcel constructor: cmdline, then pid.
        parcel.writeString(cmdline);
        parcel.writeInt(pid);
    }

    public static final Parcelable.Creator<AndroidProcess> CREATOR =
            new Parcelable.Creator<AndroidProcess>() {
                public AndroidProcess createFromParcel(Parcel parcel) {
                    return new AndroidProcess(parcel);
                }

                public AndroidProcess[] newArray(int size) {
                    return new AndroidProcess[size];
                }
            };

    // Rebuilds from the parcel without reading /proc, so this constructor cannot throw
    // IOException.
    protected AndroidProcess(Parcel parcel) {
        cmdline = parcel.readString();
        pid = parcel.readInt();
    }
}

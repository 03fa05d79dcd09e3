package com.jb.networkspeed.util.processes.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One line of a {@code /proc/<pid>/cgroup} file, {@code id:subsystems:group}, for example
 * {@code 3:cpu,cpuacct:/apps}.
 */
public class ControlGroup implements Parcelable {
    /**
     * The comma-separated subsystems bound to the hierarchy, for example {@code cpu,cpuacct}.
     */
    public final String subsystems;

    /**
     * Throws for a line without three colon-separated fields or with a non-numeric hierarchy id,
     * so Cgroup drops it.
     */
    protected ControlGroup(String line) throws NumberFormatException, IndexOutOfBoundsException {
        // The group path may itself hold colons, so the split stops after the third field.
        String[] fields = line.split(":", 3);
        Integer.parseInt(fields[0]);
        if (fields.length < 3) {
            throw new IndexOutOfBoundsException("not a cgroup line: " + line);
        }
        subsystems = fields[1];
    }

    protected ControlGroup(Parcel in) {
        this.subsystems = in.readString();
    }

    // Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(subsystems);
    }

    public static final Creator<ControlGroup> CREATOR = new Creator<ControlGroup>() {
        @Override
        public ControlGroup createFromParcel(Parcel source) {
            return new ControlGroup(source);
        }

        @Override
        public ControlGroup[] newArray(int size) {
            return new ControlGroup[size];
        }
    };
}

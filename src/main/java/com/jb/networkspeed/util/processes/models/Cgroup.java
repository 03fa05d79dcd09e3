package com.jb.networkspeed.util.processes.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Represents file type {@code /cgroup}, providing access
 * to information about a process' set of enabled cgroups.
 */
@SuppressWarnings("unused")
public final class Cgroup extends ProcFile {
    public static Cgroup forPid(int pid) throws IOException {
        return new Cgroup(String.format("/proc/%d/cgroup", pid));
    }

    /**
     * A list of control groups that are assigned to a process.
     */
    public final ArrayList<ControlGroup> controlGroups;

    private Cgroup(String path) throws IOException {
        super(path);
        // Each line becomes one ControlGroup. Lines whose constructor throws are dropped, so a bad
        // file can yield an empty list.
        String[] lines = content.split("\n");
        controlGroups = new ArrayList<>();
        for (String line : lines) {
            try {
                controlGroups.add(new ControlGroup(line));
            } catch (Exception e) {
                // Ignore invalid control group
            }
        }
    }

    /**
     * Retrieves information about the given subsystem by finding it in the list of
     * control groups.
     *
     * @param subsystem the subsystem of interest.
     * @return a {@link com.jb.networkspeed.util.processes.models.ControlGroup} containing information about the
     * given subsystem as specified by the {@code /cgroup} entry.
     */
    public ControlGroup findBySubsystem(String subsystem) {
        for (ControlGroup group : controlGroups) {
            // subsystems is a comma list such as cpu,cpuacct, and each name must match exactly.
            // Returns the first matching group, or null.
            for (String subs : group.subsystems.split(",")) {
                if (subs.equals(subsystem)) {
                    return group;
                }
            }
        }
        return null;
    }

    // Parcelable
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        // Written after ProcFile's path and content, and read back in the same order.
        parcel.writeTypedList(controlGroups);
    }

    private Cgroup(Parcel parcel) {
        super(parcel);
        this.controlGroups = parcel.createTypedArrayList(ControlGroup.CREATOR);
    }

    public static final Parcelable.Creator<Cgroup> CREATOR =
            new Parcelable.Creator<Cgroup>() {
                public Cgroup createFromParcel(Parcel parcel) {
                    return new Cgroup(parcel);
                }

                public Cgroup[] newArray(int size) {
                    return new Cgroup[size];
                }
            };
}

/*
 * Reads a /proc-style text file once and keeps its text in content, with lines joined by \n and
 * the trailing newline dropped. The constructor reads through readContentOrThrow, so a missing or
 * unreadable file fails construction, while readFileContent is a lenient helper that logs errors
 * and returns whatever was read. Parcelling writes the path and then the content, and subclasses
 * append their own fields after these.
 */
package com.jb.networkspeed.util.processes.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Represents an arbitrary {@code /proc} file.
 */
@SuppressWarnings("unused")
public class ProcFile extends File implements Parcelable {
    /**
     * Equal to the file's contents.
     */
    public final String content;

    protected static String readFileContent(String path) {
        StringBuilder builder = new StringBuilder();
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(path));
            // An empty file makes readLine return null, which StringBuilder appends as the text
            // null; a file that cannot be opened yields an empty string.
            builder.append(in.readLine());
            String line;
            while ((line = in.readLine()) != null) {
                // Example: lines a and b come back as a\nb.
                builder.append('\n').append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }

    /**
     * Reads the file like {@link #readFileContent(String)}, but passes read errors to the caller.
     */
    private static String readContentOrThrow(String path) throws IOException {
        StringBuilder builder = new StringBuilder();
        BufferedReader in = new BufferedReader(new FileReader(path));
        try {
            builder.append(in.readLine());
            String line;
            while ((line = in.readLine()) != null) {
                builder.append('\n').append(line);
            }
        } finally {
            // Closing in finally releases the reader even when a read throws.
            in.close();
        }
        return builder.toString();
    }

    protected ProcFile(String path) throws IOException {
        super(path);
        this.content = readContentOrThrow(path);
    }

    /**
     * Reports the character count of the cached content rather than the size on disk.
     */
    @Override
    public long length() {
        return content.length();
    }

    // Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(getAbsolutePath());
        parcel.writeString(content);
    }

    protected ProcFile(Parcel parcel) {
        // Reads in the same order writeToParcel wrote: path first, then content.
        super(parcel.readString());
        this.content = parcel.readString();
    }

    public static final Parcelable.Creator<ProcFile> CREATOR =
            new Parcelable.Creator<ProcFile>() {
                public ProcFile createFromParcel(Parcel parcel) {
                    return new ProcFile(parcel);
                }

                public ProcFile[] newArray(int size) {
                    return new ProcFile[size];
                }
            };
}

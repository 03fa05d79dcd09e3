/*
 * Builds fixed paths when the class loads: an app folder at the external storage root and a log
 * folder inside it, ending with a slash.
 */
package com.jb.networkspeed;

import android.os.Environment;

import java.io.File;

public class StoragePaths {

    public static final String externalStorageDir = Environment.getExternalStorageDirectory().getPath();

//|- externalStorageDir
//    |-- appDir
//            |-- logDir

    public static final String appDir = externalStorageDir + File.separator + "networkspeed";

    public static final String logDir = appDir + "/log/";
}

/*
 * Reports whether the device looks rooted, either by finding a Superuser APK in the system app
 * folder or by managing to start an su process.
 */
package com.fendaTro.OpenMobile.support;

import java.io.File;

public class RootDetector {

    /**
     * Set to true whenever a check succeeds; nothing here resets it.
     */
    private static boolean rooted = false;
    public static boolean isRootedDevice() {

        // check if /system/app/Superuser.apk is present
        try {
            File file = new File("/system/app/Superuser.apk");
            if (file.exists()) {
                rooted = true;
                return true;
            }
        }catch (Exception e) { }

        // try executing commands
        try {
            // Any exception when starting su counts as not rooted; a started process is destroyed
            // at once.
            Process process = Runtime.getRuntime().exec("su");
            process.destroy();
            rooted = true;
            return true;
        }
        catch (Exception e) { }

        return false;
    }
}

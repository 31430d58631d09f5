package com.fendaTro.OpenMobile;

import com.fendaTro.OpenMobile.support.RootDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device the app runs on under Robolectric is not rooted. RootDetector would otherwise look
 * at the machine that runs the tests (and start its su). Used with
 * instrumentedPackages = "com.fendaTro.OpenMobile.support".
 */
@Implements(RootDetector.class)
public class ShadowRootDetector {

    @Implementation
    public static boolean isRootedDevice() {
        return false;
    }
}

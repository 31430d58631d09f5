/*
 * Decides whether the manual speed test may be offered. The directory must allow manual quality
 * tests; even then the test is refused when the activation state is 1 and the app is branded, and
 * allowed in every other case.
 */
package com.fendaTro.OpenMobile;

import android.content.Context;

import app.device.Logger2;
import app.policy.ActivationState;
import app.policy.DirectoryManager;

public class SpeedTestPolicy {
	private static String TAG = "OM.SpeedTestUtil";

	public static boolean isSpeedTestAllowed(Context context) {
		boolean speedTestAllow = DirectoryManager.getInstance(context).isManualQualityTestAllowed();
		int activatedState = ActivationState.getInstance(context).getAppActivatedState();

		if (speedTestAllow) {
			if ((activatedState == 1) && App.isBranded()) {
				Logger2.d(TAG, "speed test not available for branded clients");
				return false;
			} else {
				return true;
			}
		}else {
			Logger2.d(TAG, "speed test not enabled");
			return false;
		}
	}
}

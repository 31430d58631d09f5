/*
 * Answers battery-optimization questions for the app. The exemption check treats old platforms or
 * a missing context as already exempt. The whitelist status is shown only when the app is
 * activated, runs on API 24 or higher, and is not exempt.
 */
package com.fendaTro.OpenMobile.support;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import app.policy.ActivationState;

public class BatteryOptimizationUtil
{

  private static boolean isAppActivated(Context context) {
    return ActivationState.getInstance(context).getAppActivatedState() == 2;
  }

  public static boolean areBatteryOptimizationIgnored(Context context) {
    // Battery optimizations arrived with API 23, so older systems count as exempt.
    if (Build.VERSION.SDK_INT < 23 || context == null) {
      return true;
    }
    String pkgName = context.getPackageName();
    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    // A missing power service counts as not exempt.
    return pm != null && pm.isIgnoringBatteryOptimizations(pkgName);

  }

  public static boolean shouldShowWhitelistStatus(Context context) {
    return isAppActivated(context) &&
        Build.VERSION.SDK_INT >= 24 &&
        !areBatteryOptimizationIgnored(context);
  }


}

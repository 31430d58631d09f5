/*
 * Checks whether the app holds usage-stats access and the READ_PHONE_STATE permission, and reduces
 * the two checks to one PermissionState.
 */
package app.wifi.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.support.v4.content.ContextCompat;

import app.device.DeviceUtils;
import app.device.SdkUtil;

@SuppressLint("NewApi")
public class UsagePermissions {

	/**
     * checks required permissions for SDK version API 23 onwards
     */
	public app.wifi.core.PermissionState getUsageTrackingState(Context context){
		// Below API 23 no check is made and tracking counts as enabled; otherwise usage access is
		// checked before phone state, so USAGE_PERMISSION_REQUIRED is returned when both are
		// missing.
		if(DeviceUtils.getAndroidSdkVersion() < 23)
			return app.wifi.core.PermissionState.ENABLED;

		if(!hasNetworkStatsPermission(context))
			return app.wifi.core.PermissionState.USAGE_PERMISSION_REQUIRED;

		if(!hasPhoneStatePermission(context))
			return app.wifi.core.PermissionState.PHONE_STATE_PERMISSION_REQUIRED;
			
		return app.wifi.core.PermissionState.ENABLED;
	}
	
	@SuppressLint({ "InlinedApi", "NewApi" })
	public boolean hasNetworkStatsPermission(Context context) {
		int sdkVersion = DeviceUtils.getAndroidSdkVersion();
		if(sdkVersion < 23)
			return false;

		AppOpsManager aom = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		int mode = aom.checkOpNoThrow(
		AppOpsManager.OPSTR_GET_USAGE_STATS,
			Process.myUid(), context.getPackageName());
		// MODE_DEFAULT means the app-op gives no decision, so the PACKAGE_USAGE_STATS permission
		// grant decides; any other mode passes only if it is MODE_ALLOWED.
		if(mode == AppOpsManager.MODE_DEFAULT){
			if(context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED) 
				return true;
			else 
				return false;
		}else
			return  (mode == AppOpsManager.MODE_ALLOWED);
    }

	public boolean hasPhoneStatePermission(Context context){
		int targetVersion = SdkUtil.getTargetVersion(context);
		// The path depends on the app's target SDK, not the device's: a target of 23 or higher
		// calls Context.checkSelfPermission directly, while lower targets go through
		// ContextCompat.
		if(targetVersion >= 23) {
			if(context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) 
				return false;
		} else if(ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
				return false;

		return true;
	}
}

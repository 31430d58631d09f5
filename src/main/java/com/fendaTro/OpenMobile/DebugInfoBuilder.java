/*
 * Builds a plain-text diagnostic report by joining fixed-format sections: device and build data,
 * activation state, the top running task, total PSS memory, and the toString output of the
 * directory icon provider, directory manager and active profile manager. Each helper returns its
 * own headed block ending in a line break, and getDebugInfo concatenates them in a fixed order.
 */
package com.fendaTro.OpenMobile;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import app.policy.ActivationState;
import app.policy.ActiveProfileManager;
import app.policy.DirectoryIconProvider;
import app.policy.DirectoryManager;

import de.telekom.gca.R;

import java.util.List;

public class DebugInfoBuilder {
	
	/**
	 * Reports the total PSS, in kilobytes, that Debug.getMemoryInfo fills in for the current
	 * process.
	 */
	private static String memoryInfoSummary() {
		StringBuilder summary = new StringBuilder("");
		Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
		Debug.getMemoryInfo(memoryInfo);
		summary.append("### Memory Info").append("\n");
		summary.append(memoryInfo.getTotalPss()).append(" kb").append("\n");
		return summary.toString();
	}
	
	private static String deviceInfoSummary(Context context) {
		StringBuilder summary = new StringBuilder("");
		summary.append("### DEVICE INFO").append("\n");
		summary.append(String.format("OS version: %s", android.os.Build.VERSION.RELEASE)).append("\n");
		summary.append(String.format("Manufacturer: %s", android.os.Build.MANUFACTURER)).append("\n");
		summary.append(String.format("Model: %s", android.os.Build.MODEL)).append("\n");
		// The label comes from the target_class string, and the product version is followed by the
		// internal version number in brackets.
		summary.append(String.format(context.getString(R.string.target_class) + " version: %s", App.getProductVersion(context) +" [" +context.getString(R.string.ipass_internal_version_number) +"]")).append("\n");
		return summary.toString();
	}

	private static String runningTasksSummary(Context context) {
		StringBuilder builder = new StringBuilder();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// At most one task is requested. If the list is null or does not hold exactly one entry,
		// the header is followed by an empty line.
		List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
		String summary = "";
		if (taskInfo != null && taskInfo.size() == 1) {
			ActivityManager.RunningTaskInfo info = taskInfo.get(0);
			summary = String.format("top: %s base: %s numActivities: %d numRunning: %d",info.topActivity.getShortClassName(),info.baseActivity.getShortClassName(),info.numActivities,info.numRunning);
		}
		builder.append("### Running Tasks").append("\n");
		builder.append(summary).append("\n");
		return builder.toString();
	}

	public static String getDebugInfo(Context context) {
		return deviceInfoSummary(context)
				+ ActivationState.getInstance(context).toString()
				+ runningTasksSummary(context)
				+ memoryInfoSummary()
				+ DirectoryIconProvider.getInstance(context).toString()
				+ DirectoryManager.getInstance(context).toString()
				+ ActiveProfileManager.getInstance(context).toString();
	}
}

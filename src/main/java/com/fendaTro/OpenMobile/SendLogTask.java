/*
 * Gathers the app's log and state files into one zip on external storage and opens a chooser to
 * mail it, on the background thread LogHelper starts. run marks the shared LogHelper.state busy,
 * flushes the logger and snapshots the device. It then builds a list of private, data, files and
 * external locations and zips them with a filter chosen by build type and log level. The archive
 * is attached to an ACTION_SEND intent. UI work goes back through LogHelper's handler as toast and
 * dismiss messages, and the finally block resets the state to idle and asks for the dialog to
 * close.
 */
package com.fendaTro.OpenMobile;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.FileProvider;

import app.device.DeviceSnapshot;
import app.device.FileDirectory;
import app.device.Logger2;
import app.core.device.StorageUtils;
import app.device.StringUtils;
import app.device.ZipUtils;
import app.policy.DirectoryManager;
import app.common.policy.Localizer;
import app.wifi.core.DeviceCheckFactory;

import com.fendaTro.OpenMobile.Ui.UiUtil;
import com.sollevel.jsonlog.logger.JsonLogger;

import de.telekom.gca.R;

import java.io.File;
import java.util.List;

/**
 * An implementation of the Runnable interface that takes care of zipping log files to an archive and then sending the
 * archive file via e-mail
 */
class SendLogTask implements Runnable {

	final LogHelper logHelper;

	SendLogTask(LogHelper logHelper) {
		this.logHelper = logHelper;
	}
	
	/**
	 * Reads the app's own targetSdkVersion from PackageManager; if the lookup fails it logs the
	 * error and returns 0.
	 */
	private int getTargetSdkVersion() {
		int targetSdkVersion = 0;
		
		try {
			PackageInfo packageInfo = logHelper.context.getPackageManager().getPackageInfo(logHelper.context.getPackageName(), 0);
			targetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;
		} catch (NameNotFoundException e) {
			Logger2.e(LogHelper.LogTag, e.getMessage());
		}
		
		return targetSdkVersion;
	}

	/**
	 * Posts SHOW_TOAST_MSG with the text under the toastMessage key, so that LogHandler shows the
	 * toast instead of this worker thread.
	 */
	private void sendToast(String msg) {
		if (logHelper.handler != null) {
			Message message = new Message();                
			message.what = LogHelper.SHOW_TOAST_MSG;
			Bundle bundle = new Bundle();
			bundle.putString("toastMessage", msg);
			message.setData(bundle);
			logHelper.handler.sendMessage(message);
		}		
	}
	
	/**
	 * Writes dataDir plus each relative path into allDirs from startIndx on, so the caller must
	 * size allDirs to fit startIndx + paths.length. A null paths array writes nothing.
	 */
	private void addDataDirPaths(String[] paths, String[] allDirs, int startIndx) {
		if (paths != null) {
			for (int i = 0; i < paths.length; ++i) {	
				allDirs[i + startIndx] = logHelper.context.getApplicationInfo().dataDir + paths[i];
			}
		}
	}
	
	/**
	 * Returns a new array of inputs followed by the files, or inputs unchanged when the list is
	 * null or empty or the copy throws.
	 */
	private String[] appendSendLogFiles(String[] inputs, List<String> files) {
		try {
			if (files != null && files.size() > 0) {
				String[] arr = files.toArray(new String[files.size()]);
				String[] inputCopy = new String[inputs.length + arr.length];
				System.arraycopy(inputs,0, inputCopy, 0, inputs.length);
				System.arraycopy(arr,0, inputCopy, inputs.length, arr.length);
				return inputCopy;
			}
		} catch (Exception e) {
			Logger2.e(LogHelper.LogTag, e);
		}
		
		return inputs;
	}
	
	private void sendDismissMessage() {
		if (logHelper.handler != null) {
			Message message = new Message();                
			message.what = LogHelper.SHOW_PROGRESS_MSG;
			logHelper.handler.sendMessage(message);
		}
		
	}
	
	/**
	 * Context.getDir in private mode creates each named app directory if it is missing, and its
	 * FileDirectory string form is stored at startIndx + i.
	 */
	private void addDirPaths(String[] paths, String[] allDirs, int startIndx) {
		if (paths != null) {
			for (int i = 0; i < paths.length; ++i) {
				String target = logHelper.context.getDir(paths[i], Context.MODE_PRIVATE).toString();
				FileDirectory fd = new FileDirectory(target);
				allDirs[i + startIndx] = fd.toString();
			}
		}		
	}
	
	/**
	 * Uses the same slot filling as addDataDirPaths, but relative to getFilesDir.
	 */
	private void addFilesDirPaths(String[] paths, String[] allDirs, int startIndx) {
		if (paths != null) {
			for (int i = 0; i < paths.length; ++i) {	
				allDirs[i + startIndx] = logHelper.context.getFilesDir() + paths[i];
			}
		}
	}

	@Override
	public void run() {
		synchronized (this) {
			try {
				// Set first, so a LogHelper.sendLog call during collection skips starting a second
				// thread.
				LogHelper.state = LogHelper.LogState.LOG_BUSY;
				
				Logger2.flush();
				// Create a snapshot of the device state
				DeviceSnapshot.createSnapshot(logHelper.context, true);
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				// Create the zip file
				String[] arrDirs;
				boolean isInfoLogging = false;
				Logger2.flush();
				Logger2.flushTS();
				// At log level 2 the Demeter directory is added as a seventh private directory,
				// and isInfoLogging steers the filter choice below.
				if (2 == Logger2.getLogLevel()) {
					isInfoLogging = true;
					String arrDirsINFO[] = { "LOG", "omconfig", "Profile", "SQM", "bundle", "Temp", "Demeter"};
					arrDirs = arrDirsINFO;
				} else {
					String arrDirsERROR[] = { "LOG", "omconfig", "Profile", "SQM", "bundle", "Temp"};
					arrDirs = arrDirsERROR;
				}
				
				// File type that should not be zipped
				final String testFileExtFilter[] = {".zip", ".apk", ".so", ".db", ".db-journal", "user_option_pref.xml", "cached_nai_strings.xml", "aca_state_pref.xml", ".exe", ".dll", ".ocx", ".com", ".bat", ".ini"};
				final String testFileExtEmptyFilter[] = { ".zip", ".apk", ".so", ".db", ".db-journal", "_preferences.xml", "user_option_pref.xml", "cached_nai_strings.xml", "aca_state_pref.xml", ".exe", ".dll", ".ocx", ".com", ".bat", ".ini"};				
				final String paths[] = {"/shared_prefs", "/storage" };
				final String testDebugFileExtFilter[] = {".zip", ".apk", ".so", ".exe", ".dll", ".ocx", ".com", ".bat", ".ini"};
				final String testDebugFilePaths[] = {"/shared_prefs", "/storage", "/databases/"};
				final String logPreferencesName[] = { "JsonLogs" };
				
				// Release builds use testFileExtEmptyFilter with /shared_prefs and /storage. Debug
				// builds at level 2 use the shorter debug filter and also add /databases/. Other
				// debug builds use testFileExtFilter, which, unlike the default, lets
				// _preferences.xml files through.
				boolean isDebug = App.isDebugBuild(logHelper.context);
				String arrExtFilters[] = testFileExtEmptyFilter;
				String arrFilePaths[] = paths;

				if (isDebug) {
					if (isInfoLogging) {
						arrExtFilters = testDebugFileExtFilter;
						arrFilePaths = testDebugFilePaths;
					} else {
						arrExtFilters = testFileExtFilter;
					}
				}
				
				String externalStorageFilesDir = StorageUtils.getDefaultExternalFilesDir(logHelper.context);
				// Without an external files directory nothing is zipped or sent, and the user only
				// gets the sdcard_check toast.
				if (!StringUtils.isNullOrEmpty(externalStorageFilesDir)) {
					String logLocation = externalStorageFilesDir + File.separator + logHelper.context.getString(R.string.entity_name);
					final String singleDir[] = { logLocation };
					final String cacheDirs[] = { "/devicescape"};
					
					// For bundle log add /shared_prefs and storage log files to the log zip folder
					String allDirs[] = new String[singleDir.length + arrDirs.length + arrFilePaths.length + cacheDirs.length];
										
					// Add logs from the external storage location
					allDirs[0] = singleDir[0];
					
					// Add logs from the app's private directories
					addDirPaths(arrDirs, allDirs, 1);

					// Add logs from shared_prefs and database directories
					int startIndx = 1 + arrDirs.length;
					// For example, a release build at another log level uses 1 external slot at 0,
					// 6 private dirs at 1..6, 2 data paths at 7..8 and 1 files path at 9, giving
					// 10 slots.
					addDataDirPaths(arrFilePaths, allDirs,  startIndx);
					
					// Add devicescape logs from the files directory
					startIndx = startIndx + arrFilePaths.length;
					addFilesDirPaths(cacheDirs, allDirs, startIndx);
					
					// Append the JSON log files to send
					List<String> filesList = JsonLogger.getSendLogFiles(logHelper.context);
					// JSON log files go after the fixed slots in a larger array, because allDirs
					// was sized only for the directory entries.
					allDirs = appendSendLogFiles(allDirs,filesList);
					
					// Compress and generate the zip and get ready for emailing
					ZipUtils.zip(allDirs, externalStorageFilesDir + File.separator + "Logs.zip",
								arrExtFilters, logPreferencesName);
					
					// Get the report malfunction text
					String reportMalfunctionText = null;
					
					// The email body falls back to the built-in malfunction text when default text
					// is allowed, when no Localizer exists, or when the localized resource is null
					// or empty.
					DirectoryManager dm = DirectoryManager.getInstance(logHelper.context);
					if(dm.isAllowDefaultEmailText()) 
						reportMalfunctionText = LogHelper.getMalfunctionDescription(logHelper.context);
					else
					{
						Localizer localize = DirectoryManager.getInstance(logHelper.context).getLocalize();
						if(localize != null)
						{
							reportMalfunctionText = localize.getResourceValue(DirectoryManager.getInstance(logHelper.context).getEmailTextResourceId());
							if(StringUtils.isNullOrEmpty(reportMalfunctionText))
							{
								reportMalfunctionText = LogHelper.getMalfunctionDescription(logHelper.context);
							}
						}
						else
							reportMalfunctionText = LogHelper.getMalfunctionDescription(logHelper.context);
					}
					
					emailIntent.setType("application/zip");
					
					String helpAddress = UiUtil.getHelpAddress(logHelper.context);
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { helpAddress});
                    String subject = String.format(logHelper.context.getString(R.string.subject_email), logHelper.context.getString(R.string.entity_name), App.getProductVersion(logHelper.context)); 
                    
                    // When device check is activated, the subject also carries the company ID,
                    // profile ID and profile version in brackets.
                    if (DeviceCheckFactory.isActivated())
                    {
                    		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject + " [" + DirectoryManager.getInstance(logHelper.context).getCompanyID()+"/" + DirectoryManager.getInstance(logHelper.context).getProfileID() +".v" + DirectoryManager.getInstance(logHelper.context).getProfileVersion() + "].");
                    }
                    else
                    		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, reportMalfunctionText);
					
					if (getTargetSdkVersion() >= 24)
					{
						Uri fileUri = FileProvider.getUriForFile(logHelper.context, "de.telekom.gca.provider",  new File(externalStorageFilesDir + File.separator + "Logs.zip"));
						emailIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
						emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}
					else
						emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(externalStorageFilesDir + File.separator + "Logs.zip")));
					logHelper.context.startActivity(Intent.createChooser(emailIntent, logHelper.context.getString(R.string.sendlogusing)));
					
				} else {
			        sendToast(logHelper.context.getString(R.string.sdcard_check));
				}
				
			} catch (Exception e) {
				// Any failure, from zipping through starting the activity, is only logged, and the
				// user sees nothing beyond the dialog closing.
				Logger2.e(LogHelper.LogTag, "Exception: " + e.getMessage());
			} finally {
				// Runs after success, failure and the no-storage path alike, so a later sendLog
				// can start a new thread.
				LogHelper.state = LogHelper.LogState.LOG_IDLE;
				sendDismissMessage();
			}
		}
	}

}

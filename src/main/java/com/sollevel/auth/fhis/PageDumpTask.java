/*
 * Writes one page's HTML to a text file in the app's private Temp directory, naming it from the
 * activity's SSID, its regex when one is set, and the page number.
 */
package com.sollevel.auth.fhis;

import app.device.StringUtils;

import com.sollevel.jsonlog.logger.JsonLogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

class PageDumpTask implements Runnable {

	final FHISWebViewActivity activity;
	final int page;
	final String html;
	
	PageDumpTask(final FHISWebViewActivity activity, final int page, final String html) {
		this.activity = activity;
		this.page = page;
		this.html = html;
	}
	
	@Override
	public void run() {
		String filename;
		if (StringUtils.isNullOrEmpty(activity.regex)) {
			// For example, SSID "Cafe", page 2 and no regex give "Cafe__page_2.txt" before invalid
			// characters are removed.
			filename = activity.ssid + "__page_" + page + ".txt";
		}	else {
			filename = activity.ssid + "_" + activity.regex + "_page_" + page + ".txt";
		}
		filename = StringUtils.removeInvalidCharsOfFile(filename);
		
		JsonLogger.d("OM.FHISWebViewActivity", "writeToDisk:  ", filename);
		
		// set up for writing
		File file = new File(activity.getApplicationContext().getDir("Temp", 0), filename);

		try {
			// FileWriter truncates an existing file, so a dump with the same name replaces the
			// earlier one.
			BufferedWriter writer = new BufferedWriter(new FileWriter(file));
			writer.write("");
			writer.write(html);
			writer.close();
		} catch (IOException e) {
			// Write errors are only logged, so a failed dump does not affect the login flow.
			JsonLogger.e("OM.FHISWebViewActivity", "IOException", e.getMessage());
		}		
	}
	
}

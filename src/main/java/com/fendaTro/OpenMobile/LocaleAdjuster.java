package com.fendaTro.OpenMobile;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocaleAdjuster {
	private static boolean rtlRequired = false;
	private static Locale appLocale;
	/**
	 * Copies the system locale, but Farsi and Arabic are replaced by US English. rtlRequired
	 * records that the swap happened.
	 */
	private static void updateLocaleFromSystem() {
		Locale defaultLocale = Locale.getDefault();
		String defaultLanguageCode = defaultLocale.getLanguage();
		
		appLocale = defaultLocale;
		rtlRequired = isRtlLanguage(defaultLanguageCode);
		if (rtlRequired) {
			//RTL languages fall back to US English
			appLocale = Locale.US;
		}
	}
	
	private static boolean isRtlLanguage(String languageCode) {
		//assume no RTL language is supported by default
		boolean result = false;
		//List here all the RTL language codes required to be supported in App
		String rtlLanguageCode[] = {"fa", "ar"};
		for (String rtlCode : rtlLanguageCode) {
			// Exact, case-sensitive match on the language code.
			if (rtlCode.compareTo(languageCode) == 0) {
				return true;
			}
		}
		return result;
	}
	
	/**
	 * With systemLocale false, the state from the last system read is reused. The default locale
	 * and resources change only when an RTL language was replaced.
	 */
	public static void adjustLocale(boolean systemLocale, Context appContext) {
		if (systemLocale) {
			updateLocaleFromSystem();
		}
		if (rtlRequired) {
			Resources res = appContext.getResources();
			Locale.setDefault(appLocale);
			Configuration config = new Configuration();
			config.locale = appLocale;
			res.updateConfiguration(config, res.getDisplayMetrics());
		}
	}
}

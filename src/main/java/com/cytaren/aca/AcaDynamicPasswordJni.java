/*
 * Builds a dynamic password and a one-time password from the same five inputs by calling the
 * native library dyncred-jni, exposed through DynamicPasswordProvider. Each public method calls
 * its native counterpart, logs only the length of the result, and returns an empty string if the
 * call throws an exception.
 */
package com.cytaren.aca;

import app.device.Logger2;

import com.cytaren.proguard.NonObfuscateable;

/**
 * This class provides the dynamic password, a JNI class
 */
public class AcaDynamicPasswordJni implements NonObfuscateable, DynamicPasswordProvider {
	static {
        // Runs once, when the class is initialized, so a missing library makes class
        // initialization fail before any method can run.
        System.loadLibrary("dyncred-jni");
    }

	private static native String generateOTP(String userip, String username,
	        int mobileNumber, String secret, String osVer);

	private static native String generateDynamicPassword(String userip, String username, int mobileNum, String secretStr,
			String osVersion);
	
	@Override
	public String getDynamicPassword(String userip, String username, int mobileNum, String secretStr,
			String osVersion) {
		// Kept when the native call throws; a null from native code is returned as is and logged
		// as length 0.
		String password = "";
		try {
			password = generateDynamicPassword(userip, username, mobileNum, secretStr, osVersion);
		} catch (Exception e) {
			Logger2.e(APP_TAG, e);
		}
		// Only the length is logged, so the password itself never reaches the log.
		Logger2.i(APP_TAG, "dynamic password length:", password != null ? password.length() : 0);
		return password;
	}

	@Override
	public String getOTPPassword(String userip, String username, int mobileNum, String secretStr,
			String osVersion) {
		String password = "";
		try {
			password = generateOTP(userip, username, mobileNum, secretStr, osVersion);
		} catch (Exception e) {
			Logger2.e(APP_TAG, e);
		}
		Logger2.i(APP_TAG, "otp password length:", password != null ? password.length() : 0);
		return password;
	}

	private static final String APP_TAG = "OM.AcaDynamicPasswordJni";
	public enum Platform {
        eANDROID(0), // android
        eIOS(1), // iphone
        eWINDOWS_PHONE(2), 
        eWINDOWS_DESKTOP(3),
        eMAC(4),
        eWINDOWS_TOUCH(5);
        
        private byte code;

        Platform(int code) {
            // Narrows to byte; the declared codes 0 to 5 fit unchanged.
            this.code = (byte) code;
        }
        public byte getValue(){
        	return this.code;
        }
    }

};

package com.cytaren.aca;

/**
 * Generates the one-time and dynamic passwords of an activated account
 * (AcaDynamicPasswordJni does it natively).
 */
public interface DynamicPasswordProvider {

	String getDynamicPassword(String userip, String username, int mobileNum, String secretStr, String osVersion);

	String getOTPPassword(String userip, String username, int mobileNum, String secretStr, String osVersion);
}

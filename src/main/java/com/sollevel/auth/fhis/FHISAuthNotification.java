package com.sollevel.auth.fhis;

import com.sollevel.auth.AuthNotification;

/**
 * The result code of an FHIS login, as broadcast to the connection manager.
 */
class FHISAuthNotification extends AuthNotification {

	FHISAuthNotification(int responseCode) {
		super(responseCode);
	}
}

/*
 * A Runnable that stores one login-history entry and then triggers database maintenance, built
 * from values captured in the constructor so it can run later. It asks the owning ConnectionState
 * for the login duration and skips the insert when that is 0. Otherwise it stores a record with
 * username, access procedure, timestamp, duration, result code and two location strings.
 * Maintenance runs whether or not a record was inserted.
 */
package com.sollevel.conn.states;

import android.location.Location;

import app.core.model.AccessType;
import com.sollevel.conn.database.LoginHistoryManager;
import com.sollevel.conn.database.entity.LoginHistoryRecord;
import com.sollevel.conn.util.AccessProcedureUtil;
import com.sollevel.jsonlog.logger.JsonLogger;

class LoginHistoryTask implements Runnable {

    final Location location;
    final Location lastLocation;
    final int resultCode;
    final AccessType accessType;
    final String username;
    final ConnectionState state;

    LoginHistoryTask(ConnectionState state, AccessType accessType, int resultCode, Location location, Location lastLocation, String username) {
        this.state = state;
        this.accessType = accessType;
        this.resultCode = resultCode;
        this.location = location;        
        this.lastLocation = lastLocation;
        this.username = username;
    }

	@Override
	public void run() {
		// The duration is computed with the current time when run executes, not when the task was
		// created.
		long loginDuration = state.getLoginDuration(accessType, resultCode, System.currentTimeMillis());

        LoginHistoryManager dbHelper = LoginHistoryManager.getInstance(state.context);

        if (loginDuration != 0) {
            // Only the first two entries of the returned array are used, as the record's two
            // location fields.
            String[] points = state.getLocationStrings(location, lastLocation);
            LoginHistoryRecord history =
                new LoginHistoryRecord(username,
                        AccessProcedureUtil.getAccessProcedure(accessType),
                        System.currentTimeMillis(),
                        loginDuration,
                        resultCode,
                        points[0],
                        points[1]);
            JsonLogger.i(state.logTag, "LoginHistory = ", history);
            dbHelper.getDb().getLoginHistoryDao().insertHistory(history);
        }

        // trigger pruning task
        dbHelper.performMaintenance();
	}
}

/*
 * Abstract Room database whose only declared member hands out the entitlement DAO;
 * EntitlementDatabase_Impl implements it.
 */
package com.sollevel.entitlements;

import android.arch.persistence.room.RoomDatabase;

public abstract class EntitlementDatabase extends RoomDatabase {
    // Creates your dao
    public abstract EntitlementDao getEntitlementDao();
}

package com.bramevel.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.bramevel.db.entity.LSOfflineLocationEntity;

import java.util.List;

/**
 * The saved offline areas.
 */
@Dao
public interface LSOfflineLocationDao
{
    @Insert( onConflict = OnConflictStrategy.REPLACE )
    void insert( LSOfflineLocationEntity offlineEntity );

    @Insert( onConflict = OnConflictStrategy.REPLACE )
    void insertAll( List<LSOfflineLocationEntity> lsOfflineLocations );

    /**
     * Also deletes the area's hotspots.
     */
    @Query( "DELETE FROM LSOfflineLocation WHERE Key= :key" )
    void deleteLSOfflineLocationEntity( String key );

    @Query( "SELECT * FROM LSOfflineLocation" )
    List<LSOfflineLocationEntity> loadLSOfflineLocations();

    @Query( "select COUNT(*) from LSOfflineLocation" )
    int getLSOfflineLocationCount();

    @Query( "UPDATE LSOfflineLocation SET name = :offlineLocationName WHERE Key = :offlineLocationKey" )
    void updateLocationName( String offlineLocationName, String offlineLocationKey );
}

package com.bramevel.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.bramevel.db.entity.LSHotspotEntity;

import java.util.List;

/**
 * The hotspots of the saved offline areas.
 */
@Dao
public interface LSHotspotDao
{
    /**
     * Each hotspot's offline area must already be saved.
     */
    @Insert( onConflict = OnConflictStrategy.REPLACE )
    void insertAll( List<LSHotspotEntity> hotspots );

    /**
     * The hotspots whose position lies in the box, bounds included.
     */
    @Query( "SELECT * FROM LSHotspot WHERE latitude BETWEEN :minLat AND :maxLat AND longitude BETWEEN :minLong AND :maxLong" )
    List<LSHotspotEntity> loadHotspotsInArea( double minLat, double maxLat, double minLong, double maxLong );
}

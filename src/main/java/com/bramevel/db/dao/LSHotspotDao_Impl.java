package com.bramevel.db.dao;


import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.bramevel.db.entity.LSHotspotEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the LSHotspot table, in the form Room generates for LSHotspotDao.
 */
public class LSHotspotDao_Impl implements LSHotspotDao
{
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<LSHotspotEntity> __insertionAdapterOfLSHotspotEntity;

    public LSHotspotDao_Impl( RoomDatabase __db )
    {
        this.__db = __db;
        this.__insertionAdapterOfLSHotspotEntity =
                new EntityInsertionAdapter<LSHotspotEntity>( __db )
                {
                    @Override
                    public String createQuery()
                    {
                        return "INSERT OR REPLACE INTO `LSHotspot`(`uid`,`city`,`country`,`customerId`,`macAddress`,`mapSearchName`,`mediaAccessType`,`offlineEntryKey`,`popId`,`providerName`,`region`,`siteAddress`,`siteDescription`,`siteName`,`siteType`,`ssid`,`state`,`latitude`,`longitude`,`zomGid`,`distance`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    }

                    @Override
                    public void bind( SupportSQLiteStatement stmt, LSHotspotEntity value )
                    {
                        if ( value.getUid() == null )
                        {
                            stmt.bindNull( 1 );
                        } else
                        {
                            stmt.bindString( 1, value.getUid() );
                        }
                        if ( value.getCity() == null )
                        {
                            stmt.bindNull( 2 );
                        } else
                        {
                            stmt.bindString( 2, value.getCity() );
                        }
                        if ( value.getCountry() == null )
                        {
                            stmt.bindNull( 3 );
                        } else
                        {
                            stmt.bindString( 3, value.getCountry() );
                        }
                        if ( value.getCustomerId() == null )
                        {
                            stmt.bindNull( 4 );
                        } else
                        {
                            stmt.bindString( 4, value.getCustomerId() );
                        }
                        if ( value.getMacAddress() == null )
                        {
                            stmt.bindNull( 5 );
                        } else
                        {
                            stmt.bindString( 5, value.getMacAddress() );
                        }
                        if ( value.getMapSearchName() == null )
                        {
                            stmt.bindNull( 6 );
                        } else
                        {
                            stmt.bindString( 6, value.getMapSearchName() );
                        }
                        if ( value.getMediaAccessType() == null )
                        {
                            stmt.bindNull( 7 );
                        } else
                        {
                            stmt.bindString( 7, value.getMediaAccessType() );
                        }
                        if ( value.getOfflineEntryKey() == null )
                        {
                            stmt.bindNull( 8 );
                        } else
                        {
                            stmt.bindString( 8, value.getOfflineEntryKey() );
                        }
                        if ( value.getPopId() == null )
                        {
                            stmt.bindNull( 9 );
                        } else
                        {
                            stmt.bindString( 9, value.getPopId() );
                        }
                        if ( value.getProviderName() == null )
                        {
                            stmt.bindNull( 10 );
                        } else
                        {
                            stmt.bindString( 10, value.getProviderName() );
                        }
                        if ( value.getRegion() == null )
                        {
                            stmt.bindNull( 11 );
                        } else
                        {
                            stmt.bindString( 11, value.getRegion() );
                        }
                        if ( value.getSiteAddress() == null )
                        {
                            stmt.bindNull( 12 );
                        } else
                        {
                            stmt.bindString( 12, value.getSiteAddress() );
                        }
                        if ( value.getSiteDescription() == null )
                        {
                            stmt.bindNull( 13 );
                        } else
                        {
                            stmt.bindString( 13, value.getSiteDescription() );
                        }
                        if ( value.getSiteName() == null )
                        {
                            stmt.bindNull( 14 );
                        } else
                        {
                            stmt.bindString( 14, value.getSiteName() );
                        }
                        if ( value.getSiteType() == null )
                        {
                            stmt.bindNull( 15 );
                        } else
                        {
                            stmt.bindString( 15, value.getSiteType() );
                        }
                        if ( value.getSsid() == null )
                        {
                            stmt.bindNull( 16 );
                        } else
                        {
                            stmt.bindString( 16, value.getSsid() );
                        }
                        if ( value.getState() == null )
                        {
                            stmt.bindNull( 17 );
                        } else
                        {
                            stmt.bindString( 17, value.getState() );
                        }
                        stmt.bindDouble( 18, value.getLatitude() );
                        stmt.bindDouble( 19, value.getLongitude() );
                        stmt.bindLong( 20, value.getZomGid() );
                        stmt.bindDouble( 21, value.getDistance() );
                    }
                };
    }

    @Override
    public void insertAll( final List<LSHotspotEntity> hotspots )
    {
        __db.beginTransaction();
        try
        {
            __insertionAdapterOfLSHotspotEntity.insert( hotspots );
            __db.setTransactionSuccessful();
        } finally
        {
            __db.endTransaction();
        }
    }

    @Override
    public List<LSHotspotEntity> loadHotspotsInArea( final double minLat, final double maxLat, final double minLong,
                                                     final double maxLong )
    {
        final String _sql = "SELECT * FROM LSHotspot WHERE latitude BETWEEN ? AND ? AND longitude BETWEEN ? AND ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery
                .acquire( _sql, 4 );
        _statement.bindDouble( 1, minLat );
        _statement.bindDouble( 2, maxLat );
        _statement.bindDouble( 3, minLong );
        _statement.bindDouble( 4, maxLong );
        final Cursor _cursor = __db.query( _statement );
        try
        {
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow( "uid" );
            final int _cursorIndexOfCity = _cursor.getColumnIndexOrThrow( "city" );
            final int _cursorIndexOfCountry = _cursor.getColumnIndexOrThrow( "country" );
            final int _cursorIndexOfCustomerId = _cursor.getColumnIndexOrThrow( "customerId" );
            final int _cursorIndexOfMacAddress = _cursor.getColumnIndexOrThrow( "macAddress" );
            final int _cursorIndexOfMapSearchName = _cursor.getColumnIndexOrThrow( "mapSearchName" );
            final int _cursorIndexOfMediaAccessType = _cursor.getColumnIndexOrThrow( "mediaAccessType" );
            final int _cursorIndexOfOfflineEntryKey = _cursor.getColumnIndexOrThrow( "offlineEntryKey" );
            final int _cursorIndexOfPopId = _cursor.getColumnIndexOrThrow( "popId" );
            final int _cursorIndexOfProviderName = _cursor.getColumnIndexOrThrow( "providerName" );
            final int _cursorIndexOfRegion = _cursor.getColumnIndexOrThrow( "region" );
            final int _cursorIndexOfSiteAddress = _cursor.getColumnIndexOrThrow( "siteAddress" );
            final int _cursorIndexOfSiteDescription = _cursor.getColumnIndexOrThrow( "siteDescription" );
            final int _cursorIndexOfSiteName = _cursor.getColumnIndexOrThrow( "siteName" );
            final int _cursorIndexOfSiteType = _cursor.getColumnIndexOrThrow( "siteType" );
            final int _cursorIndexOfSsid = _cursor.getColumnIndexOrThrow( "ssid" );
            final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow( "state" );
            final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow( "latitude" );
            final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow( "longitude" );
            final int _cursorIndexOfZomGid = _cursor.getColumnIndexOrThrow( "zomGid" );
            final int _cursorIndexOfDistance = _cursor.getColumnIndexOrThrow( "distance" );
            final List<LSHotspotEntity> _result = new ArrayList<LSHotspotEntity>( _cursor.getCount() );
            while ( _cursor.moveToNext() )
            {
                final LSHotspotEntity _item = new LSHotspotEntity();
                _item.setUid( _cursor.getString( _cursorIndexOfUid ) );
                _item.setCity( _cursor.getString( _cursorIndexOfCity ) );
                _item.setCountry( _cursor.getString( _cursorIndexOfCountry ) );
                _item.setCustomerId( _cursor.getString( _cursorIndexOfCustomerId ) );
                _item.setMacAddress( _cursor.getString( _cursorIndexOfMacAddress ) );
                _item.setMapSearchName( _cursor.getString( _cursorIndexOfMapSearchName ) );
                _item.setMediaAccessType( _cursor.getString( _cursorIndexOfMediaAccessType ) );
                _item.setOfflineEntryKey( _cursor.getString( _cursorIndexOfOfflineEntryKey ) );
                _item.setPopId( _cursor.getString( _cursorIndexOfPopId ) );
                _item.setProviderName( _cursor.getString( _cursorIndexOfProviderName ) );
                _item.setRegion( _cursor.getString( _cursorIndexOfRegion ) );
                _item.setSiteAddress( _cursor.getString( _cursorIndexOfSiteAddress ) );
                _item.setSiteDescription( _cursor.getString( _cursorIndexOfSiteDescription ) );
                _item.setSiteName( _cursor.getString( _cursorIndexOfSiteName ) );
                _item.setSiteType( _cursor.getString( _cursorIndexOfSiteType ) );
                _item.setSsid( _cursor.getString( _cursorIndexOfSsid ) );
                _item.setState( _cursor.getString( _cursorIndexOfState ) );
                _item.setLatitude( _cursor.getDouble( _cursorIndexOfLatitude ) );
                _item.setLongitude( _cursor.getDouble( _cursorIndexOfLongitude ) );
                _item.setZomGid( _cursor.getLong( _cursorIndexOfZomGid ) );
                _item.setDistance( _cursor.getDouble( _cursorIndexOfDistance ) );
                _result.add( _item );
            }
            return _result;
        } finally
        {
            _cursor.close();
            _statement.release();
        }
    }
}

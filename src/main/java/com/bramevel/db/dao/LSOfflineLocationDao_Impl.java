/*
 * Stores and reads rows of the LSOfflineLocation table: inserting or replacing rows, deleting or
 * renaming a row by key, listing every row and counting them. The constructor builds one insertion
 * adapter and two shared statements on the given RoomDatabase. The write methods use these inside
 * a transaction on that database and hand any acquired statement back in a finally block. The read
 * methods acquire a pooled RoomSQLiteQuery, walk the resulting cursor, and close and release both
 * in finally. The column order in the insert SQL, the bind indices and the column names read back
 * in loadLSOfflineLocations must all stay in step with the table's schema.
 */
package com.bramevel.db.dao;


import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.bramevel.db.entity.LSOfflineLocationEntity;

import java.util.ArrayList;
import java.util.List;

public class LSOfflineLocationDao_Impl implements LSOfflineLocationDao
{
    /**
     * Every statement below is compiled against this database, and every write runs inside one of
     * its transactions.
     */
    private final RoomDatabase __db;

    /**
     * Shared by insert and insertAll, so both get the same INSERT OR REPLACE behaviour: a row
     * whose key already exists is replaced instead of failing.
     */
    private final EntityInsertionAdapter<LSOfflineLocationEntity> __insertionAdapterOfLSOfflineLocationEntity;

    /**
     * A SharedSQLiteStatement hands out its compiled statement through acquire and needs it back
     * through release. deleteLSOfflineLocationEntity does both, with the release in finally.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteLSOfflineLocationEntity;

    /**
     * Acquired and released by updateLocationName in the same way as the delete statement.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateLocationName;

    public LSOfflineLocationDao_Impl( RoomDatabase __db )
    {
        this.__db = __db;
        this.__insertionAdapterOfLSOfflineLocationEntity =
                new EntityInsertionAdapter<LSOfflineLocationEntity>( __db )
                {
                    @Override
                    public String createQuery()
                    {
                        // The eight placeholders are bound by position in the column order listed
                        // here: key is 1, name is 2, and the six doubles are 3 to 8.
                        return "INSERT OR REPLACE INTO `LSOfflineLocation`(`key`,`name`,`centerLat`,`centerLong`,`radius`,`size`,`spanLat`,`spanLong`) VALUES (?,?,?,?,?,?,?,?)";
                    }

                    @Override
                    public void bind( SupportSQLiteStatement stmt, LSOfflineLocationEntity value )
                    {
                        // Only the two string columns can be null in Java, so they alone get
                        // bindNull. The table declares key NOT NULL, so a null key makes the
                        // insert fail at the database.
                        if ( value.getKey() == null )
                        {
                            stmt.bindNull( 1 );
                        } else
                        {
                            stmt.bindString( 1, value.getKey() );
                        }
                        if ( value.getName() == null )
                        {
                            stmt.bindNull( 2 );
                        } else
                        {
                            stmt.bindString( 2, value.getName() );
                        }
                        // The remaining six values are primitive doubles, so they are bound
                        // directly with no null check.
                        stmt.bindDouble( 3, value.getCenterLat() );
                        stmt.bindDouble( 4, value.getCenterLong() );
                        stmt.bindDouble( 5, value.getRadius() );
                        stmt.bindDouble( 6, value.getSize() );
                        stmt.bindDouble( 7, value.getSpanLat() );
                        stmt.bindDouble( 8, value.getSpanLong() );
                    }
                };
        this.__preparedStmtOfDeleteLSOfflineLocationEntity =
                new SharedSQLiteStatement( __db )
                {
                    @Override
                    public String createQuery()
                    {
                        final String _query = "DELETE FROM LSOfflineLocation WHERE Key= ?";
                        return _query;
                    }
                };
        this.__preparedStmtOfUpdateLocationName =
                new SharedSQLiteStatement( __db )
                {
                    @Override
                    public String createQuery()
                    {
                        final String _query =
                                "UPDATE LSOfflineLocation SET name = ? WHERE Key = ?";
                        return _query;
                    }
                };
    }

    @Override
    public void insert( final LSOfflineLocationEntity offlineEntity )
    {
        // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // change back.
        __db.beginTransaction();
        try
        {
            __insertionAdapterOfLSOfflineLocationEntity.insert( offlineEntity );
            __db.setTransactionSuccessful();
        } finally
        {
            __db.endTransaction();
        }
    }

    @Override
    public void insertAll( final List<LSOfflineLocationEntity> lsOfflineLocations )
    {
        __db.beginTransaction();
        try
        {
            // The whole list is written in one transaction, so either every row is kept or none
            // is. An empty list simply commits nothing.
            __insertionAdapterOfLSOfflineLocationEntity.insert( lsOfflineLocations );
            __db.setTransactionSuccessful();
        } finally
        {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteLSOfflineLocationEntity( final String key )
    {
        // The statement is acquired before the transaction starts and released after it ends, so
        // it returns to the shared slot even when execution throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLSOfflineLocationEntity.acquire();
        __db.beginTransaction();
        try
        {
            // SQLite identifiers ignore case, so "Key" in the SQL matches the key column. A null
            // key binds NULL, and "Key = NULL" never matches, so nothing is deleted.
            if ( key == null )
            {
                _stmt.bindNull( 1 );
            } else
            {
                _stmt.bindString( 1, key );
            }
            // The affected-row count returned here is discarded, so deleting a key that does not
            // exist is silent.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally
        {
            __db.endTransaction();
            __preparedStmtOfDeleteLSOfflineLocationEntity.release( _stmt );
        }
    }

    @Override
    public List<LSOfflineLocationEntity> loadLSOfflineLocations()
    {
        final String _sql = "SELECT * FROM LSOfflineLocation";
        // The zero tells the pool the query has no placeholders to bind.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery
                .acquire( _sql, 0 );
        final Cursor _cursor = __db.query( _statement );
        try
        {
            // Column positions are looked up once by name before the loop. getColumnIndexOrThrow
            // throws IllegalArgumentException if a column is missing from the result.
            final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow( "key" );
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow( "name" );
            final int _cursorIndexOfCenterLat = _cursor.getColumnIndexOrThrow( "centerLat" );
            final int _cursorIndexOfCenterLong = _cursor.getColumnIndexOrThrow( "centerLong" );
            final int _cursorIndexOfRadius = _cursor.getColumnIndexOrThrow( "radius" );
            final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow( "size" );
            final int _cursorIndexOfSpanLat = _cursor.getColumnIndexOrThrow( "spanLat" );
            final int _cursorIndexOfSpanLong = _cursor.getColumnIndexOrThrow( "spanLong" );
            // The list is presized to the cursor's row count. An empty table yields an empty list,
            // never null.
            final List<LSOfflineLocationEntity> _result =
                    new ArrayList<LSOfflineLocationEntity>( _cursor.getCount() );
            while ( _cursor.moveToNext() )
            {
                final LSOfflineLocationEntity _item;
                _item = new LSOfflineLocationEntity();
                final String _tmpKey;
                _tmpKey = _cursor.getString( _cursorIndexOfKey );
                _item.setKey( _tmpKey );
                final String _tmpName;
                // getString returns null for a NULL name, which is the only nullable column
                // besides key.
                _tmpName = _cursor.getString( _cursorIndexOfName );
                _item.setName( _tmpName );
                final double _tmpCenterLat;
                _tmpCenterLat = _cursor.getDouble( _cursorIndexOfCenterLat );
                _item.setCenterLat( _tmpCenterLat );
                final double _tmpCenterLong;
                _tmpCenterLong = _cursor.getDouble( _cursorIndexOfCenterLong );
                _item.setCenterLong( _tmpCenterLong );
                final double _tmpRadius;
                _tmpRadius = _cursor.getDouble( _cursorIndexOfRadius );
                _item.setRadius( _tmpRadius );
                final double _tmpSize;
                _tmpSize = _cursor.getDouble( _cursorIndexOfSize );
                _item.setSize( _tmpSize );
                final double _tmpSpanLat;
                _tmpSpanLat = _cursor.getDouble( _cursorIndexOfSpanLat );
                _item.setSpanLat( _tmpSpanLat );
                final double _tmpSpanLong;
                _tmpSpanLong = _cursor.getDouble( _cursorIndexOfSpanLong );
                _item.setSpanLong( _tmpSpanLong );
                _result.add( _item );
            }
            return _result;
        } finally
        {
            // The cursor is closed before the query object is returned to the pool. This happens
            // on both the normal return and an exception.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int getLSOfflineLocationCount()
    {
        final String _sql = "select COUNT(*) from LSOfflineLocation";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery
                .acquire( _sql, 0 );
        final Cursor _cursor = __db.query( _statement );
        try
        {
            final int _result;
            // COUNT(*) always yields one row. The moveToFirst fallback to 0 covers a cursor with
            // no rows.
            if ( _cursor.moveToFirst() )
            {
                _result = _cursor.getInt( 0 );
            } else
            {
                _result = 0;
            }
            return _result;
        } finally
        {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void updateLocationName( final String offlineLocationName, final String offlineLocationKey )
    {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLocationName.acquire();
        __db.beginTransaction();
        try
        {
            // The name fills placeholder 1 and the key fills placeholder 2, matching "SET name = ?
            // WHERE Key = ?". For example, ("Home", "k1") sets name to 'Home' on the row whose key
            // is 'k1'. Swapping the two bindings would search for a key equal to the name instead.
            int _argIndex = 1;
            if ( offlineLocationName == null )
            {
                _stmt.bindNull( _argIndex );
            } else
            {
                _stmt.bindString( _argIndex, offlineLocationName );
            }
            _argIndex = 2;
            if ( offlineLocationKey == null )
            {
                _stmt.bindNull( _argIndex );
            } else
            {
                _stmt.bindString( _argIndex, offlineLocationKey );
            }
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally
        {
            __db.endTransaction();
            __preparedStmtOfUpdateLocationName.release( _stmt );
        }
    }
}

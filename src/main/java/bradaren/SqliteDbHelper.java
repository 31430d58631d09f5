package bradaren;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import bradaren.BradaRenFactory.BradaRenVersion;

/**
 * One table in its own database file, kept through the statements of each code version: row i of
 * sqlStatements belongs to version i + 1 and holds, in this order, the create statement, the
 * insert statement, the selected columns, the id selection prefix and the drop statement.
 * The database version is the code version's ordinal, so a newer version drops and recreates
 * the table.
 */
public class SqliteDbHelper extends SQLiteOpenHelper
{
	private final String		tableName;
	private final String []		statements;
	private final BradaRenVersion	version;

	SqliteDbHelper( Context context, String tableName, String dbFileName, String [][] sqlStatements, BradaRenVersion dbVersion )
	{
		super( context, dbFileName, null, dbVersion.ordinal() );
		this.tableName = tableName;
		this.statements = sqlStatements[ dbVersion.ordinal() - 1 ];
		this.version = dbVersion;
	}

	@Override
	public void onCreate( SQLiteDatabase db )
	{
		Log.d( "OM.SqliteDbHelper", "onCreate(): " + tableName );
		db.execSQL( statements[ 0 ] );
	}

	@Override
	public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
	{
		Log.d( "OM.SqliteDbHelper", "onUpgrade(): " + oldVersion + " -> " + newVersion );
		db.execSQL( "drop table if exists " + tableName );
		onCreate( db );
	}

	/**
	 * Inserts the entry through the version's insert statement; returns the new row id, -1 on
	 * failure.
	 */
	public long insert( BradaRen entry )
	{
		SQLiteStatement statement = getWritableDatabase().compileStatement( statements[ 1 ] );
		try
		{
			entry.bind( statement );
			return statement.executeInsert();
		}
		finally
		{
			statement.close();
		}
	}

	/**
	 * All rows, oldest first.
	 */
	public BradaRenList getAll()
	{
		BradaRenList list = new BradaRenList();
		Cursor cursor = getReadableDatabase().query( tableName, statements[ 2 ].split( "," ), null, null, null, null, "id" );
		try
		{
			while ( cursor.moveToNext() )
			{
				BradaRen entry = BradaRenFactory.getDb( version, cursor.getLong( 0 ), cursor.getString( 1 ),
						cursor.getString( 2 ), cursor.getString( 3 ), cursor.getBlob( 4 ) );
				if ( entry != null )
				{
					list.add( entry );
				}
			}
		}
		finally
		{
			cursor.close();
		}
		return list;
	}

} // End class SqliteDbHelper

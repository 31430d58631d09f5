/*
 * Maps a version to a concrete BradaRen: VERSION_1 builds a BradaRenVersion1 from the row, names
 * and certificate bytes, and any other version yields null.
 */
package bradaren;

import android.util.Log;

public class BradaRenFactory 
{
	// Nested classes
	public static enum BradaRenVersion 
	{
		VERSION_INVALID,
		VERSION_1
	};

	public static BradaRen getDb( BradaRenVersion version, long row, String issuedBy, String issuedTo, String uname, byte [] cert )
	{
		BradaRen	db = null;
		
		switch ( version )
		{
		case VERSION_1:
			Log.d( "BradaRenFactory", "getDb(): Instantiating version: " + version );
			db = new BradaRenVersion1( version, row, issuedBy, issuedTo, uname, cert );
			break;
			
		case VERSION_INVALID:
		default:
			Log.d( "BradaRenFactory", "getDb(): Unable to instantiate version: " + version );
			break;
		}
		
		// Callers must check for null, which VERSION_INVALID returns.
		return db;

	} // End of getDb()
		
} // End class BradaRenFactory

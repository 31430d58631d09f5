package bradaren;

import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import app.device.StringUtils;
import bradaren.BradaRenFactory.BradaRenVersion;

/**
 * One row of the registration table, built only through BradaRenFactory.
 */
public class BradaRenVersion1 extends BradaRen 
{
	// Member variables
	private String		issuedBy	= null;
	private String		issuedTo	= null;
	private String      uname		= null;
	private byte[]		cert		= null;
	private long		row			= -1;

	// Static member variables
	private static final BradaRenVersion	version	= BradaRenVersion.VERSION_1;
	
	BradaRenVersion1( BradaRenVersion version, long row, String issuedBy, String issuedTo, String uname, byte[] cert ) 
	{
		super( version );
		Log.d( "OM.BradaRenVersion_1", "BradaRenVersion_1()" );
		this.row = row;
		this.issuedBy = issuedBy;
		this.issuedTo = issuedTo;
		this.uname = uname;
		this.cert = cert;

	} // End of BradaRenVersion1 constructor

	@Override
	public void bind( SQLiteStatement statement ) 
	{
		Log.d( "OM.BradaRenVersion_1", "bind()" );
		// Nulls are bound as empty strings because SQLiteStatement.bindString rejects null.
		statement.bindString( 1, StringUtils.null2Empty( getIssuedBy() ) );
		statement.bindString( 2, StringUtils.null2Empty( getIssuedTo() ) );
		statement.bindString( 3, StringUtils.null2Empty( getUname() ) );
		// Indices 1 to 4 follow the column order of the insert statement in RegistrationDb.
		// bindBlob also rejects null, so cert must be set.
		statement.bindBlob( 4, getCert() );

	} // End of bind()

	@Override
	public byte[] getCert() 
	{
		Log.d( "OM.BradaRenVersion_1", "getCert()" );
		return cert;
		
	} // End of getCert()

	public String getIssuedBy() 
	{
		Log.d( "OM.BradaRenVersion_1", "getIssuedBy()" );
		return issuedBy;

	} // End of getIssuedBy()

	public String getIssuedTo() 
	{
		Log.d( "OM.BradaRenVersion_1", "getIssuedTo()" );
		return issuedTo;

	} // End of getIssuedTo()

	@Override
	public long getRow() 
	{
		Log.d( "OM.BradaRenVersion_1", "getRow()" );
		return row;

	} // End of getRow()

	@Override
	public String getUname() 
	{
		Log.d( "OM.BradaRenVersion_1", "getUname()" );
		return uname;
		
	} // End of getUname()
	
	@Override
	public String toString() 
	{
		// Leaves out the cert bytes.
		return "Row: " + row + " Issued By: " + issuedBy + " Issued To: " + issuedTo + " Uname: " + uname + " Version: " + version;
		
	}

} // End class BradaRenVersion1

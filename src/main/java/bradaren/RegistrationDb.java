package bradaren;

import android.content.Context;

import bradaren.BradaRenFactory.BradaRenVersion;

public class RegistrationDb extends SqliteDbHelper
{	
	/**
	 * One group of statements, in this order: create, insert, selected columns, id selection
	 * prefix, drop. The insert placeholders follow the order used by BradaRenVersion1.bind().
	 */
	private static String [][]		sqlStatements =
	{
		{
		    "create table om_registration_table " +
		    "(id integer primary key autoincrement," +
		    " issued_by text," +
		    " issued_to text," +
		    " uname text," +  
		    " cert blob)",

		    "insert into om_registration_table (issued_by, issued_to, uname, cert) values (?,?,?,?)",

		    "id,issued_by,issued_to,uname,cert", 
		    "id=",
		    
		    "drop table om_registration_table"
		}
	};
	
    public RegistrationDb( Context context, BradaRenVersion dbVersion ) 
    { 
    	// Table name and database file name are fixed here.
    	super( context, "om_registration_table", "cert_reg.db", sqlStatements, dbVersion );
    }

} // End class RegistrationDb

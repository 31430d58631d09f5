package bradaren;

import android.util.Log;

import java.util.Scanner;

/**
 * Identifies a certificate by its issuer and subject names; neither is null after construction.
 */
public class CertKey
{
	// Member variables
	public		String		issuedBy		= null;
	public		String		issuedTo		= null;
	
	/**
	 * Both names are required; a null throws RuntimeException.
	 */
	CertKey( String issuedBy, String issuedTo )
	{
		if ( issuedBy == null || issuedTo == null )
		{
			Log.d( "OM.CertKey", "CertKey(by, to): Issued by/Issued to is null" );
			throw new RuntimeException( "CertKey(): Invalid args" );
		}
		this.issuedBy = issuedBy;
		this.issuedTo = issuedTo;
	}
	
	/**
	 * Parses the output of toCanonicalString(). Exactly two tokens are accepted; a name that
	 * itself contains the delimiter fails with "Extra arguments".
	 */
	public CertKey( String canonical )
	{
		if ( canonical == null )
		{
			Log.d( "OM.CertKey", "CertKey(canonical): String is null" );
			throw new RuntimeException( "CertKey(): Invalid args" );
		}
		
		Log.d( "OM.CertKey", "CertKey(canonical): Input: " + canonical );
		Scanner		scanner	= new Scanner( canonical ).useDelimiter( "<__Example_Cert_Key_Delimiter__>" );
		
		// Scan the input string
		if ( !scanner.hasNext() )
		{
			Log.d( "OM.CertKey", "CertKey(canonical): No Issued by" );
			throw new RuntimeException( "CertKey(): Invalid args" );
		}
		issuedBy	= scanner.next();
		if ( !scanner.hasNext() )
		{
			Log.d( "OM.CertKey", "CertKey(canonical): No Issued to" );
			throw new RuntimeException( "CertKey(): Invalid args" );			
		}
		issuedTo	= scanner.next();
		if ( scanner.hasNext() )
		{
			Log.d( "OM.CertKey", "CertKey(canonical): Extra arguments" );
			throw new RuntimeException( "CertKey(): Invalid args" );
		}

	} // End of CertKey( String canonical )

	// Overloaded equals() for CertKey
	public boolean equals(CertKey right)
	{
	    if ( right == null )
	    {
	    	return false;
	    }

	    // Compare issuedBy and issuedTo
	    return ( issuedBy.equals( right.issuedBy ) && issuedTo.equals( right.issuedTo ) );

	} // End of equals( CertKey right )

	// To override equals() method of Object
	@Override
	public boolean equals(Object right)
	{
	    if ( right == null )
	    {
	    	return false;
	    }
	    
	    if (this == right)
	    {
	    	return true;
	    }
	    
	    // An exact class check, so subclass instances never compare equal.
	    if (right.getClass() != CertKey.class)
	    {
	    	return false;
	    }

	    return equals((CertKey)right);
		
	} // End of equals(Object right)

	// To override hashCode() method of Object
	@Override
	public int hashCode()
	{
		// Agrees with equals, but different pairs can collide, e.g. ("ab","c") and ("a","bc").
		return (issuedBy + issuedTo).hashCode();
		
	} // End of hashCode()
	
	/**
	 * Inverse of CertKey(String).
	 */
	public String toCanonicalString()
	{
		return new String( issuedBy + "<__Example_Cert_Key_Delimiter__>" + issuedTo );
		
	} // End of toCanonicalString()

	@Override
	public String toString()
	{
		return new String( "Issued By: " + issuedBy + "Issued To: " + issuedTo );
		
	} // End of toString()
	
} // End class CertKey

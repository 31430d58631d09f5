/*
 * Wraps one X.509 certificate parsed either from a readable .cer/.crt file or from a byte array,
 * keeping the parsed certificate, its raw bytes and a short prefix drawn from the issuer name.
 * Both constructors parse first, then call derivePrefix, and turn parse or read failures into a
 * RuntimeException, so a constructed object holds a certificate, bytes and a prefix. Two notions
 * of identity exist: equals compares serial number and issuer, while getCertKey and match compare
 * issuer and subject names through CertKey. The uname can be set once after construction.
 */
package bradaren;

import app.device.Logger2;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Scanner;

public class CertWrapper
{
	// Nested types
	private enum CertStatus
	{
		/**
		 * Each constant stands for one outcome of X509Certificate.checkValidity at the current
		 * time; checkValidity2 maps the thrown exceptions onto them.
		 */
		CERT_EXPIRED,
		CERT_VALID,
		CERT_NOT_YET_VALID
	}
	
	// Member variables
	private X509Certificate	certificate		= null;
	/**
	 * Stays null until the first setUname call; toString appends it only when set.
	 */
	private String			uname			= null;
	/**
	 * Filled by derivePrefix during construction; derivePrefix skips recomputing it only when it
	 * already holds an empty string.
	 */
	private String			prefix			= null;
	
    /*
     * These tokens identify elements of an X.500 DN/ CN
     */
    private final String commonNameKey = "CN";
    private final String organizationKey = "O";
    private final String organizationalUnitKey = "OU";

    private final int maxPrefixLength = 64;
    
    private byte []		certBytes		= null;
    /**
     * Set only by the File constructor, so objects built from bytes return null from getFile.
     */
    private File		file			= null;


	/**
	 * Runs check first, so a null, missing, unreadable or wrongly named file fails with a
	 * RuntimeException before any stream is opened.
	 */
	CertWrapper( File file )
	{
		logEntry( "Certificate(): " );				
		
		if ( !check( file ) )
		{
			String msg = new String( "File is invalid" );
			logError( "Certificate(): " , msg );
			throw new RuntimeException( "TAG: " + msg );
		}
		
		this.file = file;
		FileInputStream				fileInputStream	= null;
		FileInputStream				fIn				= null;
		
		try
		{
			fileInputStream = new FileInputStream( file );
			// A second stream is needed because generateCertificate consumes the first; this one
			// reads the same file from its start into certBytes.
			fIn = new FileInputStream( file );
			// certBytes is sized to the file length cast to int and filled by a single read call
			// whose byte count is logged.
			final int size = (int) file.length();
			
			CertificateFactory cf = CertificateFactory.getInstance( "X.509" );
			certificate = (X509Certificate) cf.generateCertificate( fileInputStream );
			
			certBytes = new byte[ size ];
			logDebug( "Certificate(): ", "Read: " + fIn.read( certBytes ) + " bytes" );		
			
			derivePrefix();
		}

		catch ( FileNotFoundException e )
		{
			// Each checked failure is rethrown as an unchecked RuntimeException naming the file,
			// so callers never receive FileNotFoundException, CertificateException or IOException
			// from this constructor.
			String msg = new String( "File not found: " + file.getName() );
			logError( "Certificate(): " , msg );
			logError( "Certificate(): " , e.getMessage() );
			e.printStackTrace();
			throw new RuntimeException( "TAG: " + msg );
		}
		catch ( CertificateException e )
		{
			String msg = new String( "getInstance()/generateCertificate() failed: " + file.getName() );
			logError( "Certificate(): " , msg );
			logError( "Certificate(): " , e.getMessage() );
			e.printStackTrace();
			throw new RuntimeException( "TAG: " + msg );
		}
		catch ( IOException e )
		{
			String msg = new String( "File read failed: " + file.getName() );
			logError( "Certificate(): " , msg );
			logError( "Certificate(): " , e.getMessage() );
			e.printStackTrace();
			throw new RuntimeException( "TAG: " + msg );
		}
		finally
		{
			// closeStream accepts null and swallows close errors, so the second close still runs
			// even when the first stream was never opened or fails to close.
			closeStream( fileInputStream );
			closeStream( fIn );
			logExit( "Certificate(): " );	
		}

	} // End of CertWrapper( File file ) constructor

	/**
	 * Keeps the caller's array itself as certBytes, not a copy, so later changes to that array
	 * show in getBytes; file stays null on this path.
	 */
	CertWrapper( byte [] certBytes )
	{
		logEntry( "Certificate(byte []): " );				
		
		ByteArrayInputStream byteArrayInputStream = null;
		String	msg = null;
		
		try
		{
			byteArrayInputStream = new ByteArrayInputStream( certBytes );
			
			CertificateFactory cf = CertificateFactory.getInstance( "X.509" );
			certificate = (X509Certificate) cf.generateCertificate( byteArrayInputStream );
			this.certBytes = certBytes;
			derivePrefix();
		}
		catch ( CertificateException e )
		{
			msg = new String( "getInstance()/generateCertificate() failed" );
			logError( "Certificate(byte []): " , msg );
			logError( "Certificate(byte []): " , e.getMessage() );
			e.printStackTrace();
			throw new RuntimeException( "TAG: " + msg );
		}
		finally
		{
			closeStream( byteArrayInputStream );
			logExit( "Certificate(byte []): " );					
		}
		
	} // End of CertWrapper( byte [] certBytes ) constructor
	
	/**
	 * Checks the certificate's validity against the current time.
	 * 
	 * @return
	 */
	private CertStatus checkValidity2()
	{
		logEntry( "checkValidity(): " );
			
		try
		{
			// checkValidity throws when the current time is outside the not-before/not-after
			// window; each exception is turned into a status instead of propagating.
			certificate.checkValidity();
		}
		catch ( CertificateExpiredException e )
		{
			logExitWith( "checkValidity(): " , "Cert expired" );
			return	CertStatus.CERT_EXPIRED;
		}
		catch ( CertificateNotYetValidException e )
		{
			logExitWith( "checkValidity(): " , "Cert not valid yet" );
			return	CertStatus.CERT_NOT_YET_VALID;
		}

		logExitWith( "checkValidity(): " , "Cert valid" );
		return  CertStatus.CERT_VALID;

	} // End of checkValidity2()
	
	/**
	 * Never throws: a null stream is only logged and an IOException on close is logged and
	 * dropped.
	 */
	private void closeStream( InputStream inputStream )
	{
		try
		{
			if ( inputStream != null )
			{
				inputStream.close();
			}
			else
			{
				logExitWith( "close(): " , "Input stream is null" );
			}
		}
		catch ( IOException e )
		{
			logError( "close(): " , "Unable to close InputStream" );
			logError( "close(): " , e.getMessage() );
			e.printStackTrace();
		}
		
	} // End of closeStream()

	/**
	 * 
	 * @param methodTag
	 */
	private static void logEntry( String methodTag )
	{
		String msg = methodTag + "Entry";
		Logger2.i( "OM.Certificate", new Object[] { msg } );
		
	} // End of logEntry()

	/**
	 * 
	 * @param methodTag
	 * @param msg
	 */
	private static void logDebug( String methodTag, String msg )
	{
		msg = methodTag + msg;
		Logger2.d( "OM.Certificate", new Object[] { msg } );

	} // End of logDebug()

	/**
	 * 
	 * @param methodTag
	 * @param msg
	 */
	private static void logError( String methodTag, String msg )
	{
		msg = methodTag + msg;
		Logger2.e( "OM.Certificate", msg );
	}

	/**
	 * 
	 * @param methodTag
	 */
	private static void logExit( String methodTag )
	{
		String msg = methodTag + "Exit";
		Logger2.i( "OM.Certificate", new Object[] { msg } );
		
	} // End of logExit()

	/**
	 * 
	 * @param methodTag
	 * @param msg
	 */
	private static void logExitWith( String methodTag, String msg )
	{
		msg = methodTag + "Exit: " + msg;

		Logger2.i( "OM.Certificate", new Object[] { msg } );

	} // End of logExitWith()
    
	/**
	 * Tests in order null, existence, regular file, readability and extension, logging only the
	 * first failing reason. The extension test is case-sensitive, so "root.crt" passes but
	 * "root.CRT" is rejected.
	 */
	public static boolean check( File file )
	{
		logEntry( "check(): " );				

		String	msg = null;
		
		if ( file == null )
		{
			msg = "File is null";
		}
		else if ( !file.exists() )
		{
			msg = "File doesn't exist";
		}
		else if ( !file.isFile() )
		{
			msg = "Not a file";
		}
		else if ( !file.canRead() )
		{
			msg = "File is not readable";
		}
		else if ( !file.getName().endsWith( ".cer" ) && !file.getName().endsWith( ".crt" ) )
		{
			msg = "File doesn't contain .cer/.crt extensions";
		}
		else
		{
			msg = "File is OK";
			logExitWith( "check(): " , msg );				
			return true;
		}
		
		logExitWith( "check(): " , msg );				
		return	false;
		
	} // End of check()
    
    //
    // Returns true only if both strings are equal
    //
    private boolean matchesExactly( String given, String compWithVal )
    {
        // The length check keeps a longer attribute from matching on its start
        if ( given.length() != compWithVal.length() )
        {
            return false;
        } 
        else 
        {
            // With the lengths already equal, comparing the whole region makes this equivalent to
            // String.equals.
            return given.regionMatches( 0, compWithVal, 0, given.length() );
        }

    } // End of matchesExactly()

    /**
     * The prefix string consists of CN, OU or O value, if all of
     * these are absent, the issuer name (including =, and ,)
     */
    private void derivePrefix() 
    {
        String  commonName          = null;
        String  organizationUnit    = null;
        String  organization        = null;

        logEntry( "setPrefix(): " );				
        
        // Prefix starts as null, so both constructors reach the full derivation below.
        if ( prefix != null && prefix.length() == 0 )
        {
			logExitWith( "setPrefix(): " , "Prefix: " + prefix );				
        	return;
        }

        String  dn = new String( getIssuerName() );
        // The issuer DN is split on commas into elements such as "CN=Test Root", and each element
        // is then split on "=" into attribute type and value.
        Scanner semicolonScanner = new Scanner( dn ).useDelimiter( "," );
        
        while ( semicolonScanner.hasNext() )
        {
            String  element = semicolonScanner.next();

            logDebug( "setPrefix(): ", "Element: " + element );
            Scanner equalsScanner = new Scanner( element ).useDelimiter( "=" );

            while ( equalsScanner.hasNext() ) 
            {
            	// Get attribute type with all spaces removed
                String          attributeType = equalsScanner.next().replaceAll( " ", "" );
                String  	    logStr = null;
                
                logDebug( "setPrefix(): ", "Attribute: " + attributeType );
                // A CN match ends the scan of the current element only; the outer loop continues,
                // so a later element of the same type overwrites an earlier value.
                if ( matchesExactly( commonNameKey, attributeType ) )
                {
                    // Read CN value
                    commonName = equalsScanner.next();
                    logDebug( "setPrefix(): ", "Found CN= " + commonName );
                    break;
                } 
                else if ( matchesExactly( organizationalUnitKey, attributeType ) )
                {
                    // Read OU value
                    organizationUnit = equalsScanner.next();
                    logStr = "Found OU= " + organizationUnit;
                } 
                else if ( matchesExactly( organizationKey, attributeType ) )
                {
                	// Read O value
                    organization = equalsScanner.next();
                    logStr = "Found O= " + organization;
                } 
                else
                {
                    // Unknown types such as C still consume their value, so the next token read is
                    // again an attribute type.
                    logStr = "Skipping " + ( equalsScanner.hasNext() ? equalsScanner.next() : "" );
                }

				logDebug( "setPrefix(): " , logStr );				
            }
            equalsScanner.close();
        } // while ( hasElements )
        semicolonScanner.close();
        
        // Preference is CN, then OU, then O, then the full issuer name; for "CN=Test Root,
        // OU=Unit, O=Org" the prefix is "Test Root", and for "OU=Unit, O=Org" it is "Unit".
        prefix = ( commonName != null ? commonName : 
        			( organizationUnit != null ? organizationUnit : 
        				( organization != null ? organization : getIssuerName() ) ) );

        //
        // Abbreviate, if necessary    
        //
        if ( prefix.length() > maxPrefixLength )
        {
			logDebug( "setPrefix(): " , "Abbreviating prefix to " + maxPrefixLength + " characters" );				
            // Only prefixes longer than maxPrefixLength are cut, keeping their leading characters.
            prefix = prefix.substring( 0, maxPrefixLength - 1 );
        }

		logDebug( "setPrefix(): " , "Prefix: " + prefix );				
		logExit( "setPrefix(): " );				

    } // End of derivePrefix()

	/**
	 * Overloads rather than overrides Object.equals, so it is chosen only when the argument's
	 * static type is CertWrapper; the result is true only when both serial number and issuer name
	 * match.
	 */
	public boolean equals( CertWrapper certificateBeingComparedwith ) 
	{		
		if ( certificateBeingComparedwith == null )
		{
			return	false;
		}
		
		boolean result = false;
		BigInteger certificateBeingComparedWithSerialNum = certificateBeingComparedwith.getSerialNumber();
	   
		String certificateBeingComparedWithIssuer = certificateBeingComparedwith.getIssuerName();
		
		// compareTo on the BigInteger serials returns 0 for numerically equal values regardless of
		// how each was encoded.
		boolean serialNumsMatch = getSerialNumber().compareTo(certificateBeingComparedWithSerialNum) == 0;

		// Compare certificates by serial number and issuer
		if (serialNumsMatch
				&& getIssuerName().equals( certificateBeingComparedWithIssuer ) ) {
			result = true;
		}

		// Both serials are logged in hexadecimal, and the logged result reflects only the serial
		// comparison, not the issuer check.
		Logger2.i( "OM.Certificate", new Object[] { "Comparing certificate serial nums, certificate#1 serial num: "
				+ getSerialNumber().toString( 16 )+ ", certificate#2 serial num: "
				+ certificateBeingComparedwith.getSerialNumber().toString( 16 ) + " res = " + serialNumsMatch } );
		
		return	result;
	} // equals()
	
	/**
	 * Returns the stored array itself, so changes made by the caller show in later calls and in
	 * the instance.
	 */
	public byte[] getBytes()
	{
		logDebug( "getBytes(): ", "Getting " + certBytes.length + " bytes" );

		return certBytes;
		
	} // End of getBytes()

	/**
	 * Returns a key made of the certificate's issuer and subject names
	 */
	public CertKey getCertKey()
	{
		// Issuer goes first and subject second, the same order match builds, so a key taken from
		// this certificate matches it.
		return new CertKey( getIssuerName(), getSubjectName() );
	}

	public File getFile()
	{
		return	file;
		
	} // End of getFile()

	/**
	 * Returns certificate's issuer name
	 */
	private String getIssuerName()
	{
		return certificate.getIssuerDN().getName();

	} //  End of getIssuerName()
	
	/**
	 * Returns a string that may be used for file, folder names or
	 * merely be used as a tag to indicate that the certs it is associated
	 * with are the same
	 */
	public String getPrefix() {
		// Fixed at construction by derivePrefix; certificates that share a CN, OU, O or issuer
		// name in the same preference slot get the same prefix.
		return prefix;
	}

	private BigInteger getSerialNumber()
	{
		return certificate.getSerialNumber();
		
	} //  End of getSerialNumber()

	/**
	 * Returns certificate's subject name
	 */
	private String getSubjectName()
	{
		return certificate.getSubjectDN().getName();

	} //  End of getSubjectName()
	
	public String getUname()
	{
		return	uname;
		
	} // End of getUname()

	/**
	 * Returns the not-before date as milliseconds since the epoch.
	 */
	public long getValidFromLong()
	{
		return certificate.getNotBefore().getTime();

	} //  End of getValidFromLong()

	public X509Certificate getX509Certificate()
	{
		return	certificate;
	}

	/**
	 * Checks if the certificate is valid
	 */
	public boolean isValid() 
	{
		// Evaluated against the current time on each call, so the same object turns invalid once
		// its not-after date passes.
		return CertStatus.CERT_VALID == checkValidity2();

	} //  End of isValid()

    public boolean match( CertKey certKey ) 
    {
    	if ( certKey == null )
    	{
    		return	false;
    	}
    	
        // Compares issuer and subject names via CertKey.equals(CertKey); a null key gives false
        // rather than an exception.
        CertKey certKey2 = new CertKey( getIssuerName(), getSubjectName() );
        
        return certKey2.equals( certKey );
        
    } // End of match()

	/**
	 * Only the first call takes effect: it replaces every dot with a space, so "a.b.c" becomes "a
	 * b c", and returns true; later calls return false and keep the earlier value.
	 */
	public boolean setUname( String uname )
	{
		boolean result = false;
		
		if ( this.uname != null )
		{
			return	result;
		}
		
		this.uname = uname.replace( ".", " " );
		logDebug( "setUname(): " , "Setting Uname: " + this.uname );				
		result = true;
		
		return	result;
	} // End of setUname()
	
	@Override
	public String toString()
	{
		// The uname block is appended only after setUname has stored a value.
		return  certificate.toString() + ( ( uname != null ) ? ( "\n" + "Uname: " + uname + "\n" ) : "" );
		
	} // End of toString()
		
} // End class CertWrapper

package bradaren;

import android.content.Context;

import app.device.Logger2;
import bradaren.BradaRenFactory.BradaRenVersion;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the CA certificates of the profile: the ones registered for installation wait in a
 * process-wide list until the user has installed them; installed ones are recorded in the
 * registration database with the name they were installed under.
 */
public class CertificateKeyReader
{
	private static final List<CertWrapper>	pendingCerts	= new ArrayList<CertWrapper>();

	private final RegistrationDb	registrationDb;

	public CertificateKeyReader( Context context )
	{
		registrationDb = new RegistrationDb( context, BradaRenVersion.VERSION_1 );
	}

	/**
	 * The issuer/subject key of a certificate file; null when the file holds no readable
	 * .cer/.crt certificate.
	 */
	public static CertKey getKey( File caFile )
	{
		try
		{
			return new CertWrapper( caFile ).getCertKey();
		}
		catch ( RuntimeException e )
		{
			Logger2.e( "OM.CertificateKeyReader", "getKey(): " + e.getMessage() );
			return null;
		}
	}

	public static boolean needToInstallCerts()
	{
		synchronized ( pendingCerts )
		{
			return !pendingCerts.isEmpty();
		}
	}

	/**
	 * Records a certificate the user installed and takes it off the pending list.
	 */
	public void addInstalledCert( CertWrapper cert )
	{
		CertKey key = cert.getCertKey();
		BradaRen entry = BradaRenFactory.getDb( BradaRenVersion.VERSION_1, -1, key.issuedBy, key.issuedTo, cert.getUname(), cert.getBytes() );
		registrationDb.insert( entry );
		synchronized ( pendingCerts )
		{
			pendingCerts.remove( cert );
		}
	}

	/**
	 * The next certificate to install, null when none waits.
	 */
	public CertWrapper getNextCertToInstall()
	{
		synchronized ( pendingCerts )
		{
			return pendingCerts.isEmpty() ? null : pendingCerts.get( 0 );
		}
	}

	/**
	 * The name an installed, currently valid certificate with this key was installed under; null
	 * when there is none.
	 */
	public String getValidCertUname( CertKey key )
	{
		for ( BradaRen entry : registrationDb.getAll() )
		{
			CertWrapper cert = new CertWrapper( entry.getCert() );
			if ( cert.match( key ) && cert.isValid() )
			{
				return entry.getUname();
			}
		}
		return null;
	}

	private boolean isInstalled( CertWrapper cert )
	{
		for ( BradaRen entry : registrationDb.getAll() )
		{
			if ( cert.equals( new CertWrapper( entry.getCert() ) ) )
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Registers every valid .cer/.crt certificate of the directory that is neither installed nor
	 * pending yet; each gets its prefix as the name to install it under.
	 */
	public void registerCertDirForInstall( File dir )
	{
		File [] files = dir != null ? dir.listFiles() : null;
		if ( files == null )
		{
			return;
		}
		for ( File file : files )
		{
			if ( !CertWrapper.check( file ) )
			{
				continue;
			}
			CertWrapper cert;
			try
			{
				cert = new CertWrapper( file );
			}
			catch ( RuntimeException e )
			{
				Logger2.e( "OM.CertificateKeyReader", "registerCertDirForInstall(): " + e.getMessage() );
				continue;
			}
			if ( !cert.isValid() || isInstalled( cert ) )
			{
				continue;
			}
			synchronized ( pendingCerts )
			{
				boolean pending = false;
				for ( CertWrapper other : pendingCerts )
				{
					pending |= cert.equals( other );
				}
				if ( !pending )
				{
					cert.setUname( cert.getPrefix() );
					pendingCerts.add( cert );
					Logger2.i( "OM.CertificateKeyReader", "registered for install: " + file.getName() );
				}
			}
		}
	}

} // End class CertificateKeyReader

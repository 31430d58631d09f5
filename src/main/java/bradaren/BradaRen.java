package bradaren;

import android.database.sqlite.SQLiteStatement;

import bradaren.BradaRenFactory.BradaRenVersion;

public abstract class BradaRen {

	// Static member variables
	private static BradaRenVersion version = BradaRenVersion.VERSION_INVALID;	    // version of the code

	/**
	 * version is static, so every construction overwrites the single value shared by all
	 * instances.
	 */
	BradaRen(BradaRenVersion version) {
		BradaRen.version = version;
	}

	public abstract void bind(SQLiteStatement statement);

	public abstract byte[] getCert();

	public abstract long getRow();

	public abstract String getUname();

} // End class BradaRen - abstract base class

/*
 * An NAI format with no credential source, normalized through the base class.
 */
package passpoint.realm;

public class SimpleNaiFormat extends NaiFormat {

	public SimpleNaiFormat(String naiFormat)
	{
		this.format = normalizeToNaiFormat(naiFormat);
	}
}

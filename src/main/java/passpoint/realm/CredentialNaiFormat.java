/*
 * A normalized NAI format paired with the credential source it applies to.
 */
package passpoint.realm;

public class CredentialNaiFormat extends NaiFormat {

	private CredentialSource credentialType;
	public CredentialNaiFormat(CredentialSource type, String naiFormat)
	{
		this.format = normalizeToNaiFormat(naiFormat);
		this.credentialType = type;
	}
	public CredentialSource getCredentialType()
	{
		return this.credentialType;
	}
}

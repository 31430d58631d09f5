package passpoint.realm;

/**
 * Records whether a credential NAI format is user specified or comes from a defined source.
 */
public enum CredentialSource {
	/*
	 * Indicate that USER_SPECIFIED credential is used
	 */
	USER_SPECIFIED,

	/*
	 * Indicate that DEFINED_SOURCE credential is used
	 */
	DEFINED_SOURCE

}

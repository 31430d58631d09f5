/*
 * Stores each parsed auth service policy in the loader's map keyed by auth method; a repeated
 * method overwrites the earlier policy.
 */
package inflight.policy;

class AuthServiceCollector implements AuthServiceParser.AuthServiceListener {

	AuthServiceCollector (InflightPolicyLoader loader) {
		this.loader = loader;
	}
	
	final InflightPolicyLoader loader;
	
	@Override
	public void updateAuthService(String authMethod, AuthServicePolicy policy) {
		loader.authServicesByMethod.put(authMethod, policy);
		
	}

}

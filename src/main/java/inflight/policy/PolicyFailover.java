/*
 * Pairs a failover auth method with its reference id; clone makes a new instance with the same two
 * strings, and toString prints both quoted.
 */
package inflight.policy;

public class PolicyFailover {
	
	PolicyFailover (String method, String refId) {
		this.authMethod = method;
		this.refId = refId;
	}
	
	public PolicyFailover clone () {
		return new PolicyFailover(authMethod, refId);
	}
	
	public String toString () {
		StringBuilder builder = new StringBuilder();
		builder.append("PolicyFailover{authMethod=").append("\"").append(authMethod).append("\"");
		builder.append(", refID=").append("\"").append(refId).append("\"}");
		return builder.toString();
	}
	
	public String authMethod;
	public String refId;
}

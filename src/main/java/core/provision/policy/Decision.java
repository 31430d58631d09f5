package core.provision.policy;

/**
 * Outcome of a policy decision on a connection.
 */
public enum Decision {
    Accepted,
    Rejected
}

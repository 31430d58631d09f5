package app.provision;

/**
 * The provisioning service that ProvisionManager implements: activation, profile and directory
 * download and updates. Callers reach it through ProvisionManager.getInstance.
 */
public interface ProvisionService {
}

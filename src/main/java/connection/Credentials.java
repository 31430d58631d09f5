/*
 * Immutable holder of a customer prefix, username, password and domain, plus a flag saying whether
 * the credentials came from the API.
 */
package connection;

public class Credentials
{
    private final String username;
    private final String customerPrefix;
    private final String password;
    private final String domain;
    private final boolean credentialsFromApi;
    
    /**
     * The argument order is prefix, username, password, domain, flag, which differs from the order
     * of the fields.
     */
    public Credentials(String customerPrefix, String username, String userPass, String domain, boolean fromApi)
    {
        this.username = username;
        this.customerPrefix = customerPrefix;
        this.password = userPass;
        this.domain = domain;
        this.credentialsFromApi = fromApi;
    }
    
    public String getCustomerPrefix()
    {
        return customerPrefix;
    }
    
    public String getDomain()
    {
        return domain;
    }
    
    public String getPassword()
    {
        return password;
    }
    
    public String getUsername()
    {
        return username;
    }
    
    public boolean isCredentialsFromAPI()
    {
        return credentialsFromApi;
    }
}

/*
 * Declares a marker interface with no methods.
 */
package connection;

public interface ConnectionCallback
{
}

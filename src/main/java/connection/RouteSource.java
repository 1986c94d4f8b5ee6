/*
 * An interface with no members; implementing it adds no methods.
 */
package connection;

public interface RouteSource {
}

/*
 * Declares two accessors, one returning a PooledConnection and one returning a RouteSource.
 */
package connection;

public interface RouteProvider {
   PooledConnection findConnection();

   RouteSource routeSource();
}

/*
 * Declares, without implementing, the hooks that connection-finding code calls on its owner. They
 * cover a cancellation check, event callbacks for the proxy selection, DNS, connect and TLS
 * phases, and ways to acquire, release or mark pooled connections, some of which are named as
 * skipping events.
 */
package connection;

import java.io.IOException;
import java.net.Socket;
import java.util.List;

import okhttp3.Connection;
import okhttp3.Protocol;
import okhttp3.Route;

public interface RealConnectionApi {
   boolean isCanceled();

   void connectionAcquired(Connection connection);

   void connectionReleased(Connection connection);

   void proxySelectStart(okhttp3.HttpUrl target);

   void acquireConnectionNoEvents(PooledConnection connection);

   /**
    * results is a raw List, so the compiler checks no element type; dnsEnd takes its results the
    * same way.
    */
   void proxySelectEnd(okhttp3.HttpUrl target, List results);

   void connectionClosed(PooledConnection connection);

   void secureConnectStart();

   void connectionConnectEnd(Connection connection, Route route);

   Socket releaseConnectionNoEvents();

   boolean doExtensiveHealthChecks();

   void connectEnd(Route route, Protocol protocol);

   void connectStart(Route route);

   PooledConnection candidateConnection();

   void routeSucceeded(Route route);

   void pooledConnectionAcquired(PooledConnection connection);

   void pooledConnectionReleased(PooledConnection connection);

   void dnsStart(String host);

   void addAttemptToCancel(ConnectAttempt attempt);

   void dnsEnd(String host, List results);

   void removeAttemptToCancel(ConnectAttempt attempt);

   void secureConnectEnd(okhttp3.Handshake details);

   void connectFailed(Route route, Protocol protocol, IOException error);

   void noNewExchanges(PooledConnection connection);
}

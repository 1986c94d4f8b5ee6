package connection;

import java.io.IOException;
import java.net.Socket;
import java.util.List;

import la.ConnectionInfo;
import la.RouteInfo;
import okhttp3.Protocol;

/**
 * Hooks called through the life of a connection: proxy selection, DNS, connect and secure connect
 * each come as start/end pairs.
 */
public interface RealConnectionApi {
   boolean isCanceled();

   void connectionAcquired(ConnectionInfo connection);

   void connectionReleased(ConnectionInfo connection);

   void proxySelectStart(okhttp3.HttpUrl target);

   void acquireConnectionNoEvents(PooledConnection connection);

   void proxySelectEnd(okhttp3.HttpUrl target, List results);

   void connectionClosed(PooledConnection connection);

   void secureConnectStart();

   void connectionConnectEnd(ConnectionInfo connection, RouteInfo route);

   Socket releaseConnectionNoEvents();

   boolean doExtensiveHealthChecks();

   void connectEnd(RouteInfo route, Protocol protocol);

   void connectStart(RouteInfo route);

   PooledConnection candidateConnection();

   void routeSucceeded(RouteInfo route);

   void pooledConnectionAcquired(PooledConnection connection);

   void pooledConnectionReleased(PooledConnection connection);

   void dnsStart(String host);

   /**
    * Paired with removeAttemptToCancel for the same attempt.
    */
   void addAttemptToCancel(ConnectAttempt attempt);

   void dnsEnd(String host, List results);

   void removeAttemptToCancel(ConnectAttempt attempt);

   void secureConnectEnd(okhttp3.Handshake details);

   void connectFailed(RouteInfo route, Protocol protocol, IOException error);

   void noNewExchanges(PooledConnection connection);
}

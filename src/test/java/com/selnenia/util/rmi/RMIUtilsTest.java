/*
 * Checks that RMIUtils binds, looks up, calls and unbinds a remote object through a registry on a
 * free port, and that DosSuppressorRmiSocketFactory server sockets drop connections whose source
 * address isn't the local one.
 */
package com.selnenia.util.rmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import org.junit.Test;

// RMIUtils keeps its registry in statics for the whole JVM: its tests stay in this one class.
public class RMIUtilsTest {

    /**
     * Remote interface for the test object; each of its remote methods must declare
     * RemoteException.
     */
    public interface Greeter extends Remote {
        String greet(String name) throws RemoteException;
    }

    static class GreeterImpl extends UnicastRemoteObject implements Greeter {
        /**
         * UnicastRemoteObject exports the object in its constructor, so creating a GreeterImpl can
         * throw RemoteException.
         */
        GreeterImpl() throws RemoteException {
        }

        public String greet(String name) {
            return "Hello " + name;
        }
    }

    @Test
    public void bindsLooksUpCallsAndUnbinds() throws Exception {
        int port;
        // Binding port 0 gets a free port; the socket is closed at once so the registry can take
        // that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The test expects RMIUtils to read its registry port from diagnosticsettings.properties
        // in the working directory, under RMI_PORT_KEY; the finally block deletes the file.
        File settings = new File("diagnosticsettings.properties");
        try (FileWriter writer = new FileWriter(settings)) {
            writer.write(RMIUtils.RMI_PORT_KEY + "=" + port + "\n");
        }
        try {
            GreeterImpl greeter = new GreeterImpl();
            RMIUtils.bindRemoteObject("greeter", greeter);
            assertEquals(port, RMIUtils.getRMIRegistryPort());
            Greeter stub = (Greeter) RMIUtils.lookupRemoteObject("greeter");
            assertEquals("Hello you", stub.greet("you"));
            RMIUtils.unbindRemoteObject("greeter");
            // After unbinding, lookup is expected to return null rather than throw.
            assertNull(RMIUtils.lookupRemoteObject("greeter"));
            // Unexporting with force set to true releases the object even if calls are still in
            // progress.
            UnicastRemoteObject.unexportObject(greeter, true);
        } finally {
            settings.delete();
        }
    }

    @Test
    public void dropsConnectionsNotFromLocalHost() throws Exception {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        try (ServerSocket server = new DosSuppressorRmiSocketFactory().createServerSocket(0);
                Socket other = new Socket(local, server.getLocalPort(), InetAddress.getByName("127.0.0.2"), 0);
                Socket same = new Socket(local, server.getLocalPort(), local, 0)) {
            // Connections are accepted in connect order: the first, from other, is expected to
            // come back already closed, and the second, from same, open.
            assertTrue(server.accept().isClosed());
            Socket accepted = server.accept();
            assertFalse(accepted.isClosed());
            // A byte written on the kept connection reaches the same client, showing the
            // connection is live.
            accepted.getOutputStream().write(7);
            assertEquals(7, same.getInputStream().read());
            // The dropped client should see end of stream or a reset; the timeout keeps the read
            // from hanging.
            other.setSoTimeout(5000);
            try {
                assertEquals(-1, other.getInputStream().read());
            } catch (IOException expected) {
                // connection reset
            }
            accepted.close();
        }
    }

}

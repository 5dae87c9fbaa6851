package com.selnenia.util.rmi;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

/**
 * RMISocketFactory implementation for suppressing Denial of Service Attacks.
 * (DOS Attacks). RMI Connections originating from hosts other than the local
 * host are terminated.
 * 
 * 
 */
public class DosSuppressorRmiSocketFactory extends RMISocketFactory {

    /**
     * Outgoing sockets are not filtered. Only connections accepted by server sockets made here are
     * checked for a loopback origin.
     */
    public Socket createSocket(String host, int port) throws IOException {
        return new Socket(host, port);
    }

    public ServerSocket createServerSocket(int port) throws IOException {
        return new DosSuppressServerSocket(port);
    }
}

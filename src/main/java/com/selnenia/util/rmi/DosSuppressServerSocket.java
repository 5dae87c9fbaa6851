package com.selnenia.util.rmi;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A simple ServerSocket class that disconnects accepted connections from any
 * client not originating from local host
 * 
 * 
 */
public class DosSuppressServerSocket extends ServerSocket {
    public DosSuppressServerSocket(int port) throws IOException {
        super(port);
    }

    public Socket accept() throws IOException {
        Socket s = super.accept();
        String address = s.getInetAddress().getHostAddress();
        if (address != null && !address.equalsIgnoreCase("127.0.0.1")) {
            // A linger of 0 resets the connection at close instead of shutting it down gracefully.
            // The socket is returned closed.
            s.setSoLinger(true, 0);
            s.close();
        }
        return s;
    }

}

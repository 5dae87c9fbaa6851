package com.selnenia.util.rmi;

import com.selnenia.diagnostic.engine.DiagnosticEngine;
import com.selnenia.util.OLDiagsAssert;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.AccessException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMISocketFactory;
import java.util.Properties;

/**
 * RMIUtils is a static utility class for OLDiagnostics RMI-related tasks.
 * 
 */

public final class RMIUtils {

    /**
     * Key used to retrieve the RMI registry port allocated to the system.
     */
    public final static String RMI_PORT_KEY = "RMI_PORT";

    // Make RMI use the loopback address for remote object references
    static {
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
    }

    /**
     * Registry instance.
     */
    private static Registry s_registry = null;

    /**
     * File used for read access to a property set for the RMI registry
     * port.
     */
    private static File s_regPortPropsFile = null;

    /**
     * Port used for binding the RMI registry. If -1, the registry creation code
     * will allocate a port that is known to be ok.
     */
    private static int s_rmiRegistryPort = -1;

    /**
     * Flag that indicates whether the RMI Socket Factory has already been
     * set.
     */
    private static boolean s_socketFactorySet = false;

    /**
     * Binds the RemoteObject within the RMI registry using IP 127.0.0.1 with
     * the given object name.
     * 
     * @param objName
     *            a String representing the name to be associated with the remote
     *            object.
     * @param remoteObject
     *            a Remote object representing the remote object itself.
     */
    public static synchronized void bindRemoteObject(String objName, Remote remoteObject) {
        try {
            initRegistry();
            // rebind replaces any object already bound under the name. Failures are logged and
            // swallowed, so the caller cannot tell that binding failed.
            s_registry.rebind(objName, remoteObject);
        } catch (AccessException ae) {
            DiagnosticEngine.getLog().println("RMIUtils.bindRemoteObject(): AccessException: " + ae.getMessage(), 95);
            if (OLDiagsAssert.isEnabled()) {
                OLDiagsAssert.raiseAssertion(ae);
            }
        } catch (RemoteException re) {
            DiagnosticEngine.getLog().println("RMIUtils.bindRemoteObject(): RemoteException: " + re.getMessage(), 95);
            if (OLDiagsAssert.isEnabled()) {
                OLDiagsAssert.raiseAssertion(re);
            }
        }
    }

    /**
     * Unbinds the RemoteObject within the RMI Registry indicated by the given
     * object name.
     * 
     * @param objName
     *            a String representing the name associated with the remote
     *            object.
     */
    public static synchronized void unbindRemoteObject(String objName) {
        try {
            initRegistry();
            // An unbound name is logged as NotBoundException and is not reported to the caller.
            s_registry.unbind(objName);
        } catch (AccessException ae) {
            DiagnosticEngine.getLog().println(
                    "RMIUtils.unregisterRemoteObject(): AccessException: " + ae.getMessage(), 95);
            if (OLDiagsAssert.isEnabled()) {
                OLDiagsAssert.raiseAssertion(ae);
            }
        } catch (NotBoundException nbe) {
            DiagnosticEngine.getLog().println(
                    "RMIUtils.unregisterRemoteObject(): NotBoundException: " + nbe.getMessage(), 95);
            if (OLDiagsAssert.isEnabled()) {
                OLDiagsAssert.raiseAssertion(nbe);
            }
        } catch (RemoteException re) {
            DiagnosticEngine.getLog().println(
                    "RMIUtils.unregisterRemoteObject(): RemoteException: " + re.getMessage(), 95);
            if (OLDiagsAssert.isEnabled()) {
                OLDiagsAssert.raiseAssertion(re);
            }
        }
    }

    /**
     * Returns a Remote object indicated by the registry entry at IP 127.0.0.1
     * with the given object name.
     * 
     * @param objName
     *            a String representing the name associated with the desired
     *            remote object.
     * @return a Remote object representing the desired remote object, if
     *         bound, or the value <code>null</code> if none exists with the
     *         given object name.
     */
    public static synchronized Remote lookupRemoteObject(String objName) throws RemoteException {
        // This call is outside the try, so a failure to reach or create the registry propagates as
        // RemoteException instead of yielding null.
        initRegistry();
        Remote retval = null;
        try {
            boolean foundObjectRegistered = false;
            String[] registeredObjects = s_registry.list();
            for (int i = 0; i < registeredObjects.length; i++) {
                // Substring match: a name contained in some bound name passes this check, and the
                // lookup's NotBoundException then ends in a null result. An unbind between list()
                // and lookup() also ends in null.
                if (registeredObjects[i].indexOf(objName) != -1) {
                    foundObjectRegistered = true;
                    break;
                }
            }
            if (foundObjectRegistered) {
                retval = s_registry.lookup(objName);
            }
        } catch (AccessException ae) {
            DiagnosticEngine.getLog().println("RMIUtils.lookupRemoteObject(): AccessException: " + ae.getMessage(), 95);
            if (OLDiagsAssert.isEnabled()) {
                OLDiagsAssert.raiseAssertion(ae);
            }
        } catch (NotBoundException nbe) {
            DiagnosticEngine.getLog().println("RMIUtils.lookupRemoteObject(): NotBoundException: " + nbe.getMessage(), 95);
            if (OLDiagsAssert.isEnabled()) {
                OLDiagsAssert.raiseAssertion(nbe);
            }
        } catch (RemoteException re) {
            DiagnosticEngine.getLog().println("RMIUtils.lookupRemoteObject(): RemoteException: " + re.getMessage(), 95);
            if (OLDiagsAssert.isEnabled()) {
                OLDiagsAssert.raiseAssertion(re);
            }
        }
        return retval;
    }

    /**
     * Returns an integer port number that has been allocated for RMI
     * communications.
     * 
     * @return int representing the port number that was allocated, or -1 if
     *         no port has yet been allocated for use by this application (has
     *         not yet been accessed via lookup, create, ...)
     */
    public static synchronized int getRMIRegistryPort() {
        return s_rmiRegistryPort;
    }

    /**
     * Takes effect only before the registry is first created. Once the port is set to anything but
     * -1, the properties file is not read.
     */
    public static synchronized void setRMIRegistryPort(int port) {
        DiagnosticEngine.getLog().println("RMIUtils.setRMIRegistryPort(int rmiRegistryPort<=" + port + ">)", 97);
        s_rmiRegistryPort = port;
    }

    private static void initRegistry() throws RemoteException {
        // The settings file path comes from the DIAGNOSTICSETTINGSPROPERTIES resource entry.
        if (s_regPortPropsFile == null) {
            s_regPortPropsFile = new File(DiagnosticEngine.getResourceBundle().getString("DIAGNOSTICSETTINGSPROPERTIES"));
        }
        // The registry is created once per JVM and cached. If getRegistry returns null, the next
        // call tries again.
        if (s_registry == null) {
            s_registry = getRegistry();
        }
    }

    private static int loadRegistryPort() {
        // A missing file or a missing RMI_PORT key leaves -1, which makes getRegistry scan for a
        // free port. This also writes s_rmiRegistryPort as a side effect.
        if (s_regPortPropsFile.exists()) {
            // getProperty key/value for the port number
            try {
                Properties props = new Properties();
                props.load(new FileInputStream(s_regPortPropsFile));
                s_rmiRegistryPort = new Integer(props.getProperty(RMI_PORT_KEY, "-1")).intValue();
            } catch (FileNotFoundException fnfe) {
                DiagnosticEngine.getLog().println(
                        "RMIUtils.loadRegistryPort(): FileNotFoundException: " + fnfe.getMessage(), 95);
                if (OLDiagsAssert.isEnabled()) {
                    OLDiagsAssert.raiseAssertion(fnfe);
                }
            } catch (IOException ioe) {
                DiagnosticEngine.getLog().println("RMIUtils.loadRegistryPort(): IOException: " + ioe.getMessage(), 95);
                if (OLDiagsAssert.isEnabled()) {
                    OLDiagsAssert.raiseAssertion(ioe);
                }
            }
        }
        return s_rmiRegistryPort;
    }

    private static Registry getRegistry() throws RemoteException {

        // Install the RMI socket factory to screen out remote connections
        if (s_socketFactorySet == false) {
            try {
                DosSuppressorRmiSocketFactory sockFac = new DosSuppressorRmiSocketFactory();
                RMISocketFactory.setSocketFactory(sockFac);
                s_socketFactorySet = true;
            } catch (IOException ioe) {
                DiagnosticEngine.getLog().println(
                        "RMIUtils.getRegistry(): During Setting Socket Factory, IOException: " + ioe.getMessage(), 95);
            }

        }
        Registry reg = null;
        String procStr = System.getProperty("oldiags.clijvm");
        boolean isNonCliJvm = false;
        // Any value other than "true", including an unset property, is treated as the web-server
        // process.
        if (!"true".equals(procStr)) {
            DiagnosticEngine.getLog().println("RMIUtils.getRegistry(): Web-server process", 97);
            isNonCliJvm = true;
        }
        if (s_rmiRegistryPort == -1) {
            s_rmiRegistryPort = loadRegistryPort();
        }
        if (s_rmiRegistryPort != -1) {
            int tryCount = 0;
            while (tryCount < 10) {
                try {
                    // Fails when the port is already taken. The existing registry on that port is
                    // then attached to below.
                    reg = LocateRegistry.createRegistry(s_rmiRegistryPort);
                    return reg;
                } catch (RemoteException re) {
                    try {
                        // getRegistry only builds a stub. The first remote call, list() below, is
                        // what contacts the registry.
                        reg = LocateRegistry.getRegistry("127.0.0.1", s_rmiRegistryPort);
                        DiagnosticEngine.getLog().println(
                                "RMIUtils.getRegistry(): Got an existing registry on port " + s_rmiRegistryPort, 97);
                        // The web-server process removes the two objects a CLI process bound, then
                        // keeps retrying to create its own registry on the same port. A CLI
                        // process uses the existing registry as is.
                        if (isNonCliJvm) {
                            DiagnosticEngine.getLog().println(
                                    "RMIUtils.getRegistry(): Unbinding CLI created remote objects in registry", 97);
                            String[] registeredObjects = reg.list();
                            for (int i = 0; i < registeredObjects.length; i++) {
                                DiagnosticEngine.getLog().println(
                                        "RMIUtils.getRegistry(): Found remote object - " + registeredObjects[i], 97);
                                if ("com.selnenia.diagnostic.session.RemoteDiagnosticMutex".equals(registeredObjects[i])
                                        || "com.selnenia.oldiags.OMOLDIAGSRemoteDataBridge".equals(registeredObjects[i])) {
                                    try {
                                        reg.unbind(registeredObjects[i]);
                                    } catch (Exception e) {
                                        DiagnosticEngine.getLog().println(
                                                "RMIUtils.unregisterRemoteObject(): Exception: " + e.getMessage(), 95);
                                    }
                                }
                            }
                        } else
                            return reg;
                    } catch (RemoteException re1) {
                        DiagnosticEngine.getLog().println(
                                "RMIUtils.getRegistry(): Exception in getRegistry. Trying again - " + tryCount
                                        + " try.", 95);
                    }
                    tryCount++;
                    try {
                        // Up to 10 attempts, 5 seconds apart, so about 50 seconds in all.
                        Thread.sleep(5000);
                    } catch (InterruptedException ite) {
                    }
                    if (tryCount > 9) {
                        DiagnosticEngine.getLog().println(
                                "RMIUtils.getRegistry(): Unable to create RMI registry after " + tryCount + " tries",
                                96);
                        if (OLDiagsAssert.isEnabled()) {
                            OLDiagsAssert.raiseAssertion(new RemoteException("Unable to create registry"));
                        }
                    }
                }
            }
            // After ten failures, reg is the last stub obtained for the existing registry, or null
            // if none was obtained.
            return reg;
        } else {
            // otherwise, create a registry by walking up +1 from 8000
            s_rmiRegistryPort = 8000;

            // Try around a bit to find a good port number.
            while (s_rmiRegistryPort < 30000 && reg == null) {
                try {
                    // Ports are tried upward from 8000 until one is free. With 8000 and 8001 in
                    // use, the registry lands on 8002. The chosen port is kept only in memory.
                    reg = LocateRegistry.createRegistry(s_rmiRegistryPort);
                } catch (RemoteException re) {
                    s_rmiRegistryPort++;
                }
                
            }
            // If every port below 30000 fails, null is returned and the port field is left at
            // 30000.
            return reg;
        }
    }

}

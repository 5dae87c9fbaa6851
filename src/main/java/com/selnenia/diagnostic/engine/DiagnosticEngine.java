package com.selnenia.diagnostic.engine;

import java.util.ResourceBundle;

/**
 * DiagnosticEngine gives the utility classes the engine's one log and its
 * resource bundle.
 * 
 */
public final class DiagnosticEngine {

    /**
     * The engine's one log.
     */
    private static final DiagnosticLog s_log = new DiagnosticLog();

    /**
     * The engine's resource bundle.
     */
    private static final ResourceBundle s_resourceBundle = ResourceBundle
            .getBundle("com.selnenia.diagnostic.engine.diagnostic");

    /**
     * Returns the engine's log.
     * 
     * @return the DiagnosticLog that all lines are written to
     */
    public static DiagnosticLog getLog() {
        return s_log;
    }

    /**
     * Returns the engine's resource bundle.
     * 
     * @return the ResourceBundle holding the engine's settings
     */
    public static ResourceBundle getResourceBundle() {
        // The bundle loads when the class initializes. If it is missing, the first call to either
        // getter fails with ExceptionInInitializerError.
        return s_resourceBundle;
    }

    /**
     * Private, so the statics are reached only through the getters.
     */
    private DiagnosticEngine() {

    }

}

package com.selnenia.diagnostic.engine;

/**
 * DiagnosticLog is the engine's log: it writes each line, with its level, to
 * standard error.
 * 
 */
public class DiagnosticLog {

    /**
     * Writes a line to the log.
     * 
     * @param message
     *            the text of the line
     * @param level
     *            the level of the line
     */
    public void println(String message, int level) {
        // The level is printed as a bare number, as in "[2] text". No line is dropped for its
        // level.
        System.err.println("[" + level + "] " + message);
    }

}

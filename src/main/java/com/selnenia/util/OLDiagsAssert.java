package com.selnenia.util;

import com.selnenia.diagnostic.engine.DiagnosticEngine;

import java.io.IOException;
import java.util.Properties;

import javax.swing.JOptionPane;

/**
 * OLDiagsAssert is a class that provides facilities for a developer to insert
 * assertion statements into the program that will raise an assertion dialog if
 * triggered. It gives the ability for continuing or halting program execution.
 * It is disabled by default, and require the setting of an environment variable
 * in order to be enabled.
 * 
 */

public class OLDiagsAssert {

    /**
     * Environment variable key that needs to exist in the application's
     * environment to activate the OLDiagsAssert functionality.
     */
    public final static String ASSERT_ENV_KEY = "DIAGLOG";

    /**
     * Flag that indicates whether OLDiagsAssert is enabled.
     */
    private static boolean m_enabled = false;
    static {
        // Runs once at class load and starts an external process through SystemUtils. Only the
        // presence of DIAGLOG counts, not its value. A null result from an unsupported OS, or an
        // IOException, leaves assertions off.
        try {
            Properties p = SystemUtils.getEnvVars();
            if (p != null) {
                if (p.containsKey(ASSERT_ENV_KEY)) {
                    m_enabled = true;
                }
            }
        } catch (IOException ioe) {
            DiagnosticEngine.getLog().println("OLDiagsAssert.<init>: " + ioe.getMessage(), 95);
        }
    }

    /**
     * Returns whether OLDiagsAssert is enabled.
     * 
     * @return true if enabled (on), false if not enabled (off)
     */
    public static boolean isEnabled() {
        return m_enabled;
    }

    /**
     * A static method used for raising an assertion that will display an
     * assertion dialog.
     * 
     * @param message
     *            A String object containing the message to display within the
     *            assertion dialog.
     */
    public static void raiseAssertion(String message) {
        StringBuffer msgBuffer = new StringBuffer(message);
        msgBuffer.append("\n");
        msgBuffer.append("Click Ignore to continue program execution.");
        // The dialog returns the index into this array: 0 for Ignore, 1 for Halt.
        Object[] options = { "Ignore", "Halt" };
        // Blocks the calling thread until the user answers. This method does not check
        // isEnabled(), so callers must.
        int retval = JOptionPane.showOptionDialog(null, msgBuffer.toString(), "OLDiagsAssert",
                JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);
        // NO_OPTION equals 1, the Halt button. Closing the dialog returns CLOSED_OPTION, and
        // execution continues.
        if (retval == JOptionPane.NO_OPTION) {
            System.exit(1);
        }
    }

    /**
     * A static method used for raising an assertion that will display an
     * assertion dialog.
     * 
     * @param ex
     *            An Exception object that contains information about the
     *            exception that could lead to problems in the program.
     */
    public static void raiseAssertion(Exception ex) {
        raiseAssertion(ex.getMessage());
    }

    /**
     * Static-only class; it is never instantiated.
     */
    private OLDiagsAssert() {

    }

}

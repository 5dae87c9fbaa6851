package com.selnenia.diagnostic.obj.diagcontroller;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * DiagnosticController gives the localized strings of the group scripts. Each
 * group script is a properties ResourceBundle whose keys are
 * tokenGroup.tokenGroupId.
 * 
 */
public class DiagnosticController {

    /**
     * The one controller.
     */
    private static final DiagnosticController s_instance = new DiagnosticController();

    /**
     * Returns the one controller.
     * 
     * @return the DiagnosticController instance
     */
    public static DiagnosticController getInstance() {
        return s_instance;
    }

    /**
     * Returns the localized text of one token of a group script.
     * 
     * @param tokenGroupId
     *            the id of the token within its group
     * @param tokenGroup
     *            the name of the token group
     * @param groupScriptName
     *            the name of the group script's ResourceBundle
     * @return the localized text, or null if the group script has no such
     *         token
     * @throws DiagnosticControllerException
     *             if there is no group script of that name
     */
    public String getLocalizedString(int tokenGroupId, String tokenGroup, String groupScriptName)
            throws DiagnosticControllerException {
        ResourceBundle bundle;
        try {
            // Looked up by name for the default locale on every call.
            bundle = ResourceBundle.getBundle(groupScriptName);
        } catch (MissingResourceException mre) {
            // Wrapped so callers get one checked exception, with the MissingResourceException kept
            // as its cause.
            throw new DiagnosticControllerException("No group script " + groupScriptName, mre);
        }
        // For example, group "greeting" and id 1 give the key "greeting.1".
        String key = tokenGroup + "." + tokenGroupId;
        // containsKey avoids the MissingResourceException that getString throws for an absent key.
        // A missing token gives null instead.
        return bundle.containsKey(key) ? bundle.getString(key) : null;
    }

    private DiagnosticController() {

    }

}

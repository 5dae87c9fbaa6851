/*
 * Checks that LRUCache.getLocalizedString returns a group script's token text, returns null for an
 * absent token and throws DiagnosticControllerException when the group script can't be found.
 */
package com.selnenia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selnenia.diagnostic.obj.diagcontroller.DiagnosticControllerException;

import org.junit.Test;

public class LRUCacheTest {

    @Test
    public void givesTokenTextFromGroupScript() throws Exception {
        LRUCache cache = new LRUCache();
        // The testscript bundle is expected to hold a greeting token with id 1 but none with id 2.
        assertEquals("Hello", cache.getLocalizedString(1, "greeting", "testscript"));
        assertNull(cache.getLocalizedString(2, "greeting", "testscript"));
    }

    @Test(expected = DiagnosticControllerException.class)
    public void throwsForMissingGroupScript() throws Exception {
        new LRUCache().getLocalizedString(1, "greeting", "nosuchscript");
    }

}

/*
 * Checks that SystemUtils.getEnvVars returns the process environment, by comparing its PATH with
 * System.getenv.
 */
package com.selnenia.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SystemUtilsTest {

    @Test
    public void givesTheEnvironment() throws Exception {
        assertEquals(System.getenv("PATH"), SystemUtils.getEnvVars().getProperty("PATH"));
    }

}

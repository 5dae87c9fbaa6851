/*
 * Checks how NestableException joins its message with a nested exception's message, and how it
 * builds a stack-trace string from its chain of nested exceptions.
 */
package com.selnenia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;

import org.junit.Test;

public class NestableExceptionTest {

    @Test
    public void chainsMessages() {
        IOException inner = new IOException("inner");
        // Given a message, it is joined to the nested message by a colon and a space; given only a
        // cause, the nested message stands alone.
        assertEquals("outer: inner", new NestableException("outer", inner).getMessage());
        assertEquals("inner", new NestableException(inner).getMessage());
    }

    @Test
    public void chainsStackTracesInnermostFirst() {
        IOException inner = new IOException("inner");
        NestableException middle = new NestableException("middle", inner);
        NestableException outer = new NestableException("outer", middle);
        // The outer trace string holds the nested exceptions' traces, innermost first, and not the
        // outer one's own; with no nested exception it is null.
        assertEquals(NestableException.generateStackTraceString(inner)
                + NestableException.generateStackTraceString(middle), outer.getStackTraceString());
        assertNull(new NestableException("alone").getStackTraceString());
    }

}

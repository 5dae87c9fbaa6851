package com.selnenia.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * NestableException provides an extensible exception base class that will wrap
 * any value or object derived from Throwable, and formats the stack trace to
 * allow tracing of a nested exception backward through layers of code that have
 * caught and rethrown it.
 * 
 */
public class NestableException extends Exception {

    /**
     * The Throwable representing the underlying exception that was thrown.
     */
    private Throwable nestedException;

    /**
     * Formatted trace of the wrapped exception, captured when it is wrapped. It is null when
     * nothing was wrapped.
     */
    private String stackTrace;

    /**
     * Creates an empty exception, with no associated message.
     */
    public NestableException() {
    }

    /**
     * Creates an exception object with the given message.
     */
    public NestableException(String message) {
        super(message);
    }

    /**
     * Creates an exception object wtih the given Throwable object.
     */
    public NestableException(Throwable nestedException) {
        this.nestedException = nestedException;
        // The trace is rendered once here, so later reads return this stored text.
        this.stackTrace = generateStackTraceString(nestedException);
    }

    /**
     * Creates an exception object with the given message and Throwable object.
     */
    public NestableException(String message, Throwable nestedException) {
        this(message);
        this.nestedException = nestedException;
        this.stackTrace = generateStackTraceString(nestedException);
    }

    /**
     * Utility method to generate a formatted stack trace from the given
     * Throwable object.
     */
    public static String generateStackTraceString(Throwable thr) {
        StringWriter sw = new StringWriter();
        // printStackTrace writes the throwable's trace and its cause chain into the string.
        thr.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * Returns the exception that led to wrapping the exception with a
     * NestableException object.
     */
    public Throwable getNestedException() {
        return nestedException;
    }

    /**
     * Returns a String object containing the formatted stack trace of this
     * exception object. If the stack trace was generated from a wrapped
     * exception (the nested exception), it will be traced back through all the
     * nested exceptions that are based on NestableException.
     */
    public String getStackTraceString() {
        // With no wrapped exception there is no trace, even when a message was given.
        if (nestedException == null) {
            return null;
        }
        StringBuffer traceBuffer = new StringBuffer();
        // Inner NestableException traces come first, so the deepest layer prints at the top and
        // the trace captured for this wrapper prints last.
        if (nestedException instanceof NestableException) {
            traceBuffer.append(((NestableException) nestedException).getStackTraceString());
        }
        traceBuffer.append(stackTrace);
        return traceBuffer.toString();
    }

    /**
     * Override of the Throwable.getMessage() method in order to chain the
     * messages of all nested exceptions, if any. Returns a String object
     * containing the message for this exception object, and if it is based on a
     * wrapped exception (thrown from lower layers), it will recurse backward to
     * return the chained messages.
     */
    public String getMessage() {
        String superMessage = super.getMessage();
        if (getNestedException() == null) {
            return superMessage;
        }
        StringBuffer message = new StringBuffer();
        String nestedMessage = getNestedException().getMessage();
        // Example: "load failed" wrapping an exception whose message is "disk full" gives "load
        // failed: disk full". A nested NestableException adds its own chain the same way.
        if (superMessage != null) {
            message.append(superMessage).append(": ").append(nestedMessage);
        } else {
            message.append(nestedMessage);
        }
        return message.toString();
    }

    /**
     * Override of the Throwable.toString() method in order to chain all nested
     * messages, if any. Returns a String object containing the message for this
     * exception object, recursing if necessary to capture all of the messages
     * for exceptions in a nested exception chain.
     */
    public String toString() {
        // super.toString() already calls getMessage(), so the chained message appears there. The
        // nested exception's toString() is then appended directly after it.
        StringBuffer message = new StringBuffer(super.toString());
        if (getNestedException() != null) {
            message.append(getNestedException());
        }
        return message.toString();
    }
}

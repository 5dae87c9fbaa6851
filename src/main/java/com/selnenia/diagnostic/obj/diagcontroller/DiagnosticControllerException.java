package com.selnenia.diagnostic.obj.diagcontroller;

import com.selnenia.util.NestableException;

/**
 * DiagnosticControllerException is thrown by the DiagnosticController when it
 * can't answer a request.
 * 
 */
public class DiagnosticControllerException extends NestableException {

    /**
     * Creates an exception object with the given message and Throwable object.
     */
    public DiagnosticControllerException(String message, Throwable nestedException) {
        // The cause is kept so NestableException can chain its message and stack trace behind this
        // one.
        super(message, nestedException);
    }

}

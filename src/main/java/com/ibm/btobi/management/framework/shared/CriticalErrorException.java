package com.ibm.btobi.management.framework.shared;

/**
 * Thrown when the management framework meets an error it cannot work on with, such as an
 * agent configuration that could not be read.
 */
public class CriticalErrorException extends Exception {

    /**
     * @param   message  the text of the error.
     */
    public CriticalErrorException(String message) {
        super(message);
    }
}

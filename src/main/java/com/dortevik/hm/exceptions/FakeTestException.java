/*
 * Unchecked exception with a fixed message, so it can be thrown anywhere without a throws clause.
 */
package com.dortevik.hm.exceptions;

public class FakeTestException extends RuntimeException {
    public FakeTestException() {
        super("Fake crash for testing");
    }
}

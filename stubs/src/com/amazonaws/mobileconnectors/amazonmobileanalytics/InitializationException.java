/*
 * Stand-in for AWS Mobile Analytics' InitializationException: thrown when a manager can't be made.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class InitializationException extends Exception {

    public InitializationException(String message) {
        super(message);
    }
}

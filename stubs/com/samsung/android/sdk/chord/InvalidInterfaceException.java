// Stand-in for the Chord SDK's InvalidInterfaceException: start() was given an interface type
// that is not available.
package com.samsung.android.sdk.chord;

public class InvalidInterfaceException extends Exception {
    public InvalidInterfaceException(String message) {
        super(message);
    }
}

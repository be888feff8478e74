/*
 * start takes no arguments, so each service must set itself up from state it already holds.
 */
package app.sdk.impl;

/**
 * A part of the SDK that SdkImpl starts.
 */
public interface SdkService {
    void start();
}

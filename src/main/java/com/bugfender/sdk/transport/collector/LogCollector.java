/*
 * Defines a collector that is started and stopped by its owner.
 */
package com.bugfender.sdk.transport.collector;

public interface LogCollector {

    void start();

    void stop();
}

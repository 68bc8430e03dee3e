/*
 * Declares a single yes-or-no check, isEnabled, for implementers to answer.
 */
package com.bugfender.sdk.device.availability;

public interface Availability {

    boolean isEnabled();
}

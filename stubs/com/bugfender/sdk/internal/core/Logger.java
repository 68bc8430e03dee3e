// Stand-in for the Bugfender SDK's logger interface: the six calls TraceCollector makes; the library's caller
// hands an implementation in. Not the vendor's code.
package com.bugfender.sdk.internal.core;

public interface Logger {

    void verbose(String tag, String message);

    void debug(String tag, String message);

    void info(String tag, String message);

    void warning(String tag, String message);

    void error(String tag, String message);

    void wtf(String tag, String message);
}

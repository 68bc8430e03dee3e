/*
 * Pins down TraceLine.parse on single logcat lines. A valid line yields its priority, tag and
 * message, and the space-padded pid in parentheses is accepted and left out of the tag. A line
 * without the letter/tag( layout, or with an unrecognised priority letter, must raise
 * TraceException.
 */
package com.bugfender.sdk.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.bugfender.sdk.transport.exception.TraceException;
import com.bugfender.sdk.transport.trace.Priority;
import com.bugfender.sdk.transport.trace.TraceLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TraceLineTest {

    @Test
    public void parsesPriorityTagAndMessageOfALogcatLine() {
        TraceLine line = TraceLine.parse("W/BluetoothGatt( 2301): onClientConnectionState() - status=133");

        assertEquals(Priority.WARNING, line.getPriority());
        assertEquals("BluetoothGatt", line.getTag());
        assertEquals("onClientConnectionState() - status=133", line.getMessage());
    }

    @Test
    public void rejectsALineOutOfFormatOrWithAnUnknownPriority() {
        for (String invalid : new String[] {"--------- beginning of main", "X/Tag(12): unknown priority letter"}) {
            try {
                TraceLine.parse(invalid);
                // This is reached only if parse returned. The catch below is the passing path for
                // each invalid input.
                fail("parsed " + invalid);
            } catch (TraceException expected) {
                // an invalid trace
            }
        }
    }
}

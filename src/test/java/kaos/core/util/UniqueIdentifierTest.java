package kaos.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class UniqueIdentifierTest {

    /** An id made 40 s after the previous one (a gap that overflowed the short adjustment) carries the current time. */
    @Test
    public void idAfterALongGapCarriesTheCurrentTime() throws Exception {
        // lastTime is a private static field, hence reflection and a null target; it stands for
        // the previous id's time.
        Field lastTime = UniqueIdentifier.class.getDeclaredField("lastTime");
        lastTime.setAccessible(true);
        long now = System.currentTimeMillis();
        lastTime.setLong(null, now - 40000);
        String id = UniqueIdentifier.GenerateUID();
        // Characters 9-12 are the high 16 bits and 0-7 the low 32 bits of the time;
        // "0000abcd-0012-" gives 0x120000abcd.
        long time = Long.parseLong(id.substring(9, 13), 16) << 32 | Long.parseLong(id.substring(0, 8), 16);
        // Within a second of now, not 40 s back.
        assertTrue(id, Math.abs(time - now) < 1000);
    }

    /** Once the clock has been seen going back, later ids keep the clock sequence then chosen. */
    @Test
    public void clockSequenceChosenAfterTheClockWentBackIsKept() throws Exception {
        Field lastTime = UniqueIdentifier.class.getDeclaredField("lastTime");
        lastTime.setAccessible(true);
        // A previous time a minute ahead looks like the clock went back.
        lastTime.setLong(null, System.currentTimeMillis() + 60000);
        String afterSetBack = UniqueIdentifier.GenerateUID();
        String next = UniqueIdentifier.GenerateUID();
        // Characters 19-22 hold the clock sequence.
        assertEquals(afterSetBack.substring(19, 23), next.substring(19, 23));
    }
}

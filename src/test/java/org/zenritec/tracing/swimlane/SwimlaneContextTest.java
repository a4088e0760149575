/*
 * Tests SwimlaneContext: the swimlane comes from the role entry of an AppContext's metadata, and
 * default, empty and null all count as the default swimlane. It also checks that a swimlane
 * injected inside a trace is read back from the thread context.
 */
package org.zenritec.tracing.swimlane;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.zenritec.core.application.AppContext;
import org.zenritec.core.application.AppInstance;
import org.zenritec.sdk.toolkit.util.collection.CollUtil;
import org.zenritec.tracing.Tracing;

class SwimlaneContextTest {

    @Test
    void swimlaneComesFromTheAppMetadata() {
        AppContext blue = new AppContext(new AppInstance(CollUtil.unmodifiableMap("role", "blue")));
        // The role entry supplies the swimlane; metadata without it gives an empty Optional.
        assertEquals(Optional.of("blue"), SwimlaneContext.getSwimlane(blue));
        assertEquals(Optional.empty(), SwimlaneContext.getSwimlane(new AppContext(new AppInstance(CollUtil.map()))));
        // surefire starts the tests with -Dapp.metadata.role=gray
        assertEquals(Optional.of("gray"), SwimlaneContext.getSwimlane());
        assertTrue(SwimlaneContext.isSwimlaneEnabled());
    }

    @Test
    void defaultSwimlaneIsDefaultOrEmpty() {
        assertTrue(SwimlaneContext.isDefaultSwimLane("default"));
        assertTrue(SwimlaneContext.isDefaultSwimLane(""));
        assertTrue(SwimlaneContext.isDefaultSwimLane(null));
        // Any other name, such as gray, is not the default swimlane.
        assertFalse(SwimlaneContext.isDefaultSwimLane("gray"));
    }

    @Test
    void injectedSwimlaneTravelsWithTheTrace() {
        Tracing.traceOperation("op", span -> {
            // Injected and read back inside the same span on the same thread.
            SwimlaneContext.inject("blue");
            assertEquals(Optional.of("blue"), SwimlaneContext.getSwimlaneFromThreadContext());
        });
    }

}

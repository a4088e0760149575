/*
 * Tests the bridge that TracerBridgeFactory hands out and two bridge implementations. Each bridge
 * runs inside a span opened by Tracing.traceOperation, and the tests check baggage round trips and
 * inputs that inject must ignore.
 */
package org.zenritec.tracing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.zenritec.core.tracer.TracerBridge;
import org.zenritec.core.tracer.TracerBridgeFactory;
import org.zenritec.sdk.toolkit.util.collection.CollUtil;

class TracerBridgeTest {

    private final TracerBridge[] bridges = {new SkyWalkingTracerBridge(), new TracingTracerBridge()};

    @Test
    void factoryHandsOutTheRegisteredBridge() {
        // Passes only when the highest-priority registered provider yields a
        // SkyWalkingTracerBridge.
        assertInstanceOf(SkyWalkingTracerBridge.class, TracerBridgeFactory.getTracerBridge());
    }

    @Test
    void injectedBaggageComesBackInsideASpan() {
        Map<String, String> baggage = CollUtil.map();
        baggage.put("user", "alice");
        baggage.put("z-role", "gray");
        for (TracerBridge bridge : bridges) {
            // assertEquals compares whole maps, so both entries must come back unchanged and
            // nothing else may appear.
            Tracing.traceOperation("op", span -> assertEquals(baggage, bridge.inject(baggage).getBaggage()));
        }
    }

    @Test
    void injectTagsNothingForNoEntriesOrMoreThanTwenty() {
        Map<String, String> tooMany = CollUtil.map();
        // i runs from 0 to 20, which gives 21 entries, one more than the limit the test name
        // states.
        for (int i = 0; i <= 20; i++) {
            tooMany.put("key" + i, "value");
        }
        for (TracerBridge bridge : bridges) {
            Tracing.traceOperation("op", span -> {
                // Empty, null and oversized maps are chained in one span; the baggage must still
                // be empty afterwards, so none of them may tag anything.
                bridge.inject(CollUtil.map()).inject(null).inject(tooMany);
                assertEquals(Collections.emptyMap(), bridge.getBaggage());
            });
        }
    }

}

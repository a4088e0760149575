package org.zenritec.tracing;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import org.junit.jupiter.api.Test;
import org.zenritec.core.tracer.TracerBridgeFactory;

class TracerBridgeTest {

    @Test
    void factoryHandsOutTheRegisteredBridge() {
        assertInstanceOf(SkyWalkingTracerBridge.class, TracerBridgeFactory.getTracerBridge());
    }

}

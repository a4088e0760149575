/*
 * Supplies a new SkyWalkingTracerBridge on each call, reported with priority 0.
 */
package org.zenritec.tracing;

import org.zenritec.core.tracer.TracerBridge;
import org.zenritec.core.tracer.TracerBridgeProvider;

public class SkyWalkingTracerBridgeProvider implements TracerBridgeProvider {

    @Override
    public TracerBridge getTracerBridge() {
        return new SkyWalkingTracerBridge();
    }

    @Override
    public Integer getPriority() {
        return 0;
    }

}

/*
 * Service interface that TracerBridgeFactory discovers; the provider with the largest priority
 * supplies the bridge.
 */
package org.zenritec.core.tracer;

public interface TracerBridgeProvider {

    TracerBridge getTracerBridge();

    Integer getPriority();

}

/*
 * Picks a TracerBridge once, at class initialization, from the TracerBridgeProvider services that
 * ServiceLoader finds, and returns that same bridge on every call.
 */
package org.zenritec.core.tracer;

import java.util.Comparator;
import java.util.ServiceLoader;
import java.util.stream.StreamSupport;

/**
 * 获取优先级最高的已注册{@link TracerBridgeProvider}所提供的TracerBridge
 */
public final class TracerBridgeFactory {

    /**
     * The highest getPriority wins, and a tie keeps the provider found first; with no provider
     * registered, the bridge is null.
     */
    private static final TracerBridge TRACER_BRIDGE = StreamSupport
        .stream(ServiceLoader.load(TracerBridgeProvider.class).spliterator(), false)
        .max(Comparator.comparing(TracerBridgeProvider::getPriority))
        .map(TracerBridgeProvider::getTracerBridge).orElse(null);

    private TracerBridgeFactory() {
    }

    public static TracerBridge getTracerBridge() {
        return TRACER_BRIDGE;
    }

}

package org.zenritec.core.tracer;

/**
 * 提供TracerBridge, 通过ServiceLoader注册, 优先级高者生效
 */
public interface TracerBridgeProvider {

    TracerBridge getTracerBridge();

    Integer getPriority();

}

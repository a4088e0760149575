package org.zenritec.core.tracer;

import java.util.Map;

/**
 * 链路追踪桥接: 当前链路的traceId与随链路透传的数据
 */
public interface TracerBridge {

    String getTraceId();

    Map<String, String> getBaggage();

    TracerBridge inject(Map<String, String> attributes);

}

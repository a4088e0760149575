/*
 * Reads the current trace id and baggage; inject returns a bridge, so calls can be chained.
 */
package org.zenritec.core.tracer;

import java.util.Map;

public interface TracerBridge {

    String getTraceId();

    Map<String, String> getBaggage();

    TracerBridge inject(Map<String, String> attributes);

}

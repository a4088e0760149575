/*
 * Looks up a tracer ID for a given thread.
 */
package org.zenritec.tracing.tracer;

public interface TracerIdRetriever {

    String getTracerId(Thread thread);

}

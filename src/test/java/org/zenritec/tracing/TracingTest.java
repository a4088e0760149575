/*
 * Tests Tracing: traceOperation keeps a trace open only while the consumer runs, even when it
 * throws, and taskExecutorWithTID carries the caller's trace to pool threads. It also checks that
 * errorSpan writes one error log entry per call to a MockSpan and cuts long cause chains.
 */
package org.zenritec.tracing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.opentracing.mock.MockSpan;
import io.opentracing.mock.MockTracer;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.zenritec.core.tracer.TracerBridge;
import org.zenritec.core.tracer.TracerBridgeFactory;

class TracingTest {

    /**
     * JUnit creates a new test instance per test, so each test logs to a fresh MockSpan whose
     * entries it reads back.
     */
    private final MockSpan span = new MockTracer().buildSpan("op").startManual();

    private final TracerBridge bridge = TracerBridgeFactory.getTracerBridge();

    @Test
    void traceOperationRunsTheConsumerInATraceUntilItEnds() {
        // A one-element array lets the lambda pass the id out, because captured locals must be
        // effectively final.
        String[] traceId = new String[1];
        Tracing.traceOperation("op", span -> {
            traceId[0] = bridge.getTraceId();
            assertNotNull(Tracing.activeSpan());
        });
        // N/A is the id when no trace is active: inside the span the id must differ from it, and
        // after the span it must be N/A again.
        assertNotEquals("N/A", traceId[0]);
        assertEquals("N/A", bridge.getTraceId());

        assertThrows(IllegalStateException.class, () -> Tracing.traceOperation("op", span -> {
            throw new IllegalStateException();
        }));
        // The trace must also end when the consumer throws, and the IllegalStateException reaches
        // the caller.
        assertEquals("N/A", bridge.getTraceId());
    }

    @Test
    void taskExecutorWithTIDRunsTasksInTheCallersTrace() throws Exception {
        ThreadPoolTaskExecutor executor = Tracing.taskExecutorWithTID();
        executor.initialize();
        String[] traceId = new String[1];
        Future<?>[] seen = new Future<?>[1];
        Tracing.traceOperation("op", span -> {
            traceId[0] = bridge.getTraceId();
            // Submitted from inside the span, the task runs on a pool thread and must still report
            // the caller's trace id.
            seen[0] = executor.submit(bridge::getTraceId);
        });
        assertEquals(traceId[0], seen[0].get());
        // Submitted outside any span, the task sees no trace.
        assertEquals("N/A", executor.submit(bridge::getTraceId).get());
        executor.shutdown();
    }

    @Test
    void errorSpanLogsTheException() {
        long before = System.currentTimeMillis();
        Tracing.errorSpan(span, new IllegalStateException("boom"));
        // A null exception still adds a second log entry.
        Tracing.errorSpan(span, null);

        Map<String, ?> error = span.logEntries().get(0).fields();
        assertEquals("error", error.get("event"));
        assertEquals(IllegalStateException.class.getName(), error.get("error.kind"));
        assertEquals("boom", error.get("message"));
        String stack = (String) error.get("stack");
        assertTrue(stack.startsWith("java.lang.IllegalStateException: boom"), stack);
        assertTrue(stack.contains("at " + getClass().getName()), stack);
        // The logged time may not be earlier than the moment taken just before the call.
        assertTrue((Long) error.get("time") >= before);
        Map<String, ?> missing = span.logEntries().get(1).fields();
        // For a null exception the message is fixed text and the stack is empty.
        assertEquals("Exception is null", missing.get("message"));
        assertEquals("", missing.get("stack"));
    }

    @Test
    void errorSpanWritesTheCausesUntilFourThousandChars() {
        IOException deep = new IOException("deep", new IOException("deeper"));
        // 1000 identical frames on the middle exception make its trace far longer than the cut.
        StackTraceElement[] frames = new StackTraceElement[1000];
        Arrays.fill(frames, new StackTraceElement("Frame", "call", "Frame.java", 1));
        deep.setStackTrace(frames);
        RuntimeException top = new RuntimeException("top", deep);
        // With no frames on the top exception, the text reaches its first cause at once.
        top.setStackTrace(new StackTraceElement[0]);
        Tracing.errorSpan(span, top);

        String stack = (String) span.logEntries().get(0).fields().get("stack");
        assertTrue(stack.contains("java.io.IOException: deep"), stack);
        // The text must include the first cause's header and end between 4000 and 4100 characters,
        // so the innermost cause, deeper, never fits.
        assertTrue(stack.length() > 4000 && stack.length() < 4100, stack);
        assertFalse(stack.contains("deeper"), stack);
    }

}

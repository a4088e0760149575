/*
 * Stand-in for the Apache SkyWalking Java agent, for the tests and the example: attached with
 * -javaagent, it keeps traces inside one JVM and reports nothing. It fills in only the toolkit
 * calls this library makes; with the real agent attached it is not used.
 */

import static net.bytebuddy.matcher.ElementMatchers.isConstructor;
import static net.bytebuddy.matcher.ElementMatchers.named;
import static net.bytebuddy.matcher.ElementMatchers.takesArguments;

import java.lang.instrument.Instrumentation;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import net.bytebuddy.agent.builder.AgentBuilder;
import net.bytebuddy.asm.Advice;
import net.bytebuddy.description.method.MethodDescription;
import net.bytebuddy.matcher.ElementMatcher;

public class SkyWalkingAgent {

    /** A trace: its id and the values tagged under each key. */
    public static final class Trace {
        public final String id = UUID.randomUUID().toString().replace("-", "");
        public final Map<String, Set<String>> tags = new ConcurrentHashMap<>();
    }

    /** Each thread's open spans, newest first, each with the trace it belongs to. */
    public static final ThreadLocal<Deque<Trace>> SPANS = ThreadLocal.withInitial(ArrayDeque::new);

    /** The trace active where each RunnableWrapper or CallableWrapper was made. */
    public static final Map<Object, Trace> CARRIED = Collections.synchronizedMap(new WeakHashMap<>());

    private static final String TOOLKIT = "org.apache.skywalking.apm.toolkit.";

    public static void premain(String args, Instrumentation instrumentation) {
        new AgentBuilder.Default()
            .type(named(TOOLKIT + "opentracing.SkywalkingSpanBuilder"))
            .transform(advice(Start.class, named("startManual")))
            .type(named(TOOLKIT + "opentracing.SkywalkingSpan"))
            .transform(advice(Finish.class, named("finish").and(takesArguments(1))))
            .type(named(TOOLKIT + "trace.ActiveSpan"))
            .transform(advice(Tag.class, named("tag")))
            .type(named(TOOLKIT + "trace.TraceContext"))
            .transform(advice(TraceId.class, named("traceId")))
            .type(named("org.zenritec.sdk.tracer.TracerContext"))
            .transform(advice(TargetValue.class, named("getTargetValue")))
            .type(named(TOOLKIT + "trace.RunnableWrapper").or(named(TOOLKIT + "trace.CallableWrapper")))
            .transform(advice(Capture.class, isConstructor()))
            .transform(advice(Carry.class, named("run").or(named("call"))))
            .installOn(instrumentation);
    }

    private static AgentBuilder.Transformer advice(Class<?> advice,
        ElementMatcher<? super MethodDescription> methods) {
        return (builder, type, loader, module, domain) -> builder.visit(Advice.to(advice).on(methods));
    }

    public static Trace active() {
        return SPANS.get().peek();
    }

    public static void tag(String key, String value) {
        Trace trace = active();
        if (trace != null) {
            trace.tags.computeIfAbsent(key, k -> new CopyOnWriteArraySet<>()).add(value);
        }
    }

    static class Start {
        @Advice.OnMethodExit
        static void exit() {
            Deque<Trace> spans = SPANS.get();
            spans.push(spans.isEmpty() ? new Trace() : spans.peek());
        }
    }

    static class Finish {
        @Advice.OnMethodExit
        static void exit() {
            SPANS.get().poll();
        }
    }

    static class Tag {
        @Advice.OnMethodEnter
        static void enter(@Advice.Argument(0) String key, @Advice.Argument(1) String value) {
            tag(key, value);
        }
    }

    static class TraceId {
        @Advice.OnMethodExit
        static void exit(@Advice.Return(readOnly = false) String id) {
            Trace trace = active();
            id = trace == null ? "N/A" : trace.id;
        }
    }

    static class TargetValue {
        @Advice.OnMethodExit
        static void exit(@Advice.Argument(0) String key, @Advice.Return(readOnly = false) Set<String> values) {
            Trace trace = active();
            values = trace == null ? Collections.emptySet() : trace.tags.getOrDefault(key, Collections.emptySet());
        }
    }

    static class Capture {
        @Advice.OnMethodExit
        static void exit(@Advice.This Object wrapper) {
            CARRIED.put(wrapper, active());
        }
    }

    static class Carry {
        @Advice.OnMethodEnter
        static Deque<Trace> enter(@Advice.This Object wrapper) {
            Deque<Trace> own = SPANS.get();
            Deque<Trace> carried = new ArrayDeque<>();
            Trace trace = CARRIED.get(wrapper);
            if (trace != null) {
                carried.push(trace);
            }
            SPANS.set(carried);
            return own;
        }

        @Advice.OnMethodExit(onThrowable = Throwable.class)
        static void exit(@Advice.Enter Deque<Trace> own) {
            SPANS.set(own);
        }
    }

}

/*
 * Demo that injects each key=value argument as baggage inside a span named example. It then prints
 * the trace id, the baggage, the thread's swimlane and the id a pooled task sees; after the span
 * it prints the trace id again and the instance's swimlane.
 */
package org.zenritec.tracing;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.zenritec.core.tracer.TracerBridge;
import org.zenritec.core.tracer.TracerBridgeFactory;
import org.zenritec.sdk.toolkit.util.collection.CollUtil;
import org.zenritec.tracing.swimlane.SwimlaneContext;

/**
 * 示例: 在一个span中注入参数中的key=value, 并打印链路信息. 运行方式见README
 */
public class TracingExample {

    public static void main(String[] args) {
        TracerBridge bridge = TracerBridgeFactory.getTracerBridge();
        ThreadPoolTaskExecutor executor = Tracing.taskExecutorWithTID();
        // A ThreadPoolTaskExecutor must be initialized before tasks are submitted, and it is shut
        // down at the end so its threads stop.
        executor.initialize();
        Tracing.traceOperation("example", span -> {
            Map<String, String> baggage = CollUtil.map();
            for (String arg : args) {
                String[] pair = arg.split("=", 2);
                // A limit of 2 keeps any later = in the value, so a=b=c maps a to b=c; an argument
                // without = throws ArrayIndexOutOfBoundsException.
                baggage.put(pair[0], pair[1]);
            }
            bridge.inject(baggage);
            System.out.println("trace id: " + bridge.getTraceId());
            System.out.println("baggage: " + bridge.getBaggage());
            System.out.println("swimlane of the trace: " + SwimlaneContext.getSwimlaneFromThreadContext().get());
            System.out.println("trace id on the pool: "
                + CompletableFuture.supplyAsync(bridge::getTraceId, executor).join());
        });
        System.out.println("trace id after the span: " + bridge.getTraceId());
        System.out.println("swimlane of this instance: " + SwimlaneContext.getSwimlane().orElse(""));
        executor.shutdown();
    }

}

/*
 * Static access to the current trace: traceId passes straight through to the SkyWalking toolkit,
 * while getTargetValue ignores its key in its own body.
 */
package org.zenritec.sdk.tracer;

import java.util.Collections;
import java.util.Set;

import org.apache.skywalking.apm.toolkit.trace.TraceContext;

/**
 * 当前链路的工具类, 与SkyWalking的TraceContext相同: 运行时由链路追踪agent提供结果.
 * 未挂载agent时没有链路, 故方法体本身返回空值.
 */
public class TracerContext {

    public static String traceId() {
        return TraceContext.traceId();
    }

    /**
     * 当前链路中tag键key下的值; 由agent提供, 未挂载agent时为空集合
     */
    public static Set<String> getTargetValue(String key) {
        return Collections.emptySet();
    }

}

/*
 * Reads and propagates swimlane tags. The static tag comes from the "role" entry of the
 * application instance metadata. The per-request tag travels as the "z-role" baggage entry through
 * whichever TracerBridge the factory supplies. inject writes the entry that
 * getSwimlaneFromThreadContext reads back.
 */
package org.zenritec.tracing.swimlane;

import java.util.Optional;

import org.zenritec.core.application.AppContext;
import org.zenritec.core.application.AppInstance;
import org.zenritec.core.tracer.TracerBridgeFactory;
import org.zenritec.sdk.toolkit.util.collection.CollUtil;
import org.zenritec.sdk.toolkit.util.lang.StrUtil;

/**
 * 泳道相关接口
 */
public class SwimlaneContext {

    public static final String METADATA_ROLE_KEY = "role";

    /**
     * 获取泳道标, 基于传入的Context实例, 为null时使用当前应用实例
     *
     * @see #getSwimlane()
     */
    public static Optional<String> getSwimlane(AppContext appContext) {
        AppContext context = appContext != null ? appContext
            : AppContext.getAppContextInstance();
        AppInstance instance = context.getAppInstance();
        // A non-String metadata value fails this cast with ClassCastException.
        String swimlane = (String) instance.getAppMetadata().get(METADATA_ROLE_KEY);
        return Optional.ofNullable(swimlane);
    }

    /**
     * 获取泳道标, 基于当前应用实例
     *
     * @see #getSwimlane(AppContext) 对标函数
     */
    public static Optional<String> getSwimlane() {
        return getSwimlane(null);
    }

    public static Optional<String> getSwimlaneFromThreadContext() {
        // A missing "z-role" entry yields an Optional holding "", not an empty Optional.
        return Optional.ofNullable(TracerBridgeFactory.getTracerBridge().getBaggage()
            .getOrDefault("z-role", ""));
    }

    /**
     * 注入泳道标, 通过TracerBridge随链路透传
     */
    public static void inject(String swimlaneTag) {
        // Passes a one-entry map, so the bridge's 20-entry limit is never hit here.
        TracerBridgeFactory.getTracerBridge().inject(CollUtil.unmodifiableMap("z-role", swimlaneTag));
    }

    /**
     * 泳道功能已启用<br>
     * 如果应用元数据中{@link #METADATA_ROLE_KEY}配置了非default的值,则判为泳道功能已启用.
     */
    public static boolean isSwimlaneEnabled() {
        // A missing role counts as "default". Example: role "gray" gives true; no role or
        // "default" gives false.
        return !"default".equals(getSwimlane().orElse("default"));
    }

    public static boolean isDefaultSwimLane(String swimlane) {
        // Treats the literal "default" and anything StrUtil.isEmpty accepts as the default lane.
        return "default".equals(swimlane) || StrUtil.isEmpty(swimlane);
    }

}

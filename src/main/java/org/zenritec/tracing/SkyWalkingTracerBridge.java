/*
 * Bridges the core TracerBridge API onto SkyWalking span tags. inject writes each attribute as a
 * tag, plus an index tag listing all the attribute keys. getBaggage reads that index back through
 * TracerContext and looks up each listed key in turn. So getBaggage only returns keys that inject
 * put in the index.
 */
package org.zenritec.tracing;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.skywalking.apm.toolkit.trace.ActiveSpan;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;
import org.zenritec.core.tracer.TracerBridge;
import org.zenritec.sdk.toolkit.util.collection.CollUtil;
import org.zenritec.sdk.toolkit.util.lang.StrUtil;
import org.zenritec.sdk.tracer.TracerContext;

public class SkyWalkingTracerBridge implements TracerBridge {

    /**
     * Shared result for every getBaggage call that finds no key list.
     */
    public static final Map<String, String> EMPTY = CollUtil.map();

    // 最大允许注入TAG的个数
    private static final Integer MAX_SIZE = 20;

    /**
     * Tag whose value is the ';'-joined list of injected keys, e.g. "z-role;a".
     */
    private static final String EXTRA_KEYS_TAG = "extrakeys";

    protected Logger log = LoggerFactory.getLogger(getClass());

    @Override
    public String getTraceId() {
        return TracerContext.traceId();
    }

    @Override
    public Map<String, String> getBaggage() {
        // Only the first value of each returned set is used, both here and for each key below.
        Set<String> keyValue = TracerContext.getTargetValue(EXTRA_KEYS_TAG);
        if (!CollectionUtils.isEmpty(keyValue)) {
            Map<String, String> result = CollUtil.map();
            // Example: the index value "z-role; a" yields the keys "z-role" and "a". A key with no
            // value is left out of the result rather than mapped to null.
            List<String> keys = StrUtil.splitTrim(keyValue.iterator().next(), ";");
            keys.forEach(it -> {
                Set<String> values = TracerContext.getTargetValue(it);
                if (!CollectionUtils.isEmpty(values)) {
                    result.put(it, values.iterator().next());
                }
            });
            return Collections.unmodifiableMap(result);
        }
        return EMPTY;
    }

    @Override
    public SkyWalkingTracerBridge inject(Map<String, String> attributes) {
        if (attributes == null || attributes.isEmpty()) {
            return this;
        }
        if (attributes.size() > MAX_SIZE) {
            log.error("The amount of injected data must be less than {} .", MAX_SIZE);
            return this;
        }
        Set<String> keys = attributes.keySet();
        // The index tag is written before the entries so that getBaggage can find every key that
        // follows.
        ActiveSpan.tag(EXTRA_KEYS_TAG, CollUtil.joinIterable(keys, ";"));

        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            ActiveSpan.tag(entry.getKey(), entry.getValue());
        }
        return this;
    }

}

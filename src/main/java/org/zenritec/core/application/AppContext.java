/*
 * Collects the JVM system properties whose names start with app.metadata. into a map keyed by the
 * rest of each name. It wraps that map in an AppInstance and keeps one such context as a shared
 * instance; other contexts can be built from any AppInstance.
 */
package org.zenritec.core.application;

import java.util.Map;

import org.zenritec.sdk.toolkit.util.collection.CollUtil;

/**
 * 应用上下文. 当前应用实例的元数据取自JVM系统属性{@code app.metadata.KEY}, 以KEY为键
 */
public class AppContext {

    private static final String METADATA_PREFIX = "app.metadata.";

    /**
     * Built once during class initialization, so properties set after that are never seen here.
     */
    private static final AppContext INSTANCE = new AppContext(new AppInstance(systemMetadata()));

    private final AppInstance appInstance;

    public AppContext(AppInstance appInstance) {
        this.appInstance = appInstance;
    }

    public AppInstance getAppInstance() {
        return appInstance;
    }

    public static AppContext getAppContextInstance() {
        return INSTANCE;
    }

    private static Map<String, Object> systemMetadata() {
        Map<String, Object> metadata = CollUtil.map();
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith(METADATA_PREFIX)) {
                // For example, -Dapp.metadata.role=gray is stored as key role with value gray.
                metadata.put(name.substring(METADATA_PREFIX.length()), System.getProperty(name));
            }
        }
        return metadata;
    }

}

/*
 * Holds the metadata map it was given by reference, without copying it, and returns that same map
 * to callers.
 */
package org.zenritec.core.application;

import java.util.Map;

public class AppInstance {

    private final Map<String, Object> appMetadata;

    public AppInstance(Map<String, Object> appMetadata) {
        this.appMetadata = appMetadata;
    }

    public Map<String, Object> getAppMetadata() {
        return appMetadata;
    }

}

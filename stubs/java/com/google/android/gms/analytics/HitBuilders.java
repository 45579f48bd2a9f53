/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics.HitBuilders): not served on any
 * registry. Builds the hit parameters only; it sends nothing.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    /**
     * Parameters of a screen-view hit.
     */
    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> params = new HashMap<String, String>();
            params.put("&t", "screenview");
            return params;
        }
    }
}

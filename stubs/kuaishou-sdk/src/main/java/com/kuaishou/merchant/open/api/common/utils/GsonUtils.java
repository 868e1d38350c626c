// Stands in for the Kuaishou merchant open-platform SDK (not on Maven Central): only what 002_api and 003_domain use.
package com.kuaishou.merchant.open.api.common.utils;

import com.google.gson.Gson;

public final class GsonUtils {
    private static final Gson GSON = new Gson();

    private GsonUtils() {
    }

    public static String toJSON(Object object) {
        return GSON.toJson(object);
    }
}

package com.meishu.sdk.core.utils;

import com.google.gson.Gson;

/** Stand-in for the Meishu SDK's GsonUtils: one shared Gson. */
public class GsonUtils {
    public static final Gson gson = new Gson();
}

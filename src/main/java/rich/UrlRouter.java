package rich;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UrlRouter {
    private static UrlRouter instance = new UrlRouter();
    public static Map<String, Class<?>> nativeClasses = new HashMap<>();

    public static UrlRouter getInstance() {
        return instance;
    }

    private UrlRouter() {
    }

    public boolean handleIntent(Activity activity, Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) {
            return false;
        }
        String strUri = uri.toString();
        if (TextUtils.isEmpty(strUri)) {
            return false;
        }
        String strPath = uri.getPath();
        if (TextUtils.isEmpty(strPath)) {
            return false;
        }
        if (!UrlNavigator.isAppUrl(strUri)) {
            return false;
        }
        UrlParams params = UrlParser.parse(strUri);
        Set<String> allKeys = params.keys();
        boolean needLogin = TextUtils.equals("1", params.get("need_login"));
        boolean needLoginYK = TextUtils.equals("1", params.get("need_yk_login"));
        if (TextUtils.equals("/jump", strPath)) {
            String inUrl = params.get("url");
            Bundle bundle = new Bundle();
            bundle.putString("extra_url", inUrl);
            bundle.putString("extra_uri", strUri);
            if (!needLogin && !needLoginYK) {
                UrlNavigator.startBrowser(activity, bundle);
                return true;
            }
            if (needLoginYK) {
                UrlNavigator.startBrowser(activity, bundle);
                return true;
            }
            UrlNavigator.startBrowser(activity, bundle);
            return true;
        } else if (TextUtils.equals("/native", strPath)) {
            String name = params.get("name");
            Bundle bundle2 = new Bundle();
            Class<?> cls = nativeClasses.get(name);
            if (cls == null) {
                return false;
            }
            if (allKeys != null) {
                for (String key : allKeys) {
                    if (!key.equals("name")) {
                        bundle2.putString(key, params.get(key));
                    }
                }
            }
            if (!needLogin && !needLoginYK) {
                UrlNavigator.startNative(activity, cls, bundle2);
            } else {
                if (needLoginYK) {
                    UrlNavigator.startNative(activity, cls, bundle2);
                } else if (needLogin) {
                    UrlNavigator.startNative(activity, cls, bundle2);
                }
            }
            return true;
        } else if (!TextUtils.equals("/native_no_params", strPath)) {
            if (TextUtils.equals("/home", strPath)) {
                params.get("tabIndex");
            }
        } else {
            String name2 = params.get("a_name");
            try {
                Class<?> cls2 = Class.forName("com.quatatec.enter." + name2);
                // Only screens registered for native links can be opened from outside.
                if (!nativeClasses.containsValue(cls2)) {
                    return false;
                }
                Bundle bundle3 = new Bundle();
                if (allKeys != null) {
                    for (String key2 : allKeys) {
                        bundle3.putString(key2, params.get(key2));
                    }
                }
                if (!needLogin && !needLoginYK) {
                    UrlNavigator.startNative(activity, cls2, bundle3);
                } else {
                    if (needLoginYK) {
                        UrlNavigator.startNative(activity, cls2, bundle3);
                    } else if (needLogin) {
                        UrlNavigator.startNative(activity, cls2, bundle3);
                    }
                }
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }
}

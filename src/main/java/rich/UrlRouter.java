/*
 * Routes intents whose data URI uses the app's scheme and host to browser or native screens,
 * returning whether it started one. /jump opens the browser, /native opens a class registered in
 * nativeClasses by name, and /native_no_params loads a class by name and accepts it only if
 * registered; other paths return false.
 */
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
    /**
     * Registry of screens reachable by name from links; it must be filled before intents arrive,
     * since an absent name makes /native return false.
     */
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
        String uriString = uri.toString();
        if (TextUtils.isEmpty(uriString)) {
            return false;
        }
        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (!UrlNavigator.isAppUrl(uriString)) {
            return false;
        }
        // Values come back as strings, and UrlParams.get returns "" for absent keys, so the login
        // flags are false unless exactly "1".
        UrlParams params = UrlParser.parse(uriString);
        Set<String> allKeys = params.keys();
        boolean needLogin = TextUtils.equals("1", params.get("need_login"));
        boolean needLoginYK = TextUtils.equals("1", params.get("need_yk_login"));
        if (TextUtils.equals("/jump", path)) {
            String url = params.get("url");
            Bundle bundle = new Bundle();
            // The browser receives the target url and the full original link under separate
            // extras.
            bundle.putString("extra_url", url);
            bundle.putString("extra_uri", uriString);
            // Every flag combination ends in startBrowser with this bundle.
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
        } else if (TextUtils.equals("/native", path)) {
            String name = params.get("name");
            Bundle bundle = new Bundle();
            Class<?> cls = nativeClasses.get(name);
            if (cls == null) {
                return false;
            }
            if (allKeys != null) {
                for (String key : allKeys) {
                    // All parameters except name become string extras, including the login flags;
                    // for <scheme>://<host>/native?name=x&id=7 a class registered as x opens with
                    // extra id="7".
                    if (!key.equals("name")) {
                        bundle.putString(key, params.get(key));
                    }
                }
            }
            if (!needLogin && !needLoginYK) {
                UrlNavigator.startNative(activity, cls, bundle);
            } else {
                if (needLoginYK) {
                    UrlNavigator.startNative(activity, cls, bundle);
                } else if (needLogin) {
                    UrlNavigator.startNative(activity, cls, bundle);
                }
            }
            return true;
        } else if (!TextUtils.equals("/native_no_params", path)) {
            if (TextUtils.equals("/home", path)) {
                params.get("tabIndex");
            }
        } else {
            String name = params.get("a_name");
            try {
                // a_name is appended to a fixed package prefix; an unknown class throws
                // ClassNotFoundException, which is caught and yields false.
                Class<?> cls = Class.forName("com.quatatec.enter." + name);
                // Only screens registered for native links can be opened from outside.
                if (!nativeClasses.containsValue(cls)) {
                    return false;
                }
                Bundle bundle = new Bundle();
                if (allKeys != null) {
                    for (String key : allKeys) {
                        // Unlike /native, every key, a_name included, is copied into the extras.
                        bundle.putString(key, params.get(key));
                    }
                }
                if (!needLogin && !needLoginYK) {
                    UrlNavigator.startNative(activity, cls, bundle);
                } else {
                    if (needLoginYK) {
                        UrlNavigator.startNative(activity, cls, bundle);
                    } else if (needLogin) {
                        UrlNavigator.startNative(activity, cls, bundle);
                    }
                }
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }
}

/*
 * Finds the distribution channel by scanning the installed APK's zip entries for the first name
 * that begins with META-INF/ plus a given prefix. getChannel keeps a non-empty result in a static
 * cache. When the cache is empty and the scan finds nothing usable, getChannel falls back to the
 * caller's default.
 */
package rich;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelReader {

    /**
     * Cached across calls. It is only filled by a non-empty read, so a failed scan is repeated on
     * every call.
     */
    private static String channel;

    public static String getChannel(Context context, String defaultChannel) {
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        channel = readChannelFromApk(context, "channel_");
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        return defaultChannel;
    }


    private static String readChannelFromApk(Context context, String prefix) {
        String result = "";
        ZipFile zipfile = null;
        ApplicationInfo appInfo = context.getApplicationInfo();
        String apkPath = appInfo.sourceDir;
        String channelPrefix = "META-INF/" + prefix;
        try {
            zipfile = new ZipFile(apkPath);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String entryName = entry.getName();
                if (entryName.startsWith(channelPrefix)) {
                    result = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Keeps only the text after the second underscore. META-INF/channel_x_abc splits into
        // three parts, and substring(16 + 1 + 2) yields abc. A single-underscore name such as
        // META-INF/channel_abc gives two parts, so it returns empty, as an unread file does.
        String[] parts = result.split("_");
        if (parts != null && parts.length > 2) {
            return result.substring(parts[0].length() + parts[1].length() + 2);
        }
        return "";
    }
}

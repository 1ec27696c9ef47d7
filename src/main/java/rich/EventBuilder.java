/*
 * Collects the fields of one analytics record in a ContentValues map under a fixed table name and
 * passes them to EventSender. Subclasses call the typed put methods, which all store strings, and
 * then call send or sendRaw. Values accumulate, so a reused instance sends its earlier keys again
 * unless they are overwritten.
 */
package rich;

import android.content.ContentValues;
import android.text.TextUtils;

public class EventBuilder {
    private ContentValues values;
    private boolean flushImmediately;
    private final String tableName;

    public EventBuilder(String tableName) {
        values = new ContentValues();
        this.tableName = tableName;
    }

    private EventBuilder enableFlush() {
        flushImmediately = true;
        return this;
    }

    public void putLong(String key, long value) {
        values.put(key, String.valueOf(value));
    }

    public void putInt(String key, int value) {
        values.put(key, String.valueOf(value));
    }

    public void putShort(String key, short value) {
        values.put(key, String.valueOf(value));
    }

    public void putByte(String key, byte value) {
        values.put(key, String.valueOf(value));
    }

    public void putBoolean(String key, boolean value) {
        this.putInt(key, value ? 1 : 0);
    }

    /**
     * Null values are skipped, leaving any earlier value for that key. Each & becomes _, so "a&b"
     * is stored as "a_b".
     */
    public void putString(String key, String value) {
        if (value == null) {
            return;
        }
        if (!TextUtils.isEmpty(value)) {
            value = value.replace("&", "_");
        }
        values.put(key, value);
    }

    public final void send() {
        if (!TextUtils.isEmpty(tableName)) {
            values.size();
        }
        // The flush flag is set before every send, so EventSender always receives true from both
        // send methods.
        enableFlush();
        EventSender.send(tableName, values, flushImmediately);
    }

    public final void sendRaw(String rawContent) {
        enableFlush();
        EventSender.send(tableName, rawContent, flushImmediately);
    }
}

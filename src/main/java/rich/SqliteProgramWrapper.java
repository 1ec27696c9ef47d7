/*
 * Adapts an Android SQLiteProgram to SqlBinder. Each bind call and close goes straight to the
 * wrapped statement with the same index and value, so indexes are 1-based, as SQLiteProgram
 * expects.
 */
package rich;

import android.database.sqlite.SQLiteProgram;

/** Implementation of {@link SqlBinder} backed by a {@link SQLiteProgram}. */
class SqliteProgramWrapper implements SqlBinder {
    private final SQLiteProgram statement;

    SqliteProgramWrapper(SQLiteProgram statement) {
        this.statement = statement;
    }

    @Override public void bindNull(int index) {
        statement.bindNull(index);
    }

    @Override public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    @Override public void bindDouble(int index, double value) {
        statement.bindDouble(index, value);
    }

    @Override public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    @Override public void bindBlob(int index, byte[] value) {
        statement.bindBlob(index, value);
    }

    /**
     * Closing the wrapper closes the wrapped statement, which cannot be bound again afterwards.
     */
    @Override public void close() {
        statement.close();
    }
}

/*
 * Adapts a platform SQLiteStatement to the SqlStatement interface, passing the same statement to
 * the base wrapper and delegating both execute calls directly to it.
 */
package rich;

import android.database.sqlite.SQLiteStatement;

class SqliteStatementWrapper extends SqliteProgramWrapper implements SqlStatement {
    private final SQLiteStatement statement;

    SqliteStatementWrapper(final SQLiteStatement statement) {
        super(statement);
        this.statement=statement;
    }

    @Override
    public int executeUpdateDelete() {
        return statement.executeUpdateDelete();
    }

    @Override
    public long executeInsert() {
        return statement.executeInsert();
    }
}

/*
 * Implements SCOPE_IDENTITY: returns the identity column's value from the first row of the
 * connection's last insert, or null when any piece is missing.
 */
package FenraRel;

import java.sql.Types;
import java.util.List;

class ScopeIdentityFunction extends ScalarFunction {
    public ScopeIdentityFunction() {
        super("SCOPE_IDENTITY", Types.VARCHAR, 0, 0);
    }

    @Override
    public Object evaluate(ExecContext context, Object[] args) throws Exception {
        DataConnection connection = context.getConnection();
        // Only a TaskContext connection holds a last insert; any other connection yields null.
        if (connection instanceof TaskContext) {
            InsertInfo batch = ((TaskContext)connection).getLastInsert();
            if (batch != null && !ConfigUtils.isEmpty(batch.getTable())) {
                try {
                    // Column metadata for the inserted table tells which column is the identity;
                    // an identity column with no rows lets the loop go on to later columns.
                    ColumnInfo[] columns = connection.getColumns(batch.getCatalog(), batch.getSchema(), batch.getTable());

                    // the value of the identity column is taken from the first inserted row
                    for(int i = 0; columns != null && i < columns.length; ++i) {
                        if (columns[i].isIdentity()) {
                            String col = columns[i].getName();
                            List itemList = batch.getRows();
                            if (itemList != null && itemList.size() > 0 && col != null) {
                                StorageObject obj = (StorageObject)itemList.get(0);
                                // Row values are read under the lower-cased column name.
                                return obj.getValue(col.toLowerCase());
                            }
                        }
                    }

                    return null;
                } catch (Exception error) {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }
}

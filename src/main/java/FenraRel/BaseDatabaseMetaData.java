/*
 * Answers JDBC DatabaseMetaData calls for a connection. Capability flags and limits are fixed
 * constants, while catalog listings come from queries on the connection's sys_ tables or, for
 * procedures, from scripts parsed out of a schema catalog. Each listing method collects Object[]
 * rows in the column order of its JDBC spec string and passes them to result, which builds
 * ColumnInfo columns from the spec, loads each row into a TaskOutput keyed by column name, and
 * wraps it in a BaseResultSet. Null name patterns become "%" before they reach the queries or the
 * in-memory matcher. Calls with no backing throw SQLFeatureNotSupportedException from one shared
 * factory.
 */
package FenraRel;

import java.sql.Connection;
import java.sql.JDBCType;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Database metadata of a connection: what the driver supports, and the catalog's schemas, tables,
 * columns and procedures. The product subclass supplies the names and versions.
 */
public abstract class BaseDatabaseMetaData implements DatabaseMetaData
{
  /**
   * Held as ConnectionImpl so the metadata can run queries and read the URL and connection; every
   * listing method that queries sys_ tables goes through it.
   */
  protected final ConnectionImpl connection;

  public BaseDatabaseMetaData(ConnectionInitializer connection)
  {
    // The cast requires the initializer to be a ConnectionImpl; any other implementation fails
    // here with ClassCastException.
    this.connection = (ConnectionImpl)connection;
  }

  private static SQLException unsupported()
  {
    // Builds a new exception on each call, so callers write throw unsupported(). The
    // SQLFeatureNotSupportedException subclass lets JDBC tools tell a missing feature from a
    // failed call.
    return new SQLFeatureNotSupportedException("This metadata call is not supported.");
  }

  /** Runs a query of the sys_ tables and gives its rows. */
  private List<Object[]> query(String sql, Object... parameters) throws SQLException
  {
    try {
      // The varargs values are passed on together with the SQL text, one for each ? in the queries
      // below.
      RowCursor cursor = this.connection.execute(sql, parameters, null, 0);
      List<Object[]> rows = new ArrayList<Object[]>();
      while (cursor.next()) {
        // Row width comes from the cursor's column count, so each array follows the SELECT list;
        // callers index by SELECT position, e.g. c[1] is SchemaName in getColumns.
        Object[] row = new Object[cursor.getColumns().length];
        for (int i = 0; i < row.length; i++) {
          row[i] = cursor.getValue(i);
        }
        rows.add(row);
      }
      // All rows are copied into arrays before the close, so the returned list does not depend on
      // the cursor.
      cursor.close();
      return rows;
    } catch (Exception e) {
      // Any exception from executing or reading, checked or unchecked, is converted so the
      // metadata methods keep their declared SQLException.
      throw DriverUtils.toSQLException(e);
    }
  }

  /** Index name, schema, table and column of each key column of the table. */
  private List<Object[]> indexes(String schema, String table) throws SQLException
  {
    // Rows come back as IndexName, SchemaName, TableName, ColumnName, which getIndexInfo and
    // getPrimaryKeys read as index[0] to index[3]; the query filters on the table name.
    return query("SELECT IndexName, SchemaName, TableName, ColumnName FROM Sys_Indexes WHERE TableName = ?", table);
  }

  /** The catalog's procedures whose names match, hidden ones left out. */
  private static List<TableSchema> procedures(String namePattern) throws SQLException
  {
    List<TableSchema> procedures = new ArrayList<TableSchema>();
    try {
      // Procedures are read from this catalog's stored scripts rather than through the connection,
      // which is why the method can be static.
      SchemaCatalog catalog = SchemaCatalog.forGoogleCloudStorage();
      String[] names = catalog.getScriptNames();
      // Sorting the script keys gives the listing a stable alphabetical order by key, which the
      // result rows keep.
      Arrays.sort(names);
      for (String key : names) {
        // endsWith is case-sensitive, so only keys ending in upper-case .RSB are parsed and a key
        // ending in .rsb is skipped.
        if (key.endsWith(".RSB")) {
          // Each script is parsed with "Information" as its schema, the same schema getProcedures
          // and getProcedureColumns report.
          TableSchema p = TableSchema.parse(catalog.getScript(key), "Information");
          // A procedure is dropped when other:ishidden is "true" in any letter case; a missing
          // property gives null, which equalsIgnoreCase treats as not hidden. The pattern is
          // tested against the parsed name, not the script key.
          if (!"true".equalsIgnoreCase(p.getProperty("other:ishidden")) && matches(namePattern, p.getName())) {
            procedures.add(p);
          }
        }
      }
    } catch (StorageException e) {
      // Failures while listing keys or reading scripts surface as SQLException.
      throw DriverUtils.toSQLException(e);
    }
    return procedures;
  }

  private static String pattern(String pattern)
  {
    // JDBC lets a caller pass null to mean no filter; "%" matches any name under LIKE, so null and
    // "%" list the same rows.
    return pattern == null ? "%" : pattern;
  }

  private static boolean matches(String pattern, String name)
  {
    // The comparison ignores case, and a null pattern matches every name because it becomes "%"
    // first.
    return LikePattern.matchesIgnoreCase(name, ConfigUtils.escapeLike(pattern(pattern)));
  }

  private static List<Object[]> rows(Object[]... rows)
  {
    // Gives a fixed-size list view over the arrays, which is enough because result only iterates.
    // With no arguments it gives the empty list that getCrossReference uses.
    return Arrays.asList(rows);
  }

  /** A result of the columns named in the spec (NAME, or NAME:type for a java.sql.Types code other than VARCHAR). */
  private static ResultSet result(String spec, List<Object[]> rows) throws SQLException
  {
    // Spec entries are split on commas with no trimming, so names must have no spaces. The number
    // after a colon is a java.sql.Types code, e.g. DATA_TYPE:4 is INTEGER, :5 SMALLINT, :16
    // BOOLEAN and :-5 BIGINT.
    String[] names = spec.split(",");
    ColumnInfo[] columns = new ColumnInfo[names.length];
    for (int i = 0; i < names.length; i++) {
      String[] parts = names[i].split(":");
      // An entry without a colon, such as TABLE_NAME, becomes VARCHAR. Every column gets a size of
      // 2000 whatever its type.
      columns[i] = new ColumnInfo(parts[0], parts.length > 1 ? Integer.parseInt(parts[1]) : java.sql.Types.VARCHAR, 2000);
    }
    TaskOutput output = new TaskOutput(null, null, columns);
    for (Object[] row : rows) {
      // Values are keyed by the name of the column at the same index, so row arrays must follow
      // spec order. A row longer than the spec throws ArrayIndexOutOfBoundsException, and a
      // shorter one leaves its trailing columns without entries.
      Map<String, Object> values = new LinkedHashMap<String, Object>();
      for (int i = 0; i < row.length; i++) {
        // Null values are not put into the map, so such a column has no entry in that row.
        if (row[i] != null) {
          values.put(columns[i].getName(), row[i]);
        }
      }
      output.push(values);
    }
    // The whole result is buffered in the TaskOutput before the BaseResultSet is created over it.
    return new BaseResultSet(output, null);
  }

  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    // Only this object itself is offered and no wrapped object is consulted, so unwrap succeeds
    // exactly when isWrapperFor returns true.
    if (iface.isInstance(this)) {
      return iface.cast(this);
    }
    // Any other interface gives a plain SQLException that names it.
    throw new SQLException("Cannot unwrap to " + iface.getName());
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }
  public boolean allProceduresAreCallable() throws SQLException { return false; }
  public boolean allTablesAreSelectable() throws SQLException { return true; }
  public boolean autoCommitFailureClosesAllResultSets() throws SQLException { return true; }
  public boolean dataDefinitionCausesTransactionCommit() throws SQLException { return false; }
  public boolean dataDefinitionIgnoredInTransactions() throws SQLException { return true; }
  public boolean deletesAreDetected(int type) throws SQLException { return false; }
  public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { return false; }
  public boolean generatedKeyAlwaysReturned() throws SQLException { return false; }
  public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException { throw unsupported(); }
  public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException { throw unsupported(); }
  public String getCatalogSeparator() throws SQLException { return "."; }
  public String getCatalogTerm() throws SQLException { return "catalog"; }
  public ResultSet getCatalogs() throws SQLException
  {
    // Lists one row, the fixed catalog name, which is also put in TABLE_CAT of index, key and
    // procedure rows.
    return result("TABLE_CAT", rows(new Object[] { ProviderOperationCaller.CATALOG }));
  }
  public ResultSet getClientInfoProperties() throws SQLException { throw unsupported(); }
  public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException { throw unsupported(); }
  public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException
  {
    List<Object[]> rows = new ArrayList<Object[]>();
    // key holds schema.table of the previous row. It starts empty, and a real key always contains
    // a dot, so the first row gets position 1.
    String key = "";
    int position = 0;
    for (Object[] c : query("SELECT CatalogName, SchemaName, TableName, ColumnName, SystemDataType, Description FROM sys_tablecolumns WHERE SchemaName LIKE ? AND TableName LIKE ? AND ColumnName LIKE ?",
        pattern(schemaPattern), pattern(tableNamePattern), pattern(columnNamePattern))) {
      // Ordinal position restarts at 1 whenever schema.table changes and counts on from there
      // while it stays the same, e.g. columns T.a, T.b, U.c get 1, 2, 1. This relies on the query
      // returning each table's columns together.
      position = key.equals(c[1] + "." + c[2]) ? position + 1 : 1;
      key = c[1] + "." + c[2];
      // The stored type name is mapped to a java.sql.Types code; JDBCType.valueOf throws
      // IllegalArgumentException for a code it does not know.
      int type = TableSchema.sqlType(String.valueOf(c[4]));
      // The size is the first element of the resolver's result for the type alone; it fills both
      // COLUMN_SIZE and CHAR_OCTET_LENGTH.
      int size = TypeResolver.resolve(null, type, null, null, null, true)[0];
      // Values follow the spec below. Decimal digits are 0 and radix 10, every column is nullable
      // with IS_NULLABLE YES, and none is auto-increment or generated.
      rows.add(new Object[] { c[0], c[1], c[2], c[3], type, JDBCType.valueOf(type).getName(), size, null, 0, 10, columnNullable, c[5], null, null, null, size, position, "YES", null, null, null, null, "NO", "NO" });
    }
    return result("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,DATA_TYPE:4,TYPE_NAME,COLUMN_SIZE:4,BUFFER_LENGTH:4,DECIMAL_DIGITS:4,NUM_PREC_RADIX:4,NULLABLE:4,REMARKS,COLUMN_DEF,SQL_DATA_TYPE:4,SQL_DATETIME_SUB:4,"
      + "CHAR_OCTET_LENGTH:4,ORDINAL_POSITION:4,IS_NULLABLE,SCOPE_CATALOG,SCOPE_SCHEMA,SCOPE_TABLE,SOURCE_DATA_TYPE:5,IS_AUTOINCREMENT,IS_GENERATEDCOLUMN", rows);
  }
  /**
   * Returns whatever the connection reports as its Connection, not a reference stored here.
   */
  public Connection getConnection() throws SQLException { return this.connection.getConnection(); }
  public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException
  {
    // The tables have no foreign keys.
    return result("PKTABLE_CAT,PKTABLE_SCHEM,PKTABLE_NAME,PKCOLUMN_NAME,FKTABLE_CAT,FKTABLE_SCHEM,FKTABLE_NAME,FKCOLUMN_NAME,KEY_SEQ:5,UPDATE_RULE:5,DELETE_RULE:5,FK_NAME,PK_NAME,DEFERRABILITY:5", rows());
  }
  public int getDatabaseMajorVersion() throws SQLException { return 0; }
  public int getDatabaseMinorVersion() throws SQLException { return 0; }
  public String getDatabaseProductName() throws SQLException { return "Google Cloud Storage"; }
  public String getDatabaseProductVersion() throws SQLException { return ""; }
  /**
   * No isolation is offered, in line with supportsTransactions being false and
   * supportsTransactionIsolationLevel accepting only TRANSACTION_NONE.
   */
  public int getDefaultTransactionIsolation() throws SQLException { return Connection.TRANSACTION_NONE; }
  public int getDriverMajorVersion() { return 0; }
  public int getDriverMinorVersion() { return 0; }
  public String getDriverName() throws SQLException { return ""; }
  public String getDriverVersion() throws SQLException { return ""; }
  /**
   * Passes the table as the parent side. getCrossReference does not read its arguments, so this
   * gives an empty result with the standard columns.
   */
  public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException { return getCrossReference(catalog, schema, table, null, null, null); }
  public String getExtraNameCharacters() throws SQLException { return ""; }
  public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException { throw unsupported(); }
  public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException { throw unsupported(); }
  /**
   * Identifiers are quoted with double quotes, as in standard SQL.
   */
  public String getIdentifierQuoteString() throws SQLException { return "\""; }
  /**
   * Passes the table as the foreign side, which also gives an empty result with the standard
   * columns.
   */
  public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException { return getCrossReference(null, null, null, catalog, schema, table); }
  public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException
  {
    List<Object[]> rows = new ArrayList<Object[]>();
    for (Object[] index : indexes(schema, table)) {
      // A schema given by the caller replaces the stored one. Every entry is reported as unique
      // (NON_UNIQUE false) and ascending, and ORDINAL_POSITION counts across the whole result,
      // e.g. two indexes of two columns each give 1 to 4. The cast boxes the short tableIndexOther
      // constant as an Integer.
      rows.add(new Object[] { ProviderOperationCaller.CATALOG, schema == null ? index[1] : schema, index[2], Boolean.FALSE, null, index[0], (int)tableIndexOther, rows.size() + 1, index[3], "A", null, null, null });
    }
    return result("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,NON_UNIQUE:16,INDEX_QUALIFIER,INDEX_NAME,TYPE:5,ORDINAL_POSITION:5,COLUMN_NAME,ASC_OR_DESC,CARDINALITY:-5,PAGES:-5,FILTER_CONDITION", rows);
  }
  public int getJDBCMajorVersion() throws SQLException { return 4; }
  public int getJDBCMinorVersion() throws SQLException { return 2; }
  /**
   * Under JDBC, 0 for these limits means there is no limit or it is unknown.
   */
  public int getMaxBinaryLiteralLength() throws SQLException { return 0; }
  public int getMaxCatalogNameLength() throws SQLException { return 0; }
  public int getMaxCharLiteralLength() throws SQLException { return 0; }
  public int getMaxColumnNameLength() throws SQLException { return 0; }
  public int getMaxColumnsInGroupBy() throws SQLException { return 0; }
  public int getMaxColumnsInIndex() throws SQLException { return 0; }
  public int getMaxColumnsInOrderBy() throws SQLException { return 0; }
  public int getMaxColumnsInSelect() throws SQLException { return 0; }
  public int getMaxColumnsInTable() throws SQLException { return 0; }
  public int getMaxConnections() throws SQLException { return 0; }
  public int getMaxCursorNameLength() throws SQLException { return 0; }
  public int getMaxIndexLength() throws SQLException { return 0; }
  public int getMaxProcedureNameLength() throws SQLException { return 0; }
  public int getMaxRowSize() throws SQLException { return 0; }
  public int getMaxSchemaNameLength() throws SQLException { return 0; }
  public int getMaxStatementLength() throws SQLException { return 0; }
  public int getMaxStatements() throws SQLException { return 0; }
  public int getMaxTableNameLength() throws SQLException { return 0; }
  public int getMaxTablesInSelect() throws SQLException { return 0; }
  public int getMaxUserNameLength() throws SQLException { return 0; }
  public String getNumericFunctions() throws SQLException { return ""; }
  public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException
  {
    List<Object[]> rows = new ArrayList<Object[]>();
    for (Object[] index : indexes(schema, table)) {
      // Each index column is reported as a key column, with KEY_SEQ running from 1 across all rows
      // and PK_NAME taken from the index name.
      rows.add(new Object[] { ProviderOperationCaller.CATALOG, schema == null ? index[1] : schema, index[2], index[3], rows.size() + 1, index[0] });
    }
    return result("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,KEY_SEQ:5,PK_NAME", rows);
  }
  public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException
  {
    List<Object[]> rows = new ArrayList<Object[]>();
    for (TableSchema p : procedures(procedureNamePattern)) {
      // position counts per procedure across inputs and then outputs, and only matching columns
      // advance it, e.g. inputs a and b with output c give 1, 2, 3, while pattern "c" alone gives
      // c position 1.
      int position = 0;
      ColumnInfo[] inputs = p.getInputs();
      // Inputs are visited before outputs; the group is identified by reference equality with the
      // inputs array.
      for (ColumnInfo[] group : new ColumnInfo[][] { inputs, p.getOutputs() }) {
        for (ColumnInfo c : group) {
          if (matches(columnNamePattern, c.getName())) {
            // Inputs are marked procedureColumnIn and outputs procedureColumnResult. The type info
            // value fills both PRECISION and LENGTH, desc gives REMARKS, and the procedure name is
            // reused as SPECIFIC_NAME.
            rows.add(new Object[] { ProviderOperationCaller.CATALOG, "Information", p.getName(), c.getName(), (int)(group == inputs ? procedureColumnIn : procedureColumnResult),
              c.getType(), JDBCType.valueOf(c.getType()).getName(), c.getTypeInfo(), c.getTypeInfo(), 0, 10, (int)procedureNullable, c.getProperty("desc"), null, null, null, null, ++position, "YES", p.getName() });
          }
        }
      }
    }
    return result("PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME,COLUMN_NAME,COLUMN_TYPE:5,DATA_TYPE:4,TYPE_NAME,PRECISION:4,LENGTH:4,SCALE:5,RADIX:5,NULLABLE:5,REMARKS,COLUMN_DEF,SQL_DATA_TYPE:4,SQL_DATETIME_SUB:4,CHAR_OCTET_LENGTH:4,ORDINAL_POSITION:4,IS_NULLABLE,SPECIFIC_NAME", rows);
  }
  public String getProcedureTerm() throws SQLException { return "procedure"; }
  public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException
  {
    List<Object[]> rows = new ArrayList<Object[]>();
    for (TableSchema p : procedures(procedureNamePattern)) {
      // Every procedure is reported as procedureNoResult, with its description property as REMARKS
      // and its name as SPECIFIC_NAME.
      rows.add(new Object[] { ProviderOperationCaller.CATALOG, "Information", p.getName(), null, null, null, p.getProperty("description"), (int)procedureNoResult, p.getName() });
    }
    return result("PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME,RESERVED1,RESERVED2,RESERVED3,REMARKS,PROCEDURE_TYPE:5,SPECIFIC_NAME", rows);
  }
  public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException { throw unsupported(); }
  /**
   * Matches supportsResultSetHoldability, which accepts only this value.
   */
  public int getResultSetHoldability() throws SQLException { return ResultSet.HOLD_CURSORS_OVER_COMMIT; }
  public RowIdLifetime getRowIdLifetime() throws SQLException { return RowIdLifetime.ROWID_UNSUPPORTED; }
  public String getSQLKeywords() throws SQLException { return ""; }
  /**
   * SQLSTATE values follow the SQL standard convention rather than X/Open.
   */
  public int getSQLStateType() throws SQLException { return sqlStateSQL; }
  public String getSchemaTerm() throws SQLException { return "schema"; }
  public ResultSet getSchemas() throws SQLException
  {
    // Both filters are null, so every schema row is listed.
    return getSchemas(null, null);
  }
  public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException
  {
    // The SELECT puts SchemaName before CatalogName to match the TABLE_SCHEM, TABLE_CATALOG spec,
    // because result maps values by position.
    return result("TABLE_SCHEM,TABLE_CATALOG", query("SELECT SchemaName, CatalogName FROM sys_schemas WHERE SchemaName LIKE ?", pattern(schemaPattern)));
  }
  /**
   * A backslash escapes _ and % when they are meant literally in the name patterns given to the
   * listing methods.
   */
  public String getSearchStringEscape() throws SQLException { return "\\"; }
  public String getStringFunctions() throws SQLException { return "ASCII"; }
  public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { throw unsupported(); }
  public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException { throw unsupported(); }
  public String getSystemFunctions() throws SQLException { return "ISNULL"; }
  public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { throw unsupported(); }
  public ResultSet getTableTypes() throws SQLException
  {
    // Lists two rows, TABLE then VIEW.
    return result("TABLE_TYPE", rows(new Object[] { "TABLE" }, new Object[] { "VIEW" }));
  }
  public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException
  {
    List<Object[]> rows = new ArrayList<Object[]>();
    for (Object[] t : query("SELECT CatalogName, SchemaName, TableName, TableType FROM sys_tables WHERE SchemaName LIKE ? AND TableName LIKE ?", pattern(schemaPattern), pattern(tableNamePattern))) {
      // A null types array keeps every table. Otherwise TableType must equal an entry exactly,
      // including case, so an empty array keeps none and {"table"} does not match TABLE.
      if (types == null || Arrays.asList(types).contains(t[3])) {
        // The remark and type columns are null, so result leaves them out of each row's map.
        rows.add(new Object[] { t[0], t[1], t[2], t[3], null, null, null, null, null, null });
      }
    }
    return result("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,TABLE_TYPE,REMARKS,TYPE_CAT,TYPE_SCHEM,TYPE_NAME,SELF_REFERENCING_COL_NAME,REF_GENERATION", rows);
  }
  public String getTimeDateFunctions() throws SQLException { return ""; }
  public ResultSet getTypeInfo() throws SQLException
  {
    // A bucket's tables have the columns of Information tables, so these give every type in use.
    TreeMap<Integer, Object[]> types = new TreeMap<Integer, Object[]>();
    // Types are taken only from columns of the Information schema.
    for (Object[] c : query("SELECT SystemDataType FROM sys_tablecolumns WHERE SchemaName = ?", "Information")) {
      // Keying by type code merges the many columns that share a type. TreeMap orders the rows by
      // DATA_TYPE ascending, as JDBC asks of getTypeInfo.
      int type = TableSchema.sqlType(String.valueOf(c[0]));
      // PRECISION is the same resolver size that getColumns reports. Every type is nullable,
      // searchable, case-insensitive, not unsigned, not fixed-precision and not auto-increment,
      // with scale 0 to 0 and radix 10.
      types.put(type, new Object[] { JDBCType.valueOf(type).getName(), type, TypeResolver.resolve(null, type, null, null, null, true)[0], null, null, null, (int)typeNullable,
        Boolean.FALSE, (int)typeSearchable, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, null, 0, 0, null, null, 10 });
    }
    return result("TYPE_NAME,DATA_TYPE:4,PRECISION:4,LITERAL_PREFIX,LITERAL_SUFFIX,CREATE_PARAMS,NULLABLE:5,CASE_SENSITIVE:16,SEARCHABLE:5,UNSIGNED_ATTRIBUTE:16,FIXED_PREC_SCALE:16,"
      + "AUTO_INCREMENT:16,LOCAL_TYPE_NAME,MINIMUM_SCALE:5,MAXIMUM_SCALE:5,SQL_DATA_TYPE:4,SQL_DATETIME_SUB:4,NUM_PREC_RADIX:4", new ArrayList<Object[]>(types.values()));
  }
  public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException { throw unsupported(); }
  public String getURL() throws SQLException { return this.connection.getUrl(); }
  public String getUserName() throws SQLException { return ""; }
  public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException { throw unsupported(); }
  public boolean insertsAreDetected(int type) throws SQLException { return false; }
  public boolean isCatalogAtStart() throws SQLException { return false; }
  /**
   * The database is reported read-only; positioned updates and deletes, SELECT FOR UPDATE and
   * transactions are all reported unsupported as well.
   */
  public boolean isReadOnly() throws SQLException { return true; }
  public boolean locatorsUpdateCopy() throws SQLException { return false; }
  public boolean nullPlusNonNullIsNull() throws SQLException { return false; }
  public boolean nullsAreSortedAtEnd() throws SQLException { return false; }
  public boolean nullsAreSortedAtStart() throws SQLException { return false; }
  public boolean nullsAreSortedHigh() throws SQLException { return false; }
  /**
   * Nulls sort low; of the four null-sorting flags above, only this one is true.
   */
  public boolean nullsAreSortedLow() throws SQLException { return true; }
  public boolean othersDeletesAreVisible(int type) throws SQLException { return false; }
  public boolean othersInsertsAreVisible(int type) throws SQLException { return false; }
  public boolean othersUpdatesAreVisible(int type) throws SQLException { return false; }
  public boolean ownDeletesAreVisible(int type) throws SQLException { return false; }
  public boolean ownInsertsAreVisible(int type) throws SQLException { return false; }
  public boolean ownUpdatesAreVisible(int type) throws SQLException { return false; }
  public boolean storesLowerCaseIdentifiers() throws SQLException { return false; }
  public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { return false; }
  public boolean storesMixedCaseIdentifiers() throws SQLException { return true; }
  public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { return false; }
  public boolean storesUpperCaseIdentifiers() throws SQLException { return false; }
  public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { return false; }
  public boolean supportsANSI92EntryLevelSQL() throws SQLException { return false; }
  public boolean supportsANSI92FullSQL() throws SQLException { return false; }
  public boolean supportsANSI92IntermediateSQL() throws SQLException { return false; }
  public boolean supportsAlterTableWithAddColumn() throws SQLException { return false; }
  public boolean supportsAlterTableWithDropColumn() throws SQLException { return false; }
  public boolean supportsBatchUpdates() throws SQLException { return false; }
  public boolean supportsCatalogsInDataManipulation() throws SQLException { return false; }
  public boolean supportsCatalogsInIndexDefinitions() throws SQLException { return false; }
  public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { return false; }
  public boolean supportsCatalogsInProcedureCalls() throws SQLException { return false; }
  public boolean supportsCatalogsInTableDefinitions() throws SQLException { return false; }
  public boolean supportsColumnAliasing() throws SQLException { return true; }
  public boolean supportsConvert() throws SQLException { return false; }
  public boolean supportsConvert(int fromType, int toType) throws SQLException { return false; }
  public boolean supportsCoreSQLGrammar() throws SQLException { return false; }
  public boolean supportsCorrelatedSubqueries() throws SQLException { return false; }
  public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { return false; }
  public boolean supportsDataManipulationTransactionsOnly() throws SQLException { return false; }
  public boolean supportsDifferentTableCorrelationNames() throws SQLException { return false; }
  public boolean supportsExpressionsInOrderBy() throws SQLException { return true; }
  public boolean supportsExtendedSQLGrammar() throws SQLException { return false; }
  public boolean supportsFullOuterJoins() throws SQLException { return false; }
  public boolean supportsGetGeneratedKeys() throws SQLException { return true; }
  public boolean supportsGroupBy() throws SQLException { return true; }
  public boolean supportsGroupByBeyondSelect() throws SQLException { return false; }
  public boolean supportsGroupByUnrelated() throws SQLException { return true; }
  public boolean supportsIntegrityEnhancementFacility() throws SQLException { return false; }
  public boolean supportsLikeEscapeClause() throws SQLException { return true; }
  public boolean supportsLimitedOuterJoins() throws SQLException { return true; }
  public boolean supportsMinimumSQLGrammar() throws SQLException { return true; }
  public boolean supportsMixedCaseIdentifiers() throws SQLException { return false; }
  public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { return true; }
  public boolean supportsMultipleOpenResults() throws SQLException { return false; }
  public boolean supportsMultipleResultSets() throws SQLException { return false; }
  public boolean supportsMultipleTransactions() throws SQLException { return false; }
  public boolean supportsNamedParameters() throws SQLException { return true; }
  public boolean supportsNonNullableColumns() throws SQLException { return true; }
  public boolean supportsOpenCursorsAcrossCommit() throws SQLException { return false; }
  public boolean supportsOpenCursorsAcrossRollback() throws SQLException { return false; }
  public boolean supportsOpenStatementsAcrossCommit() throws SQLException { return false; }
  public boolean supportsOpenStatementsAcrossRollback() throws SQLException { return false; }
  public boolean supportsOrderByUnrelated() throws SQLException { return true; }
  public boolean supportsOuterJoins() throws SQLException { return true; }
  public boolean supportsPositionedDelete() throws SQLException { return false; }
  public boolean supportsPositionedUpdate() throws SQLException { return false; }
  /**
   * Only forward-only, read-only results are accepted, consistent with supportsResultSetType.
   */
  public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException { return type == ResultSet.TYPE_FORWARD_ONLY && concurrency == ResultSet.CONCUR_READ_ONLY; }
  public boolean supportsResultSetHoldability(int holdability) throws SQLException { return holdability == ResultSet.HOLD_CURSORS_OVER_COMMIT; }
  public boolean supportsResultSetType(int type) throws SQLException { return type == ResultSet.TYPE_FORWARD_ONLY; }
  public boolean supportsSavepoints() throws SQLException { return false; }
  public boolean supportsSchemasInDataManipulation() throws SQLException { return true; }
  public boolean supportsSchemasInIndexDefinitions() throws SQLException { return false; }
  public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { return false; }
  public boolean supportsSchemasInProcedureCalls() throws SQLException { return true; }
  public boolean supportsSchemasInTableDefinitions() throws SQLException { return true; }
  public boolean supportsSelectForUpdate() throws SQLException { return false; }
  public boolean supportsStatementPooling() throws SQLException { return false; }
  public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { return true; }
  public boolean supportsStoredProcedures() throws SQLException { return true; }
  public boolean supportsSubqueriesInComparisons() throws SQLException { return true; }
  public boolean supportsSubqueriesInExists() throws SQLException { return false; }
  public boolean supportsSubqueriesInIns() throws SQLException { return true; }
  public boolean supportsSubqueriesInQuantifieds() throws SQLException { return false; }
  public boolean supportsTableCorrelationNames() throws SQLException { return true; }
  /**
   * Only TRANSACTION_NONE is accepted, the value getDefaultTransactionIsolation returns.
   */
  public boolean supportsTransactionIsolationLevel(int level) throws SQLException { return level == Connection.TRANSACTION_NONE; }
  public boolean supportsTransactions() throws SQLException { return false; }
  public boolean supportsUnion() throws SQLException { return false; }
  public boolean supportsUnionAll() throws SQLException { return false; }
  public boolean updatesAreDetected(int type) throws SQLException { return false; }
  public boolean usesLocalFilePerTable() throws SQLException { return false; }
  /**
   * Local files are reported in use, though not one file per table.
   */
  public boolean usesLocalFiles() throws SQLException { return true; }
}

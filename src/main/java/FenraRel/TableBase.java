package FenraRel;

/**
 * A table of a statement's FROM clause (a TableRef), placed under its parent table at an index and
 * query level. A derived table says so by isDerivedTable, which is what isDerived tells; only a
 * table that is read as it is can be sped up.
 */
class TableBase extends TableRef
{
  TableBase(TableBase parent, String schemaName, String name, String alias, int index, int enclosingQueryLevel)
  {
    super(schemaName, name, alias);
  }

  @Override
  public boolean isDerived()
  {
    // Overriding isDerivedTable is enough to change what isDerived reports.
    return isDerivedTable();
  }

  public boolean isDerivedTable()
  {
    return false;
  }

  /**
   * Every base table may be sped up here, and no condition is checked.
   */
  public boolean canAccelerate()
  {
    return true;
  }
}

package FenraRel;

/**
 * A table reference that carries a name.
 */
class NamedTable extends TableBase {
    //#region members
    public String name;
    //#endregion

    //#region NamedTable - constructor
    NamedTable(
            TableBase parent,
            String name,
            int index,
            int enclosingQueryLevel) {
        // Passes no source or alias details to the base, only position and query level.
        super(parent, null, null, null, index, enclosingQueryLevel);
        this.name = name;
    }
    //#endregion

    //#region NamedTable - properties
    @Override
    public boolean isDerivedTable() {
        return true;
    }

    @Override
    public boolean canAccelerate() {
        return false;
    }
    //#endregion
}

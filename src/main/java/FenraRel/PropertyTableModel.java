/*
 * Presents a property set as a two-column Swing table of names and values, taking the row count
 * from a property list and the values from the settings table. Whether a cell is editable depends
 * on the row's key kind, and each check is reported to an optional edit listener.
 */
package FenraRel;

import javax.swing.table.AbstractTableModel;

class PropertyTableModel extends AbstractTableModel {

    private SettingsTable propertySet;
    private PropertyList rowSource;
    private EditListener editListener;

    public PropertyTableModel(SettingsTable ps, PropertyList rows) {
        propertySet = ps;
        rowSource = rows;
    }

    public void setEditListener(EditListener el) {
        editListener = el;
    }

    @Override
    public int getRowCount() {
        return rowSource.getRowCount();
    }

    @Override
    public int getColumnCount() {
        // Column 0 is the name and column 1 the value; any other index is treated as the value
        // column by the name and class lookups.
        return 2;
    }

    @Override
    public String getColumnName(int col) {
        if (col == 0)
            return "Property Name";
        else
            return "Property Value";
    }

    @Override
    public Class getColumnClass(int col) {
        if (col == 0)
            return PropertyKey.class;
        else
            return PropertyValue.class;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int colIndex) {
        boolean editable = false;
        String name = "";

        Object modelItem = propertySet.getModelItem(rowIndex);
        // Rows with no model item are never editable and are not reported to the listener.
        if (modelItem == null) return false;

        if (modelItem instanceof PropertyKey.ReadOnlyKey) {
            editable = false;
            name = ((PropertyKey.ReadOnlyKey) modelItem).name;

        } else if (modelItem instanceof PropertyKey.EditableKey) {
            editable = true;
            name = ((PropertyKey.EditableKey) modelItem).name;
        }

        // The listener hears every other check, including rows whose key is of neither kind, which
        // report false with an empty name.
        if (editListener != null) editListener.onEditCheck(editable, name);

        // editable keys are edited in the value column; all other rows report the name column, so
        // that clicks there reach the tree (expand, collapse, select) through its editor
        if (editable)
            return colIndex == 1;
        else
            return colIndex == 0;
    }

    @Override
    public Object getValueAt(int rowIndex, int colIndex) {
        // Only the value column returns data; the name column always yields null.
        if (colIndex == 1)
            return propertySet.getModelValue(rowIndex);
        else
            return null;
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        // Writes to the name column are dropped; its editor never edits.
        if (col == 1)
            propertySet.setModelValue(row, value);
    }
}

package FenraRel;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Text editor of the value column of a SettingsTable. Once an edit is stored, the detail filter
 * is told the key's name and the new value.
 */
class PropertyValue extends DefaultCellEditor {
   private SettingsTable table;
   private StringPairListener detailFilter;
   private int row;

   public PropertyValue(SettingsTable table) {
      super(new JTextField());
      this.table = table;
   }

   public void setDetailFilter(StringPairListener filter) {
      this.detailFilter = filter;
   }

   @Override
   public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      // Kept because stopCellEditing is given no row.
      this.row = row;
      return super.getTableCellEditorComponent(table, value, isSelected, row, column);
   }

   @Override
   public boolean stopCellEditing() {
      // When the base editor refuses to stop, the filter is not told.
      if (!super.stopCellEditing()) {
         return false;
      }
      // Only key rows report an edit; a category row reports nothing.
      Object item = this.table.getModelItem(this.row);
      if (this.detailFilter != null && item instanceof PropertyKey.Key) {
         // The text field's value is taken as a String.
         this.detailFilter.accept(((PropertyKey.Key) item).name, (String) this.getCellEditorValue());
      }
      return true;
   }
}

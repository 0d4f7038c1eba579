package FenraRel;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the value column of a SettingsTable; the value of a key that cannot be edited is shown
 * disabled.
 */
class PropertyValueRenderer extends DefaultTableCellRenderer {
   private SettingsTable table;

   public PropertyValueRenderer(SettingsTable table) {
      this.table = table;
   }

   @Override
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      // Read-only keys and category rows both show disabled. The component is shared, so enabled
      // must be set on every call.
      this.setEnabled(this.table.getModelItem(row) instanceof PropertyKey.EditableKey);
      return this;
   }
}

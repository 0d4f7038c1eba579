package FenraRel;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Editor of the name column of a SettingsTable: it never edits, but hands the mouse events of
 * that column to the tree, which expands, collapses and selects.
 */
class PropertyKeyEditor extends AbstractCellEditor implements TableCellEditor {
   private SettingsTable table;

   public PropertyKeyEditor(SettingsTable table) {
      this.table = table;
   }

   public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      return null;
   }

   public Object getCellEditorValue() {
      return null;
   }

   /**
    * Every mouse event on the name column goes to the tree. Returning false keeps the table from
    * starting an edit, so the editor component is never asked for.
    */
   @Override
   public boolean isCellEditable(EventObject e) {
      if (e instanceof MouseEvent) {
         this.table.dispatchMouseEvent((MouseEvent) e);
      }
      return false;
   }
}

/*
 * Builds a SettingsTable over one category holding an editable key and a read-only key. It checks
 * which cells accept edits, what the edit listener hears, and that a typed value reaches the
 * model.
 */
package FenraRel;

import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JTextField;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;

class SettingsTableTest {
   @Test
   void onlyEditableValuesAreTypedInAndReachTheModel() {
      PropertyKey model = new PropertyKey();
      model.add("Connection", new PropertyKey.EditableKey("ProjectId", ""));
      model.add("Connection", new PropertyKey.ReadOnlyKey("Timeout", "60"));
      SettingsTable table = new SettingsTable();
      table.setPropertyModel(model);
      table.initialize();
      final StringBuilder heard = new StringBuilder();
      table.setFilter(new EditListener() {
         public void onEditCheck(boolean editable, String name) {
            heard.append(name).append(editable ? "+ " : "- ");
         }
      });
      table.setDetailFilter(new StringPairListener() {
         public void accept(String name, String value) {
            heard.append(name).append('=').append(value);
         }
      });
      TableModel rows = table.getModel();
      // The three rows are one header row for the Connection category plus one row per key.
      assertEquals(3, rows.getRowCount());
      assertFalse(rows.isCellEditable(0, 1));
      assertFalse(rows.isCellEditable(2, 1));
      // The read-only row ignores setValueAt and keeps "60".
      rows.setValueAt("90", 2, 1);
      assertEquals("60", rows.getValueAt(2, 1));

      // editCellAt opens a text-field editor on the editable row; stopCellEditing commits the
      // typed text to the model and passes it to the detail filter.
      assertTrue(table.editCellAt(1, 1));
      ((JTextField) table.getEditorComponent()).setText("my-project");
      assertTrue(table.getCellEditor().stopCellEditing());
      assertEquals("my-project", rows.getValueAt(1, 1));
      // The text records a refused check with an empty name, Timeout refused, ProjectId allowed,
      // and then the stored name and value.
      assertEquals("- Timeout- ProjectId+ ProjectId=my-project", heard.toString());
   }
}

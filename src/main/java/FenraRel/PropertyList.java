package FenraRel;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Tree that renders the name column of a SettingsTable: it is as tall as the table and paints
 * only the row being rendered. Expanding or collapsing a category selects it and refreshes the
 * table, which passes the new state on to the model.
 */
class PropertyList extends JTree implements TableCellRenderer, TreeExpansionListener {
   private SettingsTable table;
   private int visibleRow;

   public PropertyList(SettingsTable table) {
      // Empty until the table sets the PropertyKey model; initialize casts the model and fails
      // without it.
      super((TreeModel) null);
      this.table = table;
   }

   /**
    * Hides the root, and expands the categories that the model has expanded; must follow setModel.
    */
   public void initialize() {
      this.setRootVisible(false);
      this.setShowsRootHandles(true);
      PropertyKey model = (PropertyKey) this.getModel();
      for (int i = 0; i < model.getChildCount(model); i++) {
         Object category = model.getChild(model, i);
         if (model.isExpanded(category)) {
            this.expandPath(new TreePath(new Object[] {model, category}));
         }
      }
      // Added after the first expansions, so those do not select a row or refresh the table.
      this.addTreeExpansionListener(this);
   }

   public void treeExpanded(TreeExpansionEvent event) {
      this.setSelectionPath(event.getPath());
      this.table.refreshData(false);
   }

   public void treeCollapsed(TreeExpansionEvent event) {
      this.setSelectionPath(event.getPath());
      this.table.refreshData(true);
   }

   @Override
   public void setBounds(int x, int y, int w, int h) {
      // Whatever bounds the cell gives, the tree spans the whole table height, so every row is
      // laid out.
      super.setBounds(x, 0, w, this.table.getHeight());
   }

   @Override
   public void paint(Graphics g) {
      // Shifts the rendered row to the top of the cell. Example: row 3 at row height 16 paints
      // from y = -48. This relies on tree and table rows having one height.
      g.translate(0, -this.visibleRow * this.getRowHeight());
      super.paint(g);
   }

   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      this.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
      // One shared component renders every row; the next paint reads this row.
      this.visibleRow = row;
      return this;
   }
}

package FenraRel;

import java.util.Vector;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Model of a SettingsTable: properties grouped under categories, as a tree for the name column
 * and as rows (the categories, then the keys of each expanded category) for the table.
 */
public class PropertyKey implements TreeModel {
   /**
    * Categories in the order they were first added; both the table rows and the tree children
    * follow this order.
    */
   private Vector categories = new Vector();

   /**
    * A property: its name and its value.
    */
   public static class Key {
      public String name;
      Object value;

      Key(String name, Object value) {
         this.name = name;
         this.value = value;
      }

      @Override
      public String toString() {
         return this.name;
      }
   }

   /**
    * A property whose value is shown but cannot be changed.
    */
   public static class ReadOnlyKey extends Key {
      public ReadOnlyKey(String name, Object value) {
         super(name, value);
      }
   }

   /**
    * A property whose value can be changed.
    */
   public static class EditableKey extends Key {
      public EditableKey(String name, Object value) {
         super(name, value);
      }
   }

   /**
    * A row that groups keys and expands to show them; categories start expanded.
    */
   static class Category {
      String name;
      Vector keys = new Vector();
      boolean expanded = true;

      @Override
      public String toString() {
         return this.name;
      }
   }

   /**
    * Adds a key under the named category, creating the category after the others if it is new.
    */
   public void add(String category, Key key) {
      // Names are compared exactly, case included. A second add under the same name appends to
      // that category, so no name is listed twice.
      for (int i = 0; i < this.categories.size(); i++) {
         Category c = (Category) this.categories.elementAt(i);
         if (c.name.equals(category)) {
            c.keys.addElement(key);
            return;
         }
      }
      Category c = new Category();
      c.name = category;
      c.keys.addElement(key);
      this.categories.addElement(c);
   }

   /**
    * Precondition: the argument is a Category; any other node throws ClassCastException.
    */
   boolean isExpanded(Object category) {
      return ((Category) category).expanded;
   }

   /**
    * The category or key shown at a row, or null past the last row.
    */
   public Object getItemAt(int row) {
      // r is the row of the next category header. Example: A expanded with 3 keys, then B
      // collapsed: row 0 is A, rows 1 to 3 its keys, row 4 is B, row 5 and beyond give null.
      int r = 0;
      for (int i = 0; i < this.categories.size(); i++) {
         Category c = (Category) this.categories.elementAt(i);
         if (r++ == row) {
            return c;
         }
         if (c.expanded) {
            // Keys of a collapsed category take no rows.
            if (row < r + c.keys.size()) {
               return c.keys.elementAt(row - r);
            }
            r += c.keys.size();
         }
      }
      return null;
   }

   /**
    * The value of the key at a row; null for a category row.
    */
   public Object getValueAt(int row) {
      Object item = this.getItemAt(row);
      return (item instanceof Key) ? ((Key) item).value : null;
   }

   /**
    * Sets the value of the key at a row; a read-only key or a category row is left as it is.
    */
   public void setValueAt(int row, Object value) {
      Object item = this.getItemAt(row);
      // Only an EditableKey takes the value; a ReadOnlyKey or a plain Key is left unchanged.
      if (item instanceof EditableKey) {
         ((EditableKey) item).value = value;
      }
   }

   /**
    * Shows or hides the keys of the category at a row; other rows are left as they are.
    */
   public void setExpanded(int row, boolean expanded) {
      Object item = this.getItemAt(row);
      if (item instanceof Category) {
         ((Category) item).expanded = expanded;
      }
   }

   /**
    * The model itself is the hidden root, so "parent == this" marks the top level in the methods
    * below.
    */
   public Object getRoot() {
      return this;
   }

   public Object getChild(Object parent, int index) {
      // Any other parent must be a Category; a Key throws ClassCastException. An index out of
      // range throws from Vector.
      return (parent == this) ? this.categories.elementAt(index) : ((Category) parent).keys.elementAt(index);
   }

   public int getChildCount(Object parent) {
      if (parent == this) {
         return this.categories.size();
      }
      // A Key has no children.
      return (parent instanceof Category) ? ((Category) parent).keys.size() : 0;
   }

   public boolean isLeaf(Object node) {
      return node instanceof Key;
   }

   public int getIndexOfChild(Object parent, Object child) {
      // indexOf gives -1 for a child that is not under the parent.
      return (parent == this) ? this.categories.indexOf(child) : ((Category) parent).keys.indexOf(child);
   }

   /**
    * Names are not edited through the tree, so there is nothing to change.
    */
   public void valueForPathChanged(TreePath path, Object newValue) {
   }

   /**
    * The tree of categories and keys does not change once shown, so listeners are not kept.
    */
   public void addTreeModelListener(TreeModelListener l) {
   }

   public void removeTreeModelListener(TreeModelListener l) {
   }
}

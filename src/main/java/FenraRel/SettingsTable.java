/*
 * Presents a PropertyKey model as table rows. PropertyList renders and edits key cells and shares
 * selection through a TreeSelectionModelAdapter whose list selection model the table also uses.
 * PropertyValueRenderer and PropertyValue render and edit the value cells. Row value reads and
 * writes go straight to the PropertyKey model.
 */
package FenraRel;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

/**
 * Table that shows a PropertyKey model as rows. initialize must run after setPropertyModel, and before
 * any other method that touches the renderer, row model or editor.
 */
public class SettingsTable extends JTable {
   protected PropertyKey model;
   private PropertyTableModel rowModel;
   private TreeSelectionModelAdapter selectionModel;
   private PropertyList renderer;
   private PropertyValueRenderer detailRenderer;
   private PropertyValue detailEditor;

   public void setPropertyModel(PropertyKey model) {
      this.model = model;
   }

   public void initialize() {
      this.selectionModel = new TreeSelectionModelAdapter();
      this.renderer = new PropertyList(this);
      // The renderer receives the model before its own initialize runs.
      this.renderer.setModel(this.model);
      this.renderer.initialize();
      this.renderer.setSelectionModel(this.selectionModel);
      this.setDefaultRenderer(PropertyKey.class, this.renderer);
      this.setDefaultEditor(PropertyKey.class, new PropertyKeyEditor(this));
      this.detailRenderer = new PropertyValueRenderer(this);
      this.setDefaultRenderer(PropertyValue.class, this.detailRenderer);
      this.detailEditor = new PropertyValue(this);
      this.setDefaultEditor(PropertyValue.class, this.detailEditor);
      // The row model is created after the renderer, because it receives it.
      this.rowModel = new PropertyTableModel(this, this.renderer);
      this.setModel(this.rowModel);
      this.setShowGrid(false);
      this.setTableHeader(null);
      this.setSelectionModel(this.selectionModel.getListSelectionModel());
      // The row height grows by one and is then copied to the renderer so both match.
      this.setRowHeight(this.getRowHeight() + 1);
      this.renderer.setRowHeight(this.getRowHeight());
   }

   public void selectRow(int rowIndex) {
      this.renderer.setSelectionRow(rowIndex);
   }

   @Override
   public void updateUI() {
      super.updateUI();
      // JTable's constructor calls updateUI before initialize has run, when these fields are still
      // null.
      if (this.renderer != null) {
         this.renderer.updateUI();
      }

      if (this.detailRenderer != null) {
         this.detailRenderer.updateUI();
      }

   }

   public void dispatchMouseEvent(MouseEvent e) {
      Rectangle r = this.getCellRect(0, 0, true);
      // The event is retargeted to the renderer with x shifted by the left edge of cell (0,0); y
      // is kept as is.
      MouseEvent event = new MouseEvent(this.renderer, e.getID(), e.getWhen(), e.getModifiers(), (int)(e.getX() - r.getX()), e.getY(), e.getClickCount(), e.isPopupTrigger());
      this.renderer.dispatchEvent(event);
   }

   public void refreshData(boolean reload) {
      if (this.rowModel != null) {
         this.rowModel.fireTableDataChanged();
      }

      // After a refresh, the lead selected row is collapsed when reload is true and expanded
      // otherwise; -1 means no selection.
      int row = this.selectionModel.getLeadSelectionRow();
      if (row > -1) {
         this.model.setExpanded(row, !reload);
      }

   }

   public void setFilter(EditListener filter) {
      this.rowModel.setEditListener(filter);
   }

   public void setDetailFilter(StringPairListener filter) {
      this.detailEditor.setDetailFilter(filter);
   }

   public Object getModelValue(int row) {
      return this.model.getValueAt(row);
   }

   public void setModelValue(int row, Object value) {
      this.model.setValueAt(row, value);
   }

   public Object getModelItem(int row) {
      return this.model.getItemAt(row);
   }
}

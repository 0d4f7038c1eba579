/*
 * Makes the protected listSelectionModel field of Swing's DefaultTreeSelectionModel readable from
 * outside.
 */
package FenraRel;

import javax.swing.ListSelectionModel;
import javax.swing.tree.DefaultTreeSelectionModel;

class TreeSelectionModelAdapter extends DefaultTreeSelectionModel {
    public TreeSelectionModelAdapter() {
    }

    public ListSelectionModel getListSelectionModel() {
        return this.listSelectionModel;
    }
}

package FenraRel;

import java.util.ArrayList;

// Collection of the nodes created through this list.
public class NodeList {
	// The nodes contained in the collection.
	private ArrayList<SortEntry> nodes;

	// NodeList Constructor.
	public NodeList() {
		nodes = new ArrayList<>();
	}

	// Create a child of the given parent and add it to the internal collection of nodes.
	public void addChild(int index, int type, SortEntry parent) throws Exception {

		// A null parent fails here before any node is created.
		Guard.check((parent != null));

		ColumnMeta meta = parent.getColumnMeta();
		SortEntry node = parent.createChild(index, this);

		node.setType(type);

		if (meta != null) {
			// The parent's column metadata, when present, is told of each new child before it is
			// listed.
			meta.onChildAdded(parent, node);
		}

		nodes.add(node);
	}

	// whether there is more than one active node.
	public boolean hasMultipleActive() {
		int num = 0;
		for (SortEntry node : nodes) {
			// Nodes still in their initial state are not counted as active.
			if (!node.isInitial()) {
				num++;
			}
		}

		return (num > 1);
	}

	// The nodes contained in the collection.
	public ArrayList<SortEntry> getNodes() {
		// The live list is returned, so callers' changes affect this collection.
		return nodes;
	}
}

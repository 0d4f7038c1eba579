/*
 * A tree map ordered by KeyComparator, so iteration visits entries in key order.
 */
package FenraRel;

import java.util.Comparator;
import java.util.TreeMap;

class SortedPropertyMap extends TreeMap<SortEntry, SortEntry> {

    private static final KeyComparator comparator = new KeyComparator();

    public SortedPropertyMap() {
        super(comparator);
    }

    public static class KeyComparator implements Comparator {

        /**
         * Orders by null key first, then by primary value, then by descriptor ordinal. Entries
         * equal in all three count as the same key, so putting the second replaces the first.
         */
        public int compareKeys(SortEntry a, SortEntry b) {

            // A null key compares as less than any other key, so null keys come first.
            if (a.isNullKey() != b.isNullKey()) return a.isNullKey() ? -1 : 1;

            int com = CompareUtils.compareValues(a.getPrimaryValue(), b.getPrimaryValue());
            if (com != 0) return com;

            return CompareUtils.compareValues(a.getDescriptor().getOrdinal(), b.getDescriptor().getOrdinal());
        }

        @Override
        public int compare(Object a, Object b) {
            return compareKeys((SortEntry) a, (SortEntry) b);
        }
    }
}

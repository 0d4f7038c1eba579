/*
 * Adapts KeyedSortedList to ListItem by sending getKey to keyOf and compare to compareItems, which
 * return null and 0 here.
 */
package FenraRel;

public class SortedItemList extends KeyedSortedList
{
    public SortedItemList()
    {
        super(new ListItem[0]);
    }

    /**
     * Fills a new array sized to the current item count.
     */
    public ListItem[] toItemArray()
    {
        return items.toArray(new ListItem[items.size()]);
    }

    public int compareItems(ListItem k1, ListItem k2)
    {
        return 0;
    }

    protected String keyOf(ListItem object)
    {
        return null;
    }

    @Override
    protected String getKey(Object e)
    {
        return keyOf((ListItem) e);
    }

    @Override
    public int compare(Object o1, Object o2)
    {
        return compareItems((ListItem) o1, (ListItem) o2);
    }
}

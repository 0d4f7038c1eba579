package FenraRel;

/**
 * An item of a SortedItemList.
 */
public interface ListItem
{
}

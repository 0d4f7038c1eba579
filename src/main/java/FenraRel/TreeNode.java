/*
 * Binary tree whose leaves carry a weight and an index. Joining two nodes sums their weights, and
 * fillCodes writes the depth of every leaf into an array at that leaf's index.
 */
package FenraRel;

class TreeNode
{
    public int weight;
    public int position;
    public TreeNode left;
    public TreeNode right;

    public TreeNode(int w, int p)
    {
        weight = w;
        position = p;
        left = null;
        right = null;
    }

    public TreeNode(TreeNode l, TreeNode r)
    {
        left = l;
        right = r;
        // Both children must be non-null; internal nodes take position -1.
        weight = left.weight + right.weight;
        position = -1;
    }

    public void fillCodes(byte[] arr, int level)
    {
        // A node with no left child counts as a leaf; for example, fillCodes(arr, 0) on a root
        // with two leaves stores 1 at both positions.
        if (left == null)
        { // leaf node, store its depth
            arr[position] = (byte)level;
        }
        else
        {
            left.fillCodes(arr, level + 1);
            right.fillCodes(arr, level + 1);
        }
    }
}

/*
 * Order-by pushdown rule whose canPushDown reports false. createPushdownNode accepts only a select
 * node with exactly one request that does not select all. It clears where, having, limit and
 * offset, checks canPushOrderBy, and then calls pushOrderByItems. That method pushes a leading run
 * of ORDER BY items to the source, trims the source's list to that run, records which positions
 * were pushed, and returns every item rebuilt against the new select list for local use.
 */
package FenraRel;

import java.util.Hashtable;
import java.util.List;

public class OrderByPushdown extends PushdownBase {

	public OrderByPushdown( PushdownContext context ) {
		super( context );

	} // constructor
	
	@Override
	public boolean canPushDown() {
		return false;

	} // canPushDown

	// same item, or an item that sorts on the same expression
	private static boolean isSame( OrderItem o1, Object o2 ) {
		if ( o2 == o1 ) {
			return true;
		}
		if ( o2 instanceof OrderItem ) {
			return ( (OrderItem)o2 ).getExpression() == o1.getExpression();
		}
		return false;

	} // isSame

	public static ItemList<OrderItem>
			pushOrderByItems(
					boolean isAddEnabled,
					PushdownContext context,
					QueryContext queryContext,
					ItemList<OrderItem> inputOrderByItems,
					ResultRequest request,
					ItemList<Filter> filters,
					ItemList<Filter> selectedFilters,
					Hashtable<String, String> customSelect,
					ItemList<Filter> subqueryFilters )
			throws Exception {
		ItemList<OrderItem> orderByItems = new ItemList<OrderItem>();
		if ( inputOrderByItems == null || inputOrderByItems.size() == 0 ) {
			return orderByItems;
		}
		List existingOrderItems = context.getItems( ClauseType.OrderBy );
		ItemList<ColumnExpr> sexprs = new ItemList<ColumnExpr>();
		int pushedOrderItemCount = 0;
		for ( OrderItem oi : inputOrderByItems ) {
			int i = 0;
			// Each item is first compared with the items already in the context's ORDER BY; a
			// match turns adding off.
			while ( isAddEnabled && i < existingOrderItems.size() ) {
				isAddEnabled = !isSame( oi, existingOrderItems.get( i ) );
				i++;
				
			}
			// pushOrderItem sits before the && so it runs for every item, even after adding is
			// off. Once isAddEnabled is false it stays false, so only a leading run of items is
			// counted as pushed.
			isAddEnabled = pushOrderItem(
					oi.getExpression(), existingOrderItems, sexprs, context, true )
					&& isAddEnabled;
			if ( isAddEnabled ) {
				pushedOrderItemCount++;
				
			}
		}
		Hashtable<String, String> newSelList = buildSelectList(
				queryContext, context, sexprs,
				request, filters, selectedFilters,
				customSelect, subqueryFilters, ClauseType.OrderBy );
		String orderByItemParts = "";
		if ( pushedOrderItemCount == 0 ) {
			// nothing pushed: keep every item locally and clear the source
			// order by items
			for ( OrderItem oi : inputOrderByItems ) {
				ColumnExpr c = rebuildOrderItemExpr( oi.getExpression(), newSelList );
				orderByItems.add( new OrderItem(
						c, oi.getDirection(), oi.getNullOrdering(), oi.getPosition() ) );
				
			}
			inputOrderByItems.clear();
			
		} // nothing pushed
		else {
			// partially pushed: note the pushed positions in the query
			// context
			int i = 0;
			// Example: with three items where the second cannot be pushed, the count is 1,
			// orderByItemParts is "0,", and the source keeps only the first item. All three items
			// are still returned.
			for ( OrderItem oi : inputOrderByItems ) {
				ColumnExpr c = rebuildOrderItemExpr( oi.getExpression(), newSelList );
				orderByItems.add( new OrderItem(
						c, oi.getDirection(), oi.getNullOrdering(), oi.getPosition() ) );
				if ( i < pushedOrderItemCount ) {
					orderByItemParts += i + ",";
					
				}
				i++;
				
			}
			// Truncates from the end so that exactly the first pushedOrderItemCount items remain.
			i = pushedOrderItemCount;
			queryContext.getProperties().put(
					"__partially_pushed_order_by_items__",
					orderByItemParts );
			// keep only the pushed items in the source order by items
			while ( inputOrderByItems.size() > i ) {
				inputOrderByItems.removeAt(
						inputOrderByItems.size() - 1 );
				
			}
			
		} // partial push
		
		return orderByItems;

	} // pushOrderByItems

	@Override
	protected PushdownNode createPushdownNode( PushdownContext context,
			QueryContext queryContext )
					throws Exception {
		QueryNode sourceNode = context.getSource();
		if ( ! ( sourceNode instanceof SelectNode ) ) {
			return null;
		}
		ItemList<ResultRequest> selectList = ((SelectNode)sourceNode)
				.getRequests();
		ResultRequest request = selectList.size() > 0 ?
				selectList.get( 0 ) : null;
		// This requires exactly one request that is not select-all; otherwise no node is built.
		if ( selectList.size() <= 1 && request != null
				&& !request.isSelectAll() ) {
			Object resolved = context.lookup( sourceNode.getTable() );
			PushdownResult node = new PushdownResult( (SelectNode)sourceNode );
			PushdownResult result;
			// Scalar subqueries and aggregates get a result in Immediate mode; other sources use
			// the plain constructor.
			if ( (resolved instanceof SubqueryExpr && ( (SubqueryExpr)
					resolved ).isScalar()) || resolved instanceof AggregateExpr ) {
				result = new PushdownResult(
						(SelectNode)sourceNode, true,
						PushdownResult.Mode.Immediate );
				
			}
			else {
				result = new PushdownResult( (SelectNode)sourceNode );
				
			}
			result.setWhere( null );
			result.setHaving( null );
			node.setLimit( null );
			node.setOffset( null );
			ItemList<ColumnExpr> exprs = new ItemList<ColumnExpr>();
			node.setSelectList( exprs, result.getSelectColumns() );
			String resultAlias = sourceNode.getAlias();
			String resultName = sourceNode.getTable().getName();
			// This request, built from the source alias and table name and bound to result, is
			// passed to both canPushOrderBy and pushOrderByItems so they see the same request.
			ResultRequest fakeRequest = ResultRequest
					.newBuilder( resultAlias )
					.withNode( result )
					.withName( resultName )
					.build();
			node.setRequest( fakeRequest );
			ItemList<Filter> allFilters = result.getFilters();
			ItemList<Filter> selectedFilters = new ItemList<Filter>();
			node.setPushedFilters( selectedFilters );
			ItemList<Filter> subqueryFilters = new ItemList<Filter>();
			result.setPushedFilters( subqueryFilters );
			if ( !canPushOrderBy( queryContext, context, allFilters,
					fakeRequest, selectedFilters, subqueryFilters,
					null, node.getExtraFilters() ) ) {
				return null;
				
			}
			
			ItemList<OrderItem> orderItems = result.getOrderItems();
			// pushOrderByItems trims the list taken from result.getOrderItems() to the pushed
			// items, while the node gets the full rebuilt list.
			orderItems = pushOrderByItems(
					context.allowsAdd( true ),
					context, queryContext, orderItems, fakeRequest,
					allFilters, selectedFilters, null, subqueryFilters );
			node.setOrderItems( orderItems );
			applyPushedSubqueries(
					subqueryFilters, queryContext );
			return node;
			
		}
		return null;

	} // createPushdownNode

} // OrderByPushdown

/*
 * Turns a parsed SQL statement on a storage table into a REST request URL. During parsing,
 * addSelectedColumn collects API field names, addFilterCondition and addColumnFilter turn pushable
 * WHERE conditions into named filters, and operators the service handles only partly queue
 * client-side filter steps. prepareOperation checks deletes and adds the sub-operation field to
 * the mask, and buildRequestParams assembles bucket, project, paging, field-mask, filter and
 * modifier parameters into requestUrl. Column errors found while checking operands are kept rather
 * than thrown.
 */
package FenraRel;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class StorageQuery extends BaseQuery {
	private final String projectId;
	private final String operationName;
	private final String resourceName;
	/**
	 * API field names for the fields mask, in selection order; an empty list means no mask is
	 * sent.
	 */
	private final ArrayList<String> selectedFields;
	private final TaskContext connectionProps;
	private String pageToken;
	private String subOperation = null;
	/**
	 * Column error stored by processOperand for the caller to read through getPendingException.
	 */
	private StorageException pendingException = null;

	public StorageQuery(TaskConfig taskConfig, TableSchema tableSchema, TaskContext taskContext) {
		super(taskConfig.getStatement(), tableSchema);
		this.selectedFields = new ArrayList<String>();
		this.connectionProps = taskContext;
		this.projectId = taskContext.getProperty("ProjectId");
		this.operationName = statement.getTableName();
		this.resourceName = statement.getTable().getSchemaName();
		this.statementType = taskConfig.getStatementType();
	}
	
	public StorageQuery(SqlStatement statement, TableSchema tableSchema, TaskContext taskContext) {
		super(statement, tableSchema);
		this.selectedFields = new ArrayList<String>();
		this.connectionProps = taskContext;
		this.projectId = taskContext.getProperty("ProjectId");
		this.operationName = statement.getTableName();
		// Unlike the other constructor, this one does not assign statementType.
		this.resourceName = statement.getTable().getSchemaName();
	}

	@Override
	public boolean isComplete(ExpressionNode node) {
		// Needs the base check and no queued client-side steps, so a partial-operator filter added
		// in addFilterCondition makes this false.
		return super.isComplete(node) && this.clientSideOperations.size() == 0;
	}

	@Override
	public boolean processOperand(ExpressionNode node, ArrayList<FilterCondition> map, boolean isHaving) throws StorageException {
		if (node instanceof BinaryExpression) {
			try {
				BinaryExpression binaryExpr = (BinaryExpression)node;
				// The left operand is checked first, and only one column per binary expression is
				// validated.
				ColumnReference column = null;
				if (binaryExpr.getLeft() instanceof ColumnReference) {
					column = (ColumnReference)binaryExpr.getLeft();
				} else if (binaryExpr.getRight() instanceof ColumnReference) {
					column = (ColumnReference)binaryExpr.getRight();
				}
				if (column != null) {
					// Qualified columns are checked against their own table's schema, looked up
					// through the connection properties, with subqueries and derived tables
					// skipped; unqualified columns are checked against this query's schema.
					if (column.getTable() != null) {
						if (!column.getTable().isSubquery() && !column.getTable().isDerived()) {
							TableSchema columnTable = QueryHelper.getTableSchema(this.connectionProps, column.getTable().getName());
							QueryHelper.checkColumn(column.getColumnName(), columnTable);
						}
					} else {
						QueryHelper.checkColumn(column.getColumnName(), this.tableSchema);
					}
				}
			} catch (StorageException e) {
				// The error is stored instead of thrown and false is returned, so the base class
				// never receives this operand.
				this.pendingException = e;
				return false;
			}
		}
		return super.processOperand(node, map, isHaving);
	}

	@Override
	public void prepareOperation() throws StorageException {
		super.prepareOperation();
		// A delete names its object by column = value conditions joined by AND; any other condition
		// (IN, IS NULL, NOT, OR, ...) is refused instead of being left out of the request.
		if ((this.statementType == StatementType.DELETE) && !super.isComplete(null))
			throw ErrorFactory.create("Only column = value conditions joined by AND can be used in Delete statements: {0}", String.valueOf(this.statement));
		String field = null;
		// These operations add their nested field to a mask of selected columns, so the
		// sub-operation's data comes back even when that column is not selected; SELECT * sends no mask.
		if (ConfigUtils.isEqual(this.operationName, "BucketLifecycle")) {
			field = "ActionStorageClass";
		} else if (ConfigUtils.isEqual(this.operationName, "BucketCORS")) {
			field = "MaxAgeSeconds";
		} else if (ConfigUtils.isEqual(this.operationName, "ObjectACLs")) {
			field = "Object";
		}
		// subOperation is recorded even when no mask exists. The field joins the mask only if it
		// resolves to an API name, a mask already exists and the name is not yet in it; for
		// example, BucketCORS with mask [name] gets the resolved MaxAgeSeconds name appended.
		if (!ConfigUtils.isEmpty(field)) {
			this.subOperation = field;
			String colName = this.resolveColumnName(field);
			if (!ConfigUtils.isEmpty(colName) && !this.selectedFields.isEmpty() && !ConfigUtils.containsValue(this.selectedFields, colName)) {
				this.selectedFields.add(colName);
			}
		}
	}

	@Override
	public boolean addSelectedColumn(SelectedColumn col) {
		if (super.addSelectedColumn(col)) {
			// The API name comes from the column's other:fieldname, or else other:internalname;
			// columns with neither, or unknown to the schema, are accepted but left out of the
			// mask.
			String colName = this.resolveColumnName(col.getName());
			if (!ConfigUtils.isEmpty(colName)) {
				this.selectedFields.add(colName);
			}
			return true;
		}
		return false;
	}

	@Override
	protected void buildRequestParams() throws StorageException {
		boolean isSelect = (this.statementType == StatementType.SELECT);
		String operationName = this.statement.getTableName();
		boolean includeVersions = ConfigUtils.isEqual(operationName, "ObjectVersions") || ConfigUtils.isEqual(operationName, "AllObjectVersions");
		boolean managedFolders = ConfigUtils.isEqual(operationName, "ManagedFolders") || ConfigUtils.isEqual(operationName, "AllManagedFolders");
		List q = new ArrayList();
		// A bucket condition in WHERE supplies the bucket parameter through the filter loop below,
		// so the schema name is not added as well; the schema named Information sends no bucket at
		// all.
		boolean hasBucket = this.filters.containsKey("bucket");
		if (!hasBucket && !ConfigUtils.isEqual(this.resourceName, "Information")) {
			q.add(new QueryParameter("bucket", ConfigUtils.encode(this.resourceName)));
		}
		if (isSelect) {
			if (!ConfigUtils.isEmpty(this.projectId)) {
				q.add(new QueryParameter("project", this.projectId));
			}
			q.add(new QueryParameter("projection", "full"));
			if (!ConfigUtils.isEmpty(this.pageToken)) {
				q.add(new QueryParameter("pageToken", ConfigUtils.encode(this.pageToken)));
			}
			boolean nameUsed = this.hasColumnFilter("name");
			// No mask is sent for managed-folder tables or for version listings filtered by name.
			// For fields [name, size], buildFieldsParam gives "items(name,size),nextPageToken".
			if ((this.selectedFields.size() > 0) && !managedFolders && !(includeVersions && nameUsed)) {
				q.add(new QueryParameter("fields", ConfigUtils.encode(this.buildFieldsParam())));
			}
			q.add(new QueryParameter("prettyPrint", "false"));
			if (includeVersions) {
				q.add(new QueryParameter("versions", "true"));
			}
		}
		// Filters and then modifiers follow the fixed parameters, and modifiers with a null value
		// are left out.
		Enumeration keys = this.filters.keys();
		while (keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			FilterCondition cond = (FilterCondition)this.filters.get(key);
			q.add(new QueryParameter(cond.getName(), cond.getValue()));
		}
		keys = this.modifiers.keys();
		while (keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			FilterCondition mod = (FilterCondition)this.modifiers.get(key);
			if (mod.getValue() != null) {
				q.add(new QueryParameter(mod.getName(), mod.getValue()));
			}
		}
		String[] pathSegments = RequestPaths.getPathSegments(operationName, this.statementType);
		this.requestUrl = new UrlBuilder(RequestPaths.BASE_URL).setEncoded(true).toString();
		// For SELECT the parameters also go into a query string; other statement types get only
		// the path built from the same list.
		this.requestUrl += QueryHelper.buildPath(q, pathSegments, true, true, false, false);
		if (isSelect) {
			this.requestUrl += QueryHelper.buildQueryString(q, false);
		}
	}

	@Override
	public void validateColumn(FilterCondition cond) throws StorageException {
		// Delete accepts only columns with a non-empty other:useondelete property, and insert only
		// columns whose ColumnCapabilities is exactly "2" or "3"; both then still go through the
		// base check.
		if (this.statementType == StatementType.DELETE) {
			if (ConfigUtils.isEmpty(cond.getColumn().getProperty("other:useondelete")))
				throw ErrorFactory.create("The column '{0}' can't be used in Delete statements.", cond.getColumn().getName());
		} else if (this.statementType == StatementType.INSERT) {
			String capabilities = cond.getColumn().getProperty("ColumnCapabilities");
			if (!ConfigUtils.isEqual(capabilities, "3") && !ConfigUtils.isEqual(capabilities, "2"))
				throw ErrorFactory.create("The column '{0}' can't be used in Insert statements.", cond.getColumn().getName());
		}
		super.validateColumn(cond);
	}

	@Override
	public boolean addFilterCondition(Operator operator, Operand leftOperand, Operand rightOperand, boolean isHaving) throws StorageException {
		// HAVING conditions are never pushed into the request.
		if (isHaving) {
			return false;
		}
		// A delete names its rows by key with =; any other comparison is refused.
		if ((this.statementType == StatementType.DELETE) && (operator != Operator.EQUAL))
			throw ErrorFactory.create("The column '{0}' can only be compared with = in Delete statements.", leftOperand.column.getName());
		// LIKE is pushed only when the pattern kind is StartsWith, and other patterns return
		// false.
		if ((operator == Operator.LIKE) && (LikePattern.getKind(rightOperand.value) != LikePattern.Kind.StartsWith)) {
			return false;
		}
		boolean supported = false;
		// For delete, useondelete columns skip the base class and go straight to addColumnFilter.
		if ((this.statementType == StatementType.DELETE) && !ConfigUtils.isEmpty((leftOperand.column).getProperty("other:useondelete")) && (operator == Operator.EQUAL)) {
			supported = true;
			this.addColumnFilter(operator, leftOperand, rightOperand);
		} else {
			supported = super.addFilterCondition(operator, leftOperand, rightOperand, isHaving);
		}
		if (supported) {
			String opName = BinaryExpression.getOperatorName(operator);
			// If the column's other:partialoperators list holds this operator, a client-side WHERE
			// filter step is queued as well.
			if (this.matchesPartialOperator(leftOperand.column, opName))
				this.clientSideOperations.add(new PostProcessingStep(PostProcessingKind.FILTER, ClauseType.Where));
		}
		return supported;
	}

	@Override
	public void addColumnFilter(Operator operator, Operand leftOperand, Operand rightOperand) {
		// For SELECT the filter name is the column's other:filtername when non-empty; any other
		// statement type always uses the column name, and the result is normalized.
		String filterName = ConfigUtils.normalize(ConfigUtils.firstNonEmpty((this.statementType == StatementType.SELECT) ? leftOperand.column.getProperty("other:filtername") : "", leftOperand.column.getName()));
		String value = rightOperand.value;
		// LIKE values are cut to their prefix, and bucket, prefix and name values are encoded
		// here, so buildRequestParams adds the stored value unchanged.
		if (operator == Operator.LIKE)
			value = LikePattern.toPrefix(value);
		if (ConfigUtils.isEqual(filterName, "bucket") || ConfigUtils.isEqual(filterName, "prefix") || ConfigUtils.isEqual(filterName, "name"))
			value = ConfigUtils.encode(value);
		this.filters.put(filterName, new FilterCondition(filterName, value, operator, leftOperand.column));
	}

	public void setPageToken(String token) {
		this.pageToken = token;
	}

	/**
	 * Takes a filter key as stored by addColumnFilter, which is the normalized filter name and not
	 * necessarily the column name.
	 */
	public boolean hasColumnFilter(String columnName) {
		return this.filters.containsKey(columnName);
	}

	public String getSubOperation() {
		return this.subOperation;
	}

	public StorageException getPendingException() {
		return this.pendingException;
	}

	private boolean matchesPartialOperator(ColumnInfo column, String operatorName) {
		// other:partialoperators is a comma-separated list such as "=,LIKE", and each entry is
		// compared to the operator name with ConfigUtils.isEqual.
		String supportedOps = column.getProperty("other:partialoperators");
		if (!ConfigUtils.isEmpty(supportedOps)) {
			String[] ops = ConfigUtils.split(supportedOps, ",");
			for (int i = 0; i < ops.length; i++) {
				if (ConfigUtils.isEqual(operatorName, ops[i]))
					return true;
			}
		}
		return false;
	}

	private String buildFieldsParam() {
		return "items(" + ConfigUtils.join(",", this.selectedFields) + "),nextPageToken";
	}

	private String resolveColumnName(String colName) {
		// Any failure, such as an unknown column, yields null, which callers treat as having no
		// API name.
		try {
			ColumnInfo col = this.tableSchema.getColumn(colName);
			return ConfigUtils.firstNonEmpty(col.getProperty("other:fieldname"), col.getProperty("other:internalname"));
		} catch (Exception e) {
			return null;
		}
	}
}

/*
 * A derived column that reports itself as scalar, keeps a strict flag across copies, renders its
 * SQL from its source statement alone and wraps its column metadata in a ColumnDescriptor.
 */
package FenraRel;

public class ToggleableFunction extends DerivedColumn implements BooleanFunction {
    private boolean strict;

    public ToggleableFunction(boolean strict, ParsedStatement statement, ColumnMeta meta, ResultRequest request) {
        super(statement, meta, request);
        this.strict = strict;
    }

    private ToggleableFunction(ToggleableFunction other, boolean strict) throws Exception {
        super(other);
        this.strict = strict;
    }

    public boolean isStrict() {
        return this.strict;
    }

    @Override
    protected ResultNode copy() throws Exception {
        // Copies through the private constructor, which copies the base state and keeps the same
        // strict flag.
        return new ToggleableFunction(this, this.strict);
    }

    @Override
    public StringBuilder appendSql(StringBuilder sb) throws Exception {
        SqlFormatter compiler = SqlFormatter.getInstance();
        SourceList args = new SourceList<>();
        // The SQL text is produced only from the source statement.
        args.add(getSource());
        return sb.append(compiler.format(args));
    }

    @Override
    public boolean isScalar() {
        return true;
    }

    @Override
    public ColumnDescriptor getColumn(int index, int option) {
        // Name and label come from the base column, with two empty strings passed ahead of them.
        ColumnInfo col = super.getColumn(index, option);
        return ColumnDescriptor.create(index, "", "", col.getName(), col.getLabel(), col);
    }
}

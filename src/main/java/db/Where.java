package db;

/**
 * One condition on a column. {@link #build()} gives the SQL with a "?" in place of the value and
 * the value as its bound argument.
 */
public class Where {

    public enum Operator {
        EQUAL("=");

        private final String sql;

        Operator(String sql) {
            this.sql = sql;
        }
    }

    private final String column;
    private final Operator operator;
    private final Object value;

    public Where(String column, Operator operator, Object value) {
        this.column = column;
        this.operator = operator;
        this.value = value;
    }

    public Clause build() {
        return new Clause(column + " " + operator.sql + " ?", new String[]{String.valueOf(value)});
    }

    /**
     * A WHERE condition and the arguments bound to its "?" places.
     */
    public static class Clause {
        public final String sql;
        public final String[] args;

        public Clause(String sql, String[] args) {
            this.sql = sql;
            this.args = args;
        }
    }
}

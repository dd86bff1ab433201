package unnamed;

/**
 * Store of queued jobs; its queries name a selection with bind arguments.
 */
public class JobDatabase {

    /**
     * A query over the job table: its value, the selection with "?" placeholders, and the bind
     * arguments for them.
     */
    public static class Query {
        protected final String query;
        protected final String statement;
        protected final String[] args;

        public Query(String query, String statement, String[] args) {
            this.query = query;
            this.statement = statement;
            this.args = args;
        }
    }
}

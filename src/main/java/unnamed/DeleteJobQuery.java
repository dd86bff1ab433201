package unnamed;

/**
 * Creates queries for deleting jobs.
 */
public class DeleteJobQuery extends JobDatabase.Query {

  protected String description;

  public DeleteJobQuery(String query, String statement, String[] args, String description) {
    super(query, statement, args);
    this.description = description;
  }

  /**
   * Builds a query that deletes jobs already uploaded.
   *
   * @return a Job Query
   */
  public static DeleteJobQuery forUploadedDelete(String tag) {
    // Status is passed as a bind argument, not written into the selector.
    String selector = "status = ?";
    String[] args = {String.valueOf(2)};

    // The tag becomes the query value of the built query.
    return new DeleteJobQuery(tag, selector, args, "a job build to delete uploaded job");
  }

}

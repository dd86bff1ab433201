/*
 * A Task that adds one no-argument execute method returning nothing.
 */
package unnamed;

public interface UiTask extends Task {
  void execute();
}

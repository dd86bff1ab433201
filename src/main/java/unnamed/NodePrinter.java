/*
 * Prints a Node2 tree by driving a CardVisitor built as a dynamic proxy, so one handler serves
 * every visitor method. The handler casts that method's first argument to Node2, formats it, and
 * for a node with children writes an opening bracket, raises the shared indent, visits the
 * children through applyToChildren and closes the bracket. One builder and one IndentState per
 * call hold the output. A root with leaves A and B prints root [, then A and B indented two
 * spaces, then ].
 */
package unnamed;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/** Prints a node tree, one node per line, with children indented below their parent. */
public abstract class NodePrinter {

  /**
   * With a private constructor on an abstract class, only the static methods are usable.
   */
  private NodePrinter() {}

  public interface Formatter {
    @NonNull
    String format(@NonNull Node2 node);
  }

  private static class DefaultFormatter implements Formatter {
    @NonNull
    @Override
    public String format(@NonNull Node2 node) {
      return node.toString();
    }
  }

  /**
   * Tracks nesting depth; each level adds two spaces before a line.
   */
  private static class IndentState {

    private int depth;

    void unindent() {
      depth--;
    }

    void appendIndent(@NonNull StringBuilder builder) {
      for (int i = 0; i < depth; i++) {
        builder.append(' ');
        builder.append(' ');
      }
    }

    void indent() {
      depth++;
    }
  }

  static void applyVisitor(CardVisitor visitor, Node2 child) {
    applyToChildren(visitor, child);
  }

  @CheckResult
  @NonNull
  public static String printTree(@NonNull Node2 node) {
    return printTreeWith(node, null);
  }

  @CheckResult
  @NonNull
  public static String printTreeWith(@NonNull Node2 node, @Nullable Formatter formatter) {
    final Formatter f;
    // A null formatter falls back to each node's toString.
    if (formatter == null) {
      f = new DefaultFormatter();
    } else {
      f = formatter;
    }

    IndentState state = new IndentState();
    StringBuilder builder = new StringBuilder();

    // Every visit call on the proxy prints the visited node and recurses into its children.
    CardVisitor visitor =
        (CardVisitor)
            Proxy.newProxyInstance(
                CardVisitor.class.getClassLoader(),
                new Class[] {CardVisitor.class},
                new InvocationHandler() {
                  @Override
                  public Object invoke(Object proxy, Method method, Object[] args)  {
                    Node2 child = (Node2) args[0];

                    state.appendIndent(builder);
                    builder.append(f.format(child));
                    if (child.getFirstChild() != null) {
                      builder.append(" [\n");
                      state.indent();
                      // Passing the proxy on makes each child re-enter this handler one level
                      // deeper.
                      applyVisitor(
                          (CardVisitor) proxy, child);
                      state.unindent();
                      state.appendIndent(builder);
                      builder.append("]\n");
                    } else {
                      builder.append("\n");
                    }

                    return null;
                  }
                });
    node.accept(visitor);

    return builder.toString();
  }

  private static void applyToChildren(@NonNull CardVisitor visitor, @NonNull Node2 node) {
    Node2 next;
    for (Node2 child = node.getFirstChild(); child != null; child = next) {
      // next is read before the child is visited, so the walk continues even if visiting changes
      // the child's next link.
      next = child.getNext();
      child.accept(visitor);
    }
  }

}

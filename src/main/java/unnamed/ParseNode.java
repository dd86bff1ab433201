package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

/**
 * Represents a node in a parse tree
 *
 */
public interface ParseNode {

    /**
     * Index value meaning the index is not set
     */
    int NO_INDEX = -1;

    /**
     * Retrieves the node name
     */
    @NonNull
    String name();

    /**
     * Retrieves the node start index
     */
    int start();

    /**
     * Retrieves the node end index
     */
    int end();

    /**
     * These flags are declared without defaults, so their meaning rests wholly on each
     * implementation.
     */
    boolean isTerminal();

    boolean isClosed();

    boolean isEmpty();

    boolean isRoot();

    /**
     * Retrieves the node attributes
     */
    @NonNull
    Map<String, String> getAttributes();

    /**
     * Returns the node as a ParseBranch
     */
    @NonNull
    ParseBranch getBranch();

    /**
     * Returns the node as a ParseLeaf
     */
    @NonNull
    ParseLeaf getLeaf();

    /**
     * getParent is nullable, so an upward walk must stop on null. Children are typed ParseBranch,
     * not ParseNode.
     */
    interface ParseBranch extends ParseNode {
        /**
         * Returns the parent node of this node
         *
         * @return parent of type ParseBranch, may be null
         */
        @Nullable
        ParseBranch getParent();

        /**
         * Test if the branch has child nodes
         */
        boolean hasChildren();

        /**
         * Retrieves the child nodes
         */
        @NonNull
        List<ParseNode.ParseBranch> getChildren();
    }

    /**
     * It adds no members and only narrows the type that getLeaf returns.
     */
    interface ParseLeaf extends ParseNode {
    }
}

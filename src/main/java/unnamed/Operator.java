/*
 * Function that takes one Node2 state and returns a Node2.
 */
package unnamed;

public interface Operator {

    Node2 apply(Node2 state);

}

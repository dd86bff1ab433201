/*
 * Declares no members beyond those it inherits from BaseListener.
 */
package unnamed;

public interface Marker2 extends BaseListener {

}

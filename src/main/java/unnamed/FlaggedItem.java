/*
 * A block node carrying one boolean flag with plain accessors.
 */
package unnamed;

public abstract class FlaggedItem extends BlockNode {
    private boolean flag;


    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}

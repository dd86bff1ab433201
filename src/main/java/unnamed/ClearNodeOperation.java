/*
 * Removal operation built with code 2 over a dk host. Each removal picks an element (j(i) for an
 * index, the host's h field for the head, its i field for the tail), passes it to beforeRemove,
 * then to the host's h method, and finally calls h on the host's k().
 */
package unnamed;

import com.amap.api.col.n3.dk;

public final class ClearNodeOperation extends BaseOperation {
    public ClearNodeOperation(dk target) {
        super(2, target);
    }

    @Override
    public final void release() {
        this.host.D();
        this.host.l();
    }

    @Override
    public final void removeAt(int i) {
        // j(i) is called twice, so beforeRemove sees the element before the host's h method is
        // applied to it.
        beforeRemove(this.host.j(i));
        dk target = this.host;
        target.h(target.j(i));
        this.host.k().h();
    }

    @Override
    public final void removeHead() {
        dk target = this.host;
        beforeRemove(target.h);
        target = this.host;
        target.h(target.h);
        this.host.k().h();
    }

    @Override
    public final void removeTail() {
        dk target = this.host;
        beforeRemove(target.i);
        target = this.host;
        target.h(target.i);
        this.host.k().h();
    }
}

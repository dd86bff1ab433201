/*
 * Gives empty default bodies for the TileEventListener callbacks shown, so a subclass overrides
 * only the steps it needs. createResponse returns a new DefaultTileResponse on every call, and
 * forwardResponse is the one default that acts, passing the task item on to the map core.
 */
package unnamed;

public abstract class AbstractTileHandler implements TileEventListener {
    @Override
    public void onInit(com.amap.api.col.n3.sb mapCore, com.amap.api.col.n3.sx taskItem) {
    }

    @Override
    public void onProcess(com.amap.api.col.n3.sb mapCore, TileTask task, TileResult response) throws com.amap.api.col.n3.sk {
    }

    @Override
    public TileResponse createResponse(com.amap.api.col.n3.sb mapCore, com.amap.api.col.n3.sg item, TileTask task) throws com.amap.api.col.n3.sk {
        return new DefaultTileResponse();
    }

    @Override
    public void onFinish(com.amap.api.col.n3.sb mapCore, TileTask task) throws com.amap.api.col.n3.sk {
    }

    @Override
    public void forwardResponse(com.amap.api.col.n3.sb mapCore, com.amap.api.col.n3.sx taskItem) {
        // The cast throws ClassCastException unless taskItem is a w2; the wrapping x2 is what
        // mapCore.i receives.
        mapCore.i(new com.amap.api.col.n3.x2((com.amap.api.col.n3.w2) taskItem));
    }

    @Deprecated
    public void onLegacyEvent(com.amap.api.col.n3.sb mapCore, com.amap.api.col.n3.sx taskItem) {
    }
}

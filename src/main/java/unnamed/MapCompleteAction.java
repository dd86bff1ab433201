/*
 * Operation built with code 7; execute updates state from map.g and resets the map's complete code
 * to 0, and afterExecute calls map.l().
 */
package unnamed;

public final class MapCompleteAction extends BaseOperation{
	public MapCompleteAction(com.amap.api.col.n3.dk map) {
		super(7, map);
		
	}

	@Override
	public final void execute() {
		updateState(this.map.g);
		this.map.setCompleteCode(0);
		this.map.h(this.map.g);
		this.map.k().h();
	}

	@Override
	public final void afterExecute() {
		map.l();
	}
}

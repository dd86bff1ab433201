/*
 * A RenderState that supplies nothing: findResource returns null for every name, and handleRequest
 * only resets the loader and leaves the adapter untouched.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

class EmptyResourceProvider extends RenderState {

	@Nullable
	@Override
	public BaseTagRenderer findResource(@NonNull String name)
	{
		return null;
	}

	@Override
	public void handleRequest(@NonNull RecyclerAdapter adapter, @NonNull AsyncListLoader loader)
	{
		loader.reset();
	}
}

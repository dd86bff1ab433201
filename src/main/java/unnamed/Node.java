/*
 * A named node with a parent and a path that writes itself to an sx and may throw sk.
 */
package unnamed;

import com.amap.api.col.n3.sk;
import com.amap.api.col.n3.sx;

public interface Node {
	String getName();

	void write(sx dest) throws sk;

	String getPath();

	Node getParent();

	@Override
	String toString();
}

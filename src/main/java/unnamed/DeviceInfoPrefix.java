/*
 * Prepends a device-information header to each block passing through this cipher chain stage. The
 * header is rebuilt on every call from a version string, the platform name, build fields and
 * context-derived values, and ends with a zero byte. If building fails, the header is empty and
 * the data passes through unchanged.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import com.amap.api.col.n3.f1;
import com.amap.api.col.n3.i1;
import com.amap.api.col.n3.u0;
import com.amap.api.col.n3.y0;

import java.io.ByteArrayOutputStream;

public final class DeviceInfoPrefix extends CipherChain {
	private Context context = null;
	public static int rev = 13;
	public static int build = 6;

	public DeviceInfoPrefix(Context context, CipherChain next) {
		super(next);
		this.context = context;
	}

	@Override
	protected final byte[] transformBlock(byte[] data) {
		byte[] header = buildHeader(this.context);
		// Header bytes come first, then the data, in a new array of the combined length.
		byte[] result = new byte[header.length + data.length];
		System.arraycopy(header, 0, result, 0, header.length);
		System.arraycopy(data, 0, result, header.length, data.length);
		return result;
	}

	private static byte[] buildHeader(Context context) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		byte[] result;
		try {
			f1.k(stream, "1.2." + rev + "." + build);
			f1.k(stream, "Android");
			f1.k(stream, y0.J(context));
			f1.k(stream, y0.B(context));
			f1.k(stream, y0.w(context));
			f1.k(stream, Build.MANUFACTURER);
			f1.k(stream, Build.MODEL);
			f1.k(stream, Build.DEVICE);
			f1.k(stream, y0.M(context));
			f1.k(stream, u0.f(context));
			f1.k(stream, u0.g(context));
			f1.k(stream, u0.i(context));
			stream.write(new byte[]{0});
			result = stream.toByteArray();
		} catch (Throwable e) {
			// Any failure yields an empty header; the finally block still closes the stream.
			i1.s(e, "sm", "gh");
			result = new byte[0];
			return result;
		} finally {
			try {
				stream.close();
			} catch (Throwable e) {
				e.printStackTrace();
			}

		}

		return result;
	}
}

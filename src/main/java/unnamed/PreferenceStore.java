/*
 * Stores values in two ways: typed int, boolean and string entries in the fixed "tts_config"
 * preferences file, and whole kq objects in a caller-named file. The objects are kept as
 * Java-serialized, Base64-encoded strings, with serialize feeding writeObjectToPrefs and
 * deserialize serving readObjectFromPrefs. Writes go through apply, so they reach memory at once
 * and disk asynchronously. Failures on the object path are printed and become null or a silent
 * no-op rather than being thrown.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.amap.api.col.n3.kq;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class PreferenceStore
{

    public static void setTtsInt(Context context, String key, int value) {
        SharedPreferences settings = context.getSharedPreferences("tts_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.apply();

    }

    public static void setTtsBoolean(Context context, String key, boolean value) {
        SharedPreferences settings = context.getSharedPreferences("tts_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
    public static void setTtsString(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences("tts_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static int getTtsInt(Context context, String key, int defValue) {
        SharedPreferences settings = context.getSharedPreferences("tts_config", Context.MODE_PRIVATE);
        return settings.getInt(key, defValue);
    }
    public static boolean getTtsBoolean(Context context, String key, boolean defValue) {
        SharedPreferences settings = context.getSharedPreferences("tts_config", Context.MODE_PRIVATE);
        return settings.getBoolean(key, defValue);
    }
    public static String getTtsConfigString(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences("tts_config", Context.MODE_PRIVATE);
        // A missing key gives null, whereas the int and boolean getters take a caller default.
        return settings.getString(key, null);
    }


	/**
	 * 读取对象实体
	 * 
	 * @param context
	 *            上下文
	 * @param prefsName
	 *            文件名
	 * @param key
	 *            保存时所用的key值
	 * @return 如果找到，返回对象实体；否则返回null
	 */
	public static kq readObjectFromPrefs(Context context,
								   String prefsName, String key) {
		try {
			SharedPreferences prefs = context.getApplicationContext()
					.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
			String encoded = prefs.getString(key, null);
			if (encoded != null) {
				return deserialize(encoded);
			} else {
				return null;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 反序列化对象
	 */
	private static kq deserialize(String encoded) {
		try {
			// Base64 text is ASCII, so its UTF-8 bytes are exactly the characters serialize
			// produced, and the DEFAULT decoder accepts the line breaks that encoding inserted.
			byte[] bytes = encoded.getBytes("utf-8");
			bytes = Base64.decode(bytes, Base64.DEFAULT);
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			ObjectInputStream ois = new ObjectInputStream(bais);
			// A stored object of another class fails this cast, and the ClassCastException is
			// caught below, so the method returns null.
			kq obj = (kq) ois
					.readObject();
			ois.close();
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 序列化对象
	 */
	private static String serialize(kq obj) {
		ObjectOutputStream oos = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
			// The DEFAULT flag inserts line breaks into long output, and the stored string keeps
			// them.
			String encoded = new String(Base64.encode(baos.toByteArray(),
					Base64.DEFAULT), "utf-8");
			oos.close();
			return encoded;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 保存对象实体到sharepreference
	 * 
	 * @param context
	 *            上下文
	 * @param prefsName
	 *            文件名
	 * @param key
	 *            保存使用的key值
	 * @param obj
	 *            对象
	 */
	public static void writeObjectToPrefs(Context context, String prefsName,
									String key, kq obj) {
		try {
			SharedPreferences prefs = context.getApplicationContext()
					.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			// If serialize fails it returns null, and putString with a null value removes the key,
			// so a failed write also erases any earlier value.
			editor.putString(key, serialize(obj));
			editor.apply();
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}



}

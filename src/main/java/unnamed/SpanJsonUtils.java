/*
 * Saves the spans of an Editable as JSON and restores them later. serializeSpans lets the filter
 * choose spans and fill their parameters, and it records each chosen span's class name,
 * parameters, range and flags. restoreSpans reads those records back, skips any with a range
 * outside the text, and asks the factory to rebuild each span from its class, covered text and
 * parameters.
 */
package unnamed;

import android.text.Editable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.utils.logutils.MXLog;

public class SpanJsonUtils {

	public interface SpanFilter {
		boolean accepts(Object span, JSONObject param);
	}

	public interface SpanFactory {
		Object createSpan(Class clazz, CharSequence text, JSONObject param);
	}

	private final static String logTag = "h00";

	/**
	 * 序列化spans
	 */
	public static String serializeSpans(Editable content, SpanFilter filter) {

		Object spans[] = content.getSpans(0, content.length(), Object.class);
		JSONArray serializedSpans = new JSONArray();
		for (Object span : spans) {
			JSONObject param = new JSONObject();
			// A fresh param object for each span keeps one span's entries out of the next; the
			// filter both decides inclusion and fills what is stored.
			if (filter.accepts(span, param)) {
				JSONObject jso = new JSONObject();
				jso.put("class", span.getClass().getName());
				jso.put("param", param);
				jso.put("start", content.getSpanStart(span));
				jso.put("end", content.getSpanEnd(span));
				jso.put("flags", content.getSpanFlags(span));
				serializedSpans.add(jso);
			}
		}

		return serializedSpans.toJSONString();
	}

	/**
	 * 恢复spans
	 */
	public static void restoreSpans(Editable content, String json, SpanFactory factory) {

		if (content == null || content.length() == 0 || json == null || json.isEmpty())
			return;

		try {
			Object jsoSpans = JSON.parseArray(json);
			for (Object jsoSpan : (JSONArray) jsoSpans) {

				if (!(jsoSpan instanceof JSONObject))
					continue;

				JSONObject spanDesc = (JSONObject) jsoSpan;
				int start = spanDesc.getInteger("start");
				// A record is kept only when start is within [0, length), end within (0, length]
				// and end is greater than start; with text of length 5, start 2 and end 7 is
				// skipped.
				if (start < 0 || start >= content.length())
					continue;

				int end = spanDesc.getInteger("end");
				if (end <= 0 || end > content.length())
					continue;

				if (end <= start)
					continue;

				int flags = spanDesc.getInteger("flags");
				String clazzName = spanDesc.getString("class");
				CharSequence text = content.subSequence(start, end);
				Object span = factory.createSpan(Class.forName(clazzName), text, spanDesc.getJSONObject("param"));
				if (span != null) {
					content.setSpan(span, start, end, flags);
				}

			}
		} catch (Exception e) {
			// Any exception, such as malformed JSON, a missing number key unboxed from null, or an
			// unknown class name, stops the loop and is logged; spans already set remain.
			MXLog.e(logTag, e.getMessage());
		}
	}

	/**
	 * Returns every span of the given type over the whole text.
	 */
	public static <T extends Object> T[] getSpans(Editable content, Class<T> type) {
		return content.getSpans(0, content.length(), type);
	}
}

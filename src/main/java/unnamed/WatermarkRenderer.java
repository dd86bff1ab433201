/*
 * Draws watermarks onto a bitmap from a JSON array of stamp descriptions. Each entry gives text,
 * colors, font size, grid cell or tile mode, size, rotation and an optional image. drawWatermark
 * turns each entry into a RubberStamp rendered by a new StampRenderer, and every stamp is drawn on
 * the previous result, so entries stack in array order. applyWatermarksWithLocalRes also accepts a
 * local image resource resolved through resolveLocalPath, and it scales sizes differently.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.Base64;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.util.rubberStamp.RubberStampPosition;
import com.welbefen.kit.plugin.web.common.LocalResourceUrlHelper;
import com.welbefen.kit.plugin.web.common.MXFile;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.apache.cordova.file.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WatermarkRenderer {

	/**
	 * Reassigned to a fresh StampRenderer on every drawWatermark call, so no renderer is reused
	 * between stamps.
	 */
	private StampRenderer renderer;

	/**
	 * Maps a 1-based row and column of a 3x3 grid to the row-major index (row-1)*3 + (col-1). For
	 * example, row 2, column 3 gives 5. Any pair outside 1..3 falls back to 4, the center.
	 */
	private int gridToIndex(int row, int col) {
		if(row == 1 && col == 1){
			return 0;
		}
		else if(row == 1 && col == 2){
			return 1;
		}
		else if(row == 1 && col == 3){
			return 2;
		}
		else if(row == 2 && col == 1){
			return 3;
		}
		else if(row == 2 && col == 2){
			return 4;
		}
		else if(row == 2 && col == 3){
			return 5;
		}
		else if(row == 3 && col == 1){
			return 6;
		}
		else if(row == 3 && col == 2){
			return 7;
		}
		else if (row == 3 && col == 3) {
			return 8;
		}
		return 4;
	}

	/**
	 * Indices 0 to 8 follow gridToIndex's grid order, 9 is custom placement and 10 tiles the
	 * stamp. Any other value centers the stamp.
	 */
	private RubberStampPosition toStampPosition(int position) {
		switch (position) {
		case 0:
			return RubberStampPosition.TOP_LEFT;
		case 1:
			return RubberStampPosition.TOP_CENTER;
		case 2:
			return RubberStampPosition.TOP_RIGHT;
		case 3:
			return RubberStampPosition.CENTER_LEFT;
		case 4:
			return RubberStampPosition.CENTER;
		case 5:
			return RubberStampPosition.CENTER_RIGHT;
		case 6:
			return RubberStampPosition.BOTTOM_LEFT;
		case 7:
			return RubberStampPosition.BOTTOM_CENTER;
		case 8:
			return RubberStampPosition.BOTTOM_RIGHT;
		case 9:
			return RubberStampPosition.CUSTOM;
		case 10:
			return RubberStampPosition.TILE;

		}
		return RubberStampPosition.CENTER;
	}

	/**
	 * Looks up the URL's local id in the captured-image map first, and only when that finds
	 * nothing decodes the id with FileUrlUtils. An empty URL gives null. A null map acts as an
	 * empty one. An encoding failure returns what the map held, which is null or empty.
	 */
	private String resolveLocalPath(String resUrl, HashMap<String, String> capturedImages) {
		if (TextUtils.isEmpty(resUrl)) {
			return null;
		}
		if (capturedImages == null) {
			capturedImages = new HashMap<String, String>();
		}
		String fileUrl = LocalResourceUrlHelper.extractLocalId(resUrl);
		String localUrl = capturedImages.get(fileUrl);
		if (TextUtils.isEmpty(localUrl)) {
			try {
				localUrl = FileUrlUtils.decodeLocalId(fileUrl);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return localUrl;
	}

	/**
	 * Builds one stamp on the given base bitmap with the given rotation and position and returns
	 * the rendered result. Image stamps use only the supplied bitmap. Text stamps use the text
	 * color and size, a 20 by 20 margin, and a (1, 0, 0) text shadow in shadowColor.
	 */
	public Bitmap drawWatermark(Context context, Bitmap bitmap, String text, int textColor, int textSize,
			int rotation, int shadowColor, int position, Bitmap mCenterBipmap, boolean isImage) {
		renderer = new StampRenderer(context);
		RubberStamp stamp;
		RubberStampPosition mStampPos = toStampPosition(position);
		RubberStamp.Builder mStampBuilder = new RubberStamp.Builder().base(bitmap).rotation(rotation).position(mStampPos);
		if (isImage) {
			stamp = mStampBuilder
					.stampBitmap(mCenterBipmap).build();
		} else {
			createGradientShader(shadowColor);
			// Null text becomes empty, and a run of spaces is appended to every text stamp.
			stamp = mStampBuilder.text((text == null ? "" : text) + "              ").textColor(textColor)
					.margin(20, 20).textShadow(1, 0, 0, shadowColor).textSize(textSize)
					.build();
		}
		return renderBitmap(renderer, stamp);
	}

	/**
	 * Stamps each entry in turn and returns the last result. A null or empty array returns the
	 * input unchanged.
	 */
	public Bitmap applyWatermarks(Context context, JSONArray waterArray, Bitmap bitmap, File tmpFile) {
		if (waterArray == null || waterArray.length() < 1)
			return bitmap;
		Bitmap newBitmap = null;
		// Declared outside the loop, so it keeps the last decoded image across entries. A text
		// entry ignores it because isImage is false for that entry.
		Bitmap mCenterBipmap = null;
		boolean isImage = false;
		try {
			for (int i = 0; i < waterArray.length(); i++) {
				JSONObject stampObj = waterArray.getJSONObject(i);
		    	MXLog.log("web", "watermark obj is: " + stampObj.toString());
				String text = null;
				if (stampObj.has("content")) {
					text = stampObj.getString("content");
				}
				MXLog.log("web", "text: " + text);
				// Missing keys fall back to black text and shadow, font size 30, cell (1,1), and
				// zero width, height and rotation.
				int textColor = Color.parseColor("#000000");
				if (stampObj.has("fontColor")) {
					textColor = Color.parseColor(stampObj.getString("fontColor"));
					MXLog.log("web", "textColor: " + stampObj.getString("fontColor"));
				}
				MXLog.log("web", "textColor: " + textColor);
				int fontSize = 30;
				if (stampObj.has("fontSize")) {
					// A given font size is multiplied by 10, so 4 becomes 40. The default of 30 is
					// used as is.
					fontSize = stampObj.getInt("fontSize") * 10;
				}
			    MXLog.log("web", "fontSize: " + fontSize);
				int shadowColor = Color.parseColor("#000000");
				if (stampObj.has("borderColor")) {
					shadowColor = Color.parseColor(stampObj.getString("borderColor"));
				}
			    MXLog.log("web", "borderColor: " + shadowColor);
				int rowValue = 1;
				if (stampObj.has("row")) {
					rowValue = stampObj.getInt("row");
				}
			    MXLog.log("web", "rowValue: " + rowValue);
				int colValue = 1;
				if (stampObj.has("col")) {
					colValue = stampObj.getInt("col");
				}
			    MXLog.log("web", "colValue: " + colValue);
				
				int width = 0;
				if (stampObj.has("width")) {
					// Width and height are tripled and later converted from dp to pixels. For
					// example, width 20 becomes 60 dp before dip2px.
					width = stampObj.getInt("width") * 3;
				}
			    MXLog.log("web", "width: " + width);
				
				int height = 0;
				if (stampObj.has("height")) {
					height = stampObj.getInt("height") * 3;
				}
			    MXLog.log("web", "height: " + height);
				
				int rotate = 0;
				if (stampObj.has("rotate")) {
					rotate = stampObj.getInt("rotate");
				}
			    MXLog.log("web", "rotate: " + rotate);
				
				String base64 = null;
				if (stampObj.has("base64")) {
					String base64Str = stampObj.getString("base64");
					// The lazy pattern strips a data-URI prefix up to "base64,", so
					// "data:image/png;base64,XYZ" leaves "XYZ". A bare Base64 string passes
					// through unchanged.
					String reg = "data[\\s\\S]*?base64,";
					Pattern r = Pattern.compile(reg);
					base64 = r.matcher(base64Str).replaceAll("");
				}
				MXLog.log("web", "watermark obj is: " + stampObj.toString());
				int positionValue;

				// A true "tile" overrides row and col and selects position 10.
				if (stampObj.has("tile") && stampObj.getBoolean("tile")) {
					positionValue = 10;
				} else {
					positionValue = gridToIndex(rowValue, colValue);
				}

				// The literal text "null" counts as no image, so the entry is drawn as text.
				if (base64 != null && !"null".equals(base64)) {
					byte[] bitmapArray;
					bitmapArray = Base64.decode(base64, Base64.DEFAULT);
					mCenterBipmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
					mCenterBipmap = ImageUtil.scaleBitmap(mCenterBipmap, WindowUtils.dip2px(context,width), WindowUtils.dip2px(context,height));
					isImage = true;
				} else {
					isImage = false;
				}
				// The first entry draws on the original bitmap, and each later entry on the
				// previous result.
				if (newBitmap == null) {					
					newBitmap = drawWatermark(context,
						bitmap, text,
						textColor, fontSize,
						rotate,
						shadowColor, positionValue,
							mCenterBipmap, isImage);
				} else {
					newBitmap = drawWatermark(context,
						newBitmap, text,
						textColor, fontSize,
						rotate,
						shadowColor, positionValue,
							mCenterBipmap, isImage);
				}
			}
		} catch (JSONException e) {
			// A JSONException in any entry discards stamps already drawn and returns the original
			// bitmap. Color strings rejected by Color.parseColor throw IllegalArgumentException,
			// which this catch does not handle.
			e.printStackTrace();
			return bitmap;
		}
		return newBitmap;
	}

	/**
	 * Follows the same flow as applyWatermarks, with three differences. A "localRes" entry takes
	 * priority over base64. Font size is multiplied by 8. Width and height stay raw until image
	 * scaling multiplies them by 8, in pixels with no dp conversion.
	 */
	public Bitmap applyWatermarksWithLocalRes(Context context, JSONArray waterArray, Bitmap bitmap, HashMap<String, String> capturedImages, File tmpFile) {
		if (waterArray == null || waterArray.length() < 1)
			return bitmap;
		Bitmap newBitmap = null;
		Bitmap mCenterBipmap = null;
		boolean isImage = false;
		try {
			for (int i = 0; i < waterArray.length(); i++) {
				JSONObject stampObj = waterArray.getJSONObject(i);
		    	MXLog.log("web", "watermark obj is: " + stampObj.toString());
				String text = null;
				if (stampObj.has("content")) {
					text = stampObj.getString("content");
				}
				MXLog.log("web", "text: " + text);
				int textColor = Color.parseColor("#000000");
				if (stampObj.has("fontColor")) {
					textColor = Color.parseColor(stampObj.getString("fontColor"));
					MXLog.log("web", "textColor: " + stampObj.getString("fontColor"));
				}
				MXLog.log("web", "textColor: " + textColor);
				int fontSize = 30;
				if (stampObj.has("fontSize")) {
					fontSize = stampObj.getInt("fontSize") * 8;
				}
			    MXLog.log("web", "fontSize: " + fontSize);
				int shadowColor = Color.parseColor("#000000");
				if (stampObj.has("borderColor")) {
					shadowColor = Color.parseColor(stampObj.getString("borderColor"));
				}
			    MXLog.log("web", "borderColor: " + shadowColor);
				int rowValue = 1;
				if (stampObj.has("row")) {
					rowValue = stampObj.getInt("row");
				}
			    MXLog.log("web", "rowValue: " + rowValue);
				int colValue = 1;
				if (stampObj.has("col")) {
					colValue = stampObj.getInt("col");
				}
			    MXLog.log("web", "colValue: " + colValue);
				
				int width = 0;
				if (stampObj.has("width")) {
					width = stampObj.getInt("width");
				}
			    MXLog.log("web", "width: " + width);
				
				int height = 0;
				if (stampObj.has("height")) {
					height = stampObj.getInt("height");
				}
			    MXLog.log("web", "height: " + height);
				
				int rotate = 0;
				if (stampObj.has("rotate")) {
					rotate = stampObj.getInt("rotate");
				}
			    MXLog.log("web", "rotate: " + rotate);
				
				String base64 = null;
				if (stampObj.has("base64")) {
					String base64Str = stampObj.getString("base64");
					String reg = "data[\\s\\S]*?base64,";
					Pattern r = Pattern.compile(reg);
					base64 = r.matcher(base64Str).replaceAll("");
				}
				String localResUrl = null;
				if (stampObj.has("localRes")) {
					localResUrl = stampObj.getString("localRes");
				}
				MXLog.log("web", "localRes: " + localResUrl);
				MXLog.log("web", "watermark obj is: " + stampObj.toString());
				int positionValue;

				if (stampObj.has("tile") && stampObj.getBoolean("tile")) {
					positionValue = 10;
				} else {
					positionValue = gridToIndex(rowValue, colValue);
				}
				// Shrink the stamp for landscape images
				if(bitmap != null && bitmap.getWidth() > bitmap.getHeight()){
					// On landscape originals both sizes become 60%, truncated. For example, width
					// 25 becomes 15, then 120 pixels after the ×8 scaling.
					width = (int) (width*0.6f);
					height = (int) (height*0.6f);
				}	

				if (!TextUtils.isEmpty(localResUrl)) {
					localResUrl = MXFile.trimPublicLocalResUrl(localResUrl);
					localResUrl = resolveLocalPath(localResUrl, capturedImages);

					File imgFile;
					// A path under the kit cache root's CameraCache folder is copied into tmpFile
					// and read from there. Any other path is read directly.
					if(localResUrl.startsWith(MXKit.getInstance().getKitConfiguration().getCacheRoot() + File.separator + "CameraCache")){
						FileUtils2.writeFile(tmpFile,FileUtils2.readFile(localResUrl));
						imgFile = tmpFile;
					}else{
						imgFile = new File(localResUrl);
					}
					
					if (imgFile != null && imgFile.exists()) {
						byte[] bitmapArray;
						bitmapArray = FileUtils.File2Bytes(imgFile);
						mCenterBipmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
						mCenterBipmap = ImageUtil.scaleBitmap(mCenterBipmap, width*8, height*8);
					}
					
					// When the resolved file doesn't exist, the entry falls back to a text stamp.
					isImage = imgFile != null && imgFile.exists();
				}else{
					if (base64 != null && !"null".equals(base64)) {
						byte[] bitmapArray;
						bitmapArray = Base64.decode(base64, Base64.DEFAULT);
						mCenterBipmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
						mCenterBipmap = ImageUtil.scaleBitmap(mCenterBipmap, width*8, height*8);
						isImage = true;
					} else {
						isImage = false;
					}
				}

				if (newBitmap == null) {					
					newBitmap = drawWatermark(context,
						bitmap, text,
						textColor, fontSize,
						rotate,
						shadowColor, positionValue,
							mCenterBipmap, isImage);
				} else {
					newBitmap = drawWatermark(context,
						newBitmap, text,
						textColor, fontSize,
						rotate,
						shadowColor, positionValue,
							mCenterBipmap, isImage);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return bitmap;
		}
		return newBitmap;
	}

	public Bitmap renderBitmap(StampRenderer renderer, RubberStamp stamp) {
		return renderer.render(stamp);
	}

	/**
	 * Builds a gradient from the given color to black over 100 pixels, mirrored beyond that range.
	 * Its local matrix rotates it 90 degrees so that it runs horizontally instead of vertically.
	 */
	public Shader createGradientShader(int color) {
		int[] colors = new int[] { color, Color.BLACK };
		Shader mShader = new LinearGradient(0, 0, 0, 100, colors, null, Shader.TileMode.MIRROR);
		Matrix gradientMatrix = new Matrix();
		gradientMatrix.setRotate(90);
		mShader.setLocalMatrix(gradientMatrix);
		return mShader;
	}
}

/*
 * Static helpers that decode, size, rotate, compress, encode and save Android bitmaps, and that
 * build image URLs and pass them to the shared image loader. The file decoders read the bounds
 * first with inJustDecodeBounds, work out an inSampleSize, then decode a second time.
 * loadSampledBitmap and fixRotationInFile pass the angle from readExifRotation to rotateBitmap,
 * and fixRotationInFile writes the result back through saveJpeg. The URL helpers add a uid query
 * parameter and prefix the configured server host to relative paths; the avatar and loadImage
 * variants call them before displayRoundedAvatar or the loader. There are no fields, so no state
 * is kept between calls.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.IntRange;
import androidx.core.content.FileProvider;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.imageloader.cache.ImageCacheUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ImageUtil {

	public static String withDefaultPort(String url) {
		try{
			URL tempUrl = new URL(url);
			String protocol = tempUrl.getProtocol();
			String host = tempUrl.getHost();
			int port = tempUrl.getPort();
			String fileName = tempUrl.getFile();
			if(port == -1){//检测端口，如果为空则使用协议的默认端口
				if(TextUtils.equals(protocol, "https")){
					return protocol + "://" + host + ":443" + fileName;
				}else{
					return protocol + "://" + host + ":80" + fileName;
				}
			}else{
				return url;
			}
		}catch(MalformedURLException ex){
			return url;
		}

		
	}

  /**
   * appendUid adds the uid and may prefix the server host. The Uri then goes to the loader with
   * the kit's avatar options. Any exception from parsing or loading is logged and not rethrown.
   */
  public static void displayAvatar(ImageView imageView, String urlWithSeed,int uid) {
      urlWithSeed = appendUid(urlWithSeed,uid);
      ImageLoader imageLoader = ImageLoader.getInstance();
      try{
          imageLoader.displayImage(Uri.parse(urlWithSeed), imageView, MXKit.getInstance().getAvatarDisplayImageOptions(), false);
      }catch(Exception e){
          MXLog.e("error" ,e);
      }
  }


  /**
   * Uses the same bound for both sides, so the longer side is scaled to maxSize.
   */
  public static int[] scaledSizeOfFile(String path, int maxSize) {
    return scaledSizeOfFileWithin(path, maxSize, maxSize);
  }

  /**
   * Only the file header is decoded, so no pixel memory is allocated. The factor comes from the
   * longer side: landscape and square images scale to maxWidth, portrait ones to maxHeight, and
   * the other side is not checked against its own limit. For example, 4000x3000 with maxWidth 1000
   * and maxHeight 500 gives factor 0.25 and [1000, 750]. Images smaller than the bound are scaled
   * up.
   */
  public static int[] scaledSizeOfFileWithin(String path, int maxWidth, int maxHeight) {
    if (path == null) {
      throw new NullPointerException("path == null");
    }

    BitmapFactory.Options optionsRead = new BitmapFactory.Options();
    optionsRead.inJustDecodeBounds = true; //read
    BitmapFactory.decodeFile(path, optionsRead);
    int origionWidth = optionsRead.outWidth;
    int origionHeight = optionsRead.outHeight;

    float factor;
    factor = origionWidth >= origionHeight
            ? maxWidth / (float) origionWidth
            : maxHeight / (float) origionHeight;

    return new int[]{
            (int) (origionWidth * factor),
            (int) (origionHeight * factor)
    };
  }

  /**
   * Re-encodes as JPEG and decodes the bytes back, so the returned bitmap has no alpha and carries
   * JPEG loss. Each pass of the loop compresses at the current quality and then lowers it by 10:
   * the first pass uses 100 again, then 90, 80, and so on.
   */
  private static Bitmap compressBitmapUnderLimit(Bitmap bitmap) {
    int qualitys = 100;
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
    // This is integer division in KiB. Only output of at least 20481 KiB (20,972,544 bytes) starts
    // another pass.
    while (baos.toByteArray().length / 1024 > 20480) {
      baos.reset();
      bitmap.compress(Bitmap.CompressFormat.JPEG, qualitys, baos);
      qualitys -= 10;
    }
    return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);
  }

  /**
   * Keeps at most the first nine comma-separated entries and joins them again with commas. Null,
   * empty and comma-free input all return "", even a single non-empty name. For example, ten
   * entries give the first nine. String.split drops trailing empty entries, so "a,b," gives "a,b".
   */
  public static String limitCommaList(String listStr) {
    if (!TextUtils.isEmpty(listStr) && listStr.contains(",")) {

      String[] members = listStr.split(",");
      StringBuilder displayedNames = new StringBuilder();
      int displayCount = 0;
      for (String name : members) {
        if (displayCount >= 9) {
          break;
        }

        if (displayedNames.length() > 0) {
          displayedNames.append(",");
        }

        displayedNames.append(name);
        ++displayCount;
      }
      return displayedNames.toString();
    } else {
      return "";
    }
  }

  /* average color of the top tenth of a bitmap */
  public static int averageColor(Bitmap bitmap) {
    int averageColor = 0;
    int w = bitmap.getWidth();
    int h = bitmap.getHeight();
    // The buffer holds a tenth of all pixels, and getPixels fills the first h/10 rows with stride
    // w. For a 100x100 bitmap that is 1000 slots and 10 rows of 100.
    int[] pixels = new int[ w * h / 10];
    bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(),
            bitmap.getHeight() / 10);
    int red = 0;
    int blue = 0;
    int green = 0;
    // Each channel is summed as an int, adding at most 255 per pixel. Alpha is ignored, so
    // Color.rgb returns an opaque color.
    for (int pixel : pixels) {
      red += Color.red(pixel);
      green += Color.green(pixel);
      blue += Color.blue(pixel);
    }
    red = red / pixels.length;
    green = green / pixels.length;
    blue = blue / pixels.length;
    averageColor = Color.rgb(red, green, blue);

    return averageColor;
  }

  /**
   * Maps the EXIF orientation tag to the degrees that rotateBitmap should turn the image for
   * upright display. Mirrored orientations and a missing tag fall to the default and give 0. An
   * IOException while reading is logged and also gives 0.
   */
  public static int readExifRotation(String filePath) {
    ExifInterface exif;
    try {
      exif = new ExifInterface(filePath);
      int orientation =
              exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
      switch (orientation) {
        case ExifInterface.ORIENTATION_ROTATE_270:
          return 270;
        case ExifInterface.ORIENTATION_ROTATE_180:
          return 180;
        case ExifInterface.ORIENTATION_ROTATE_90:
          return 90;
        default:
          return 0;
      }
    } catch (IOException ex) {
      MXLog.e("mx_app_warning", ex);
    }
    return 0;
  }

  /**
   * Returns an array containing the width and height of the provided bitmap. Indexes:
   * <ol>
   * <li>{@code int} Width</li>
   * <li>{@code int} Height</li>
   * </ol>
   *
   * @param src some {@link android.graphics.Bitmap} instance
   * @return an integer array representing the width and height of the provided bitmap
   */
  public static int[] getBitmapSize(Bitmap src) {
    if (src == null) {
      throw new NullPointerException("source bitmap was null");
    }

    // A recycled bitmap no longer has usable pixels, so it is rejected before its size is read.
    if (src.isRecycled()) {
      throw new IllegalStateException("source bitmap was recycle()'d");
    }

    return new int[]{src.getWidth(), src.getHeight()};
  }

  /**
   * Returns an array containing the width and height of the bitmap represented by the file at
   * {@code path}. Indexes:
   *
   * <ol>
   * <li>{@code int} Width</li>
   * <li>{@code int} Height</li>
   * </ol>
   *
   * @param path the path to some image file
   * @return an integer array representing the width and height of the file at the provided {@code
   * path}
   */
  public static int[] getImageSize(String path) {
    if (path == null) {
      throw new NullPointerException("path == null");
    }

    int imageSize[] = new int[2];

    BitmapFactory.Options optionsRead = new BitmapFactory.Options();
    optionsRead.inJustDecodeBounds = true; //read
    // Bounds-only decode: decodeFile returns null and writes the size into the options, which is
    // where the result is read from.
    BitmapFactory.decodeFile(path, optionsRead);
    imageSize[0] = optionsRead.outWidth;
    imageSize[1] = optionsRead.outHeight;
    return imageSize;
  }

  /**
   * fade the upper half of a @param bmp, from the middle row upwards
   *
   * @return bitmap whose upper half grows more transparent towards the top
   */
  public static Bitmap fadeBottomHalf(Bitmap bmp) {
    //convert to bitmap:
    int[] allpixels = new int[bmp.getWidth() * bmp.getHeight()];
    bmp.getPixels(allpixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());

    // For a height of 200, halfHeight is 100 and fadeSteps is 1 percentage point of visibility per
    // row. For an odd height such as 201, the cast below truncates to 100, so the walk starts at
    // row 101.
    float halfHeight = bmp.getHeight() / 2.0F;
    float fadeSteps = 100.0F / halfHeight; //for allpha values
    // This is the index of the first pixel of the middle row, row (height - halfHeight). With
    // width 10 and height 200 it is 1000.
    int i = bmp.getWidth() * (bmp.getHeight() - (int) halfHeight);
    float alpha = 255.0F;
    float current = 100.0F; //first must be visible

    //walk from the middle towards the first pixel
    for (; i > 0; i--) {
      // Visibility drops whenever i reaches a multiple of the width. With width 10, index 1000
      // sets current to 99 and alpha to 252, indices 999 to 991 keep 252, and index 990 drops to
      // 98. Near the top, current reaches 0, so the last pixels walked get alpha 0.
      if (i % bmp.getWidth() == 0) //every new line
      {
        current -= fadeSteps; //decrease visibility
        alpha = current * 255.0F / 100.0F;
      }
      // Replaces the top byte with the cast alpha and keeps the RGB bits. Pixels below the start
      // index keep their original alpha. The result is a new ARGB_8888 bitmap, and bmp is only
      // read.
      allpixels[i] = (int) alpha << 24 | allpixels[i] & 0xffffff;
    }
    return Bitmap.createBitmap(allpixels, bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
  }

  public static String toAbsoluteUrl(String url){
      if(TextUtils.isEmpty(url)){
          return null;
      }

      String result = url;
      if(url.startsWith("http")){
          result = url;
      }else if(url.startsWith("file")){
          result = url;
      }else{
          result = MXKit.getInstance().getKitConfiguration().getServerHost() + url;
      }
      return  result;
  }

  /**
   * When EXIF reports a rotation, the file is decoded at full size, rotated, and overwritten at
   * the same path as a JPEG at quality 80. The new file is written from a Bitmap, which carries no
   * EXIF data, so a second call reads 0 and does nothing.
   */
  public static void fixRotationInFile(String sourcePath){
      if(TextUtils.isEmpty(sourcePath)){
          return;
      }
      int degrees = readExifRotation(sourcePath);
      if(degrees != 0){
          Bitmap bitmap = BitmapFactory.decodeFile(sourcePath);
          Bitmap rotatedBitmap = rotateBitmap(bitmap, degrees);
          saveJpeg(rotatedBitmap, sourcePath);
      }
  }

  public static Bitmap loadSampledBitmap(Context context, String imagePath) {
    if (imagePath == null) {
      throw new NullPointerException("path == null");
    }


    // First decode with inJustDecodeBounds=true to check dimensions
    final BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(imagePath, options);

    int[] windowSize = new int[2];


    // These are the screen dimensions in the current orientation.
    windowSize[0] =context.getResources().getDisplayMetrics().widthPixels;
    windowSize[1] = context.getResources().getDisplayMetrics().heightPixels;
    // minimum sample size is 1
    int sampleSize = 1;

    // sample by the larger ratio of image size to screen size
    int MAX_W = windowSize[0];
    int MAX_H = windowSize[1];
    int sw = options.outWidth / MAX_W;
    int sh = options.outHeight / MAX_H;
    // Uses integer ratios; a tie goes to sw, and ratios of 1 or less keep 1. For example,
    // 4000x3000 on a 1080x1920 screen gives sw 3 and sh 1, so 3, which the decoder rounds down to
    // the power of two 2.
    if ((sh > sw) && (sh > 1)) sampleSize = sh;
    else if ((sw >= sh) && (sw > 1)) sampleSize = sw;


    options.inJustDecodeBounds = false;
    options.inSampleSize = sampleSize;
    Bitmap bitmap= BitmapFactory.decodeFile(imagePath, options);

    // EXIF is read from the file separately because the decoded bitmap has no orientation. When a
    // rotated copy is made, rotateBitmap recycles the sampled bitmap.
    int degrees = readExifRotation(imagePath);
    if (degrees != 0) {
      return rotateBitmap(bitmap,  degrees);
    }
    return  bitmap;
  }

  /**
   * Only shrinks, and scales each axis on its own: a side over its limit becomes the limit, and
   * the other side is left alone. For example, 3000x1500 into 1000x1000 gives 1000x1000, so the
   * aspect ratio is not kept when both sides are too large. When src already fits, src itself is
   * returned, so the caller must not treat the result as a separate bitmap to recycle.
   */
  public static Bitmap resizeBitmapToFit(Bitmap src, int dstWidth, int dstHeight) {
    if (dstWidth <= 0 || dstHeight <= 0) {
      throw new IllegalStateException("dstWidth <= 0 or dstHeight <= 0");
    }

    if (src == null || src.isRecycled()) {
      throw new IllegalStateException("src bitmap == null or src bitmap is recycle()'d");
    }

    int srcWidth = src.getWidth();
    int srcHeight = src.getHeight();

    if (srcWidth <= dstWidth && srcHeight <= dstHeight) {
      return src;
    }

    float xscale = 1.0f;
    float yscale = 1.0f;
    if (srcWidth <= dstWidth && srcHeight > dstHeight) {
      yscale = (float) dstHeight / srcHeight;
    } else if (srcWidth > dstWidth && srcHeight <= dstHeight) {
      xscale = (float) dstWidth / srcWidth;
    } else if (srcWidth > dstWidth && srcHeight > dstHeight) {
      xscale = (float) dstWidth / srcWidth;
      yscale = (float) dstHeight / srcHeight;
    }

    boolean needsMipMap = false;
    Matrix transformation = new Matrix();
    transformation.setScale(xscale, yscale);
    Paint paint = new Paint();
    Rect r = new Rect(0, 0, srcWidth, srcHeight);
    RectF dstR = new RectF(0, 0, srcWidth, srcHeight);
    RectF deviceR = new RectF();

    // A pure scale always keeps rectangles as rectangles, so here anti-aliasing depends only on
    // whether src has alpha.
    if (!transformation.rectStaysRect() || src.hasAlpha()) {
      needsMipMap = true;
    }
    // The source rectangle is mapped through the scale to get the output size. Math.max(1, ...)
    // keeps a side from rounding to 0; for example, 3x3000 fitted into 1x1 scales to 1x1.
    transformation.mapRect(deviceR, dstR);
    // the target bitmap takes the size of the scaled rectangle
    Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(deviceR.width())),
            Math.max(1, Math.round(deviceR.height())), src.getConfig());
    paint.setFilterBitmap(true);
    if (needsMipMap) {
      paint.setAntiAlias(true);
    }
    // Copies density, alpha and premultiplication so the output draws like the source.
    bitmap.setDensity(src.getDensity());
    bitmap.setHasAlpha(src.hasAlpha());
    bitmap.setPremultiplied(src.isPremultiplied());
    Canvas canvas = new Canvas(bitmap);
    // With a positive scale from the origin, left and top are both 0, so this translation has no
    // effect here.
    canvas.translate(-deviceR.left, -deviceR.top);
    canvas.concat(transformation);
    canvas.drawBitmap(src, r, dstR, paint);
    canvas.setBitmap(null);
    return bitmap;
  }

  /**
   * The drawable needs a positive intrinsic width and height, because createBitmap rejects a size
   * of 0 or less. Opaque drawables get RGB_565, which uses 2 bytes per pixel instead of 4 and has
   * no alpha.
   */
  public static Bitmap drawableToBitmap(Drawable drawable) {
    int w = drawable.getIntrinsicWidth();
    int h = drawable.getIntrinsicHeight();
    Bitmap.Config config =
            drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                    : Bitmap.Config.RGB_565;
    Bitmap bitmap = Bitmap.createBitmap(w, h, config);
    Canvas canvas = new Canvas(bitmap);
    drawable.setBounds(0, 0, w, h);
    drawable.draw(canvas);
    return bitmap;
  }

  /**
   * A view that is already laid out is captured at its current size. Otherwise it is measured at
   * exactly contentWidth with an unconstrained height and laid out at the origin. The drawing
   * cache stays enabled after the call.
   */
  public static Bitmap captureViewBitmap(View view, int contentWidth) {
    // a view that has not been laid out yet is measured at the given width
    if (view.getWidth() <= 0 || view.getHeight() <= 0) {
      int widthSpec = View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.EXACTLY);
      int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
      view.measure(widthSpec, heightSpec);
      view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }
    view.setDrawingCacheEnabled(true);
    return view.getDrawingCache();
  }

  public static Bitmap decodeBase64Bitmap(String base64String) {
    if (TextUtils.isEmpty(base64String)) return null;
    // Base64.decode throws IllegalArgumentException on bad Base64 input. Bytes that are not an
    // image make decodeByteArray return null.
    byte[] rawBytes = Base64.decode(base64String, Base64.DEFAULT);
    return BitmapFactory.decodeByteArray(rawBytes, 0, rawBytes.length);
  }

  /**
   * Two-pass decode: first the bounds, then the pixels, with the sample size taken from the longer
   * side divided by limit and truncated.
   */
  public static Bitmap decodeSampledByLimit(String filePath, float limit) {
    BitmapFactory.Options opt = new BitmapFactory.Options();
    opt.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(filePath, opt);
    opt.inJustDecodeBounds = false;
    int w = opt.outWidth;
    int h = opt.outHeight;
    int size = 1;
    // Only the longer side is compared (the height of a square image). For example, 3000x2000
    // with limit 1000 asks for 3, which decodes as 2.
    if (w > h && w > limit) {
      size = (int) (w / limit);
    } else if (w <= h && h > limit) {
      size = (int) (h / limit);
    }
    opt.inSampleSize = (size > 0) ? size : 1;
    opt.inPurgeable = true;
    opt.inInputShareable = true;
    return BitmapFactory.decodeFile(filePath, opt);
  }

  /**
   * Same sampling rule as loadSampledBitmap, but against the given size and with no EXIF rotation.
   * width and height must be positive because they divide the bounds. For example, 3000x2000 into
   * 800x600 gives 3, which the decoder rounds to 2, so the result is 1500x1000, larger than
   * requested.
   */
  public static Bitmap decodeSampledToSize(String path, int width, int height) {
    if (path == null) {
      throw new NullPointerException("path == null");
    }

    // First decode with inJustDecodeBounds=true to check dimensions
    final BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, options);

    // minimum sample size is 1
    int sampleSize = 1;
    // sample by the larger ratio of image size to requested size
    int MAX_W = width;
    int MAX_H = height;
    int sw = options.outWidth / MAX_W;
    int sh = options.outHeight / MAX_H;
    if ((sh > sw) && (sh > 1)) sampleSize = sh;
    else if ((sw >= sh) && (sw > 1)) sampleSize = sw;

    options.inJustDecodeBounds = false;
    options.inSampleSize = sampleSize;
    return BitmapFactory.decodeFile(path, options);
  }

  public static Drawable toBitmapDrawable(Context context, Bitmap bitmap) {
    // Passing the Resources lets BitmapDrawable set its target density from the display.
    return new BitmapDrawable(context.getResources(), bitmap);
  }

  public static Uri getFileUri(Context context, File file) {
    // The file must lie inside a path configured for this authority; otherwise FileProvider throws
    // IllegalArgumentException.
    return FileProvider.getUriForFile(context, WBSysUtils.getFileProviderAuthority(context), file);
  }

  public static String bitmapToBase64Jpeg(Bitmap bitmap) {
    return bitmapToBase64(bitmap, Bitmap.CompressFormat.JPEG);
  }

  public static String bitmapToBase64(Bitmap bitmap, Bitmap.CompressFormat format){
    return bitmapToBase64WithQuality(bitmap, format, 100);
  }

  /**
   * quality has no effect for PNG, which is lossless. Base64.DEFAULT inserts line breaks into the
   * output.
   */
  public static String bitmapToBase64WithQuality(Bitmap bitmap, Bitmap.CompressFormat format,
                                                 @IntRange(from = 0, to = 100) int quality) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    bitmap.compress(format, quality, baos);
    return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
  }

      /**
       * Adds uid with "&" when the URL already has "?", and with "?" otherwise. A path starting
       * with "/" then gets the server host prefixed. For example, "/a.png" with uid 7 becomes host
       * + "/a.png?uid=7". A null uid is appended as the text "null", and null or empty URLs are
       * returned unchanged.
       */
      public static String appendUid(String url,Object uid){
          if(TextUtils.isEmpty(url)){
              return url;
          }
          if (url.contains("?")){
              url = url+"&uid="+uid;
          }else{
              url = url+"?uid="+uid;
          }

          if(url.startsWith("/")){
              url = MXKit.getInstance().getKitConfiguration().getServerHost() + url;
          }
          return url;
  }

  public static void saveJpeg(Bitmap bitmap, String filePath) {
    saveBitmapToFile(bitmap, filePath, Bitmap.CompressFormat.JPEG, 80);
  }

  /**
   * The image is compressed into memory first and written in one call; FileOutputStream replaces
   * any existing file. Failures are logged by message only and not rethrown.
   */
  public static void saveBitmapToFile(Bitmap bitmap, String filePath, Bitmap.CompressFormat format,
                                      int quality) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    bitmap.compress(format, quality, baos);
    try {
      FileOutputStream out = new FileOutputStream(filePath);
      out.write(baos.toByteArray());
      out.flush();
      out.close();
    } catch (Exception e) {
      MXLog.e("error", e.getMessage());
    }
  }

  /**
   * 加载图片
   *
   * @param imageView 被设置图片的view
   * @param url 图片的url
   */
  public static void loadImage(final ImageView imageView, String url) {
    // With no signature, the cache key depends only on the URL.
    displayRoundedAvatar(imageView, url, null);
  }

  public static void loadImageWithUid(final ImageView imageView, String url,int uid) {
    url = appendUid(url, uid);
    loadImage(imageView, url);
  }

  /**
   * The signature is added to the cache key, so a new signature for the same URL makes the loader
   * fetch the image again instead of using the cached copy.
   */
  public static void loadImageWithUidAndSignature(final ImageView imageView, String url,int uid,String signature) {
    url = appendUid(url, uid);
    displayRoundedAvatar(imageView, url, signature);
  }

  public static void loadImageForUser(final ImageView imageView, String url,Object uid) {
    url = appendUid(url, uid);
    loadImage(imageView, url);
  }


  /**
   * 加载带圆角的图片
   *
   * @param imageView 被设置图片的view
   * @param url 图片的url
   * @param signature 标识
   */
  @SuppressLint("CheckResult")
  public static void displayRoundedAvatar(ImageView imageView, String url, String signature) {
    ImageLoader imageLoader = ImageLoader.getInstance();
    // Caches in memory and on disk (DiskCacheStrategy.ALL keeps both the source and the
    // transformed result), and shows the default avatar while loading and on error.
    RequestOptions options = new RequestOptions()
            .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .error(R.drawable.mx_default_icon_avatar)
            .placeholder(R.drawable.mx_default_icon_avatar);

    if (!TextUtils.isEmpty(signature)) {
      // The return value is ignored because the Glide RequestOptions methods change this same
      // instance; that is why CheckResult is suppressed.
      options.signature(new ObjectKey(signature));
    }

    // The corner radius comes from the kit configuration, and the margin is 0.
    options.transform(new RoundedCornersTransformation(MXKit.getInstance().getAvatarRoundPixels(), 0));
    try {
      imageLoader.displayImage(Uri.parse(url), imageView, options, false);
    } catch (Exception e) {
      MXLog.e("error", e);
    }
  }

  public static void clearCachedImage(String url,int uid) {
    ImageCacheUtils.clearDiskCache(url);
    // Clears the bare URL and the "?uid=" form. This matches appendUid's output only for URLs with
    // no query and no leading "/", since appendUid uses "&" or prefixes the host in those cases.
    url+="?uid="+uid;
    ImageCacheUtils.clearDiskCache(url);

  }

  /**
   * Get image dimensions scaled so that the longer side equals {@code maxPixels}, keeping the
   * aspect ratio.
   *
   * @return value of 0: the scaled width, value of 1: the scaled height
   */
  public static int[] getScaledDimensions(Bitmap imageBitmap,int maxPixels) {

    if(imageBitmap==null){
      throw new NullPointerException("bitmap == null");
    }

    int origWidth = imageBitmap.getWidth();
    int origHeight = imageBitmap.getHeight();

    float factor = 0;
    // For example, 1200x800 with 600 gives factor 0.5 and [600, 400]. Truncation makes 1000x333
    // with 500 give [500, 166]. Smaller images are scaled up.
    factor = origWidth >= origHeight
            ? maxPixels / (float) origWidth
            : maxPixels / (float) origHeight;
    return new int[]{
            (int) (origWidth * factor),
            (int) (origHeight * factor)
    };
  }

  public static Bitmap compressAndDownscale(Bitmap imageBitmap){

    int qualitys = 100;

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
    int len = baos.toByteArray().length;

    // A single fallback to quality 50 when the quality-100 JPEG exceeds 20480 KiB; later passes
    // happen in compressBitmapUnderLimit.
    if (len / 1024 > 20480) {// 限定为20M
      baos.reset();
      imageBitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);

    }
    ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    // A bounds-only decode returns null and only fills options.
    Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, options);
    options.inJustDecodeBounds = false;
    int w = options.outWidth;
    int h = options.outHeight;
    int ww=1080;
    int hh=1920;
    int size = 1;
    // Landscape images are sampled against 1080 and portrait ones against 1920. A square image
    // matches neither branch and keeps 1. For example, 4320x3240 gives 4 and decodes at 1080x810.
    if (w > h && w > ww) {
      size = w / ww;
    } else if (w < h && h > hh) {
      size = h / hh;
    }
    options.inSampleSize = (size > 0) ? size : 1;
    // A new stream is needed because the bounds pass already read the previous one to its end.
    isBm = new ByteArrayInputStream(baos.toByteArray());

    bitmap = BitmapFactory.decodeStream(isBm, null, options);

    // The sampled bitmap is re-encoded once more and decoded back, so the result has no alpha.
    bitmap =compressBitmapUnderLimit(bitmap);

    return bitmap;
  }

  /**
   * rotate a bitmap
   *
   * @param degree rotate degree
   */
  public static Bitmap rotateBitmap(Bitmap source, int degree) {
    Matrix m = new Matrix();
    // A positive angle turns clockwise on screen, where the y axis points down.
    m.postRotate(degree);
    Bitmap bmp = null;
    try {
      bmp = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
    } catch (OutOfMemoryError e) {
      // On out-of-memory the source is returned unrotated instead of failing.
      bmp = null;
    }
    if (bmp == null) {
      bmp = source;
    }

    // createBitmap can return source itself when the matrix changes nothing, such as 0 degrees. In
    // that case source must stay alive. Otherwise it is recycled, so callers must use only the
    // returned bitmap.
    if (source != bmp) {
      source.recycle();
    }

    return bmp;
  }

  public static Bitmap scaleBitmap(Bitmap src,int dstWidth ,int dstHeight){
        if(src==null){
            return null;
        }
        int width = src.getWidth();
        int height = src.getHeight();

        Matrix matrix = new Matrix();

        // Each axis is scaled on its own to the exact target, so 200x100 to 100x100 uses 0.5 and
        // 1.0 and does not keep the aspect ratio.
        float scaleWidth = ((float) dstWidth) / width;
        float scaleHeight = ((float) dstHeight) / height;

        matrix.postScale(scaleWidth, scaleHeight);

        return Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
  }

  public static File saveBitmapAsPng(Bitmap bitmap,String fileName){
        // Removing "/" keeps the name from adding directories under the image path.
        fileName = fileName.replaceAll("/","") + ".png";
        File rootPath = new File(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot());
        if(!rootPath.exists()){
            rootPath.mkdir();
        }
        File file = new File(MXKit.getInstance().getKitConfiguration().getImageEnginePath() + File.separator + fileName);
        if(file.exists()){
            // Any existing file with that name is deleted first, so the PNG replaces it.
            file.delete();
        }
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality 90 has no effect. The file is returned on success,
            // and null when opening or writing fails.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
            MXLog.log("mxdebug","[ImageUtil] [saveBitmap] success!");
            return file;
        } catch (FileNotFoundException e) {
            MXLog.log("mxdebug","[ImageUtil] [saveBitmap] error and FileNotFoundException is {}",e);
            e.printStackTrace();
        } catch (IOException e) {
            MXLog.log("mxdebug","[ImageUtil] [saveBitmap] error and IOException is {}",e);
            e.printStackTrace();
        }
        return null;
  }

}

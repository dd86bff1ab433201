package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.LruCache;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for listing files & folders in the file picker activity. It's actually an abstraction of rows.
 */
public class FilePickerAdapter extends BaseAdapter {

    /**
     * activity context, for layout inflating
     */
    private Context context;

    /**
     * the list of files to display
     */
    private List<File> files;

    /**
     * is multi-select enabled?
     */
    private boolean multiSelect;

    /**
     * the initial path that this adapter is pointed to.
     */
    private String rootPath;

    /**
     * the selected files in the adapter
     */
    private List<File> selectedFiles = new ArrayList<File>();

    /**
     * the mime type extensions for video files
     */
    private final String[] videoExtensions = {"avi", "mp4", "3gp", "mov"};

    /**
     * the mime type extensions for image files
     */
    private final String[] imageExtensions = {"jpeg", "jpg", "png", "gif", "bmp", "wbmp"};

    /**
     * cache for thumbnails
     */
    private LruCache<String, Bitmap> thumbnailCache;


    @SuppressLint("DefaultLocale")
    private String extractExtension(String name){
        // Returns the text after the last dot, lower-cased: "clip.Final.MP4" gives "mp4". With no
        // dot it gives "", which matches neither extension list.
        int i = name.lastIndexOf(".");

        if (i == -1){
            return "";
        }

        return name.substring(
                i + 1, name.length()).toLowerCase(Locale.getDefault());
    }


    public FilePickerAdapter(Context context,
                             List<File> files,
                             String rootPath,
                             boolean multiSelect)
    {
        // init the fields
        this.context     = context;
        this.files       = files;
        this.rootPath    = rootPath;
        this.multiSelect = multiSelect;

        // find the max memory available to the app
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // 12.5% of the available memory should do it
        final int cacheSize = maxMemory / 8;

        // init the cache - no resizing will be done after this
        thumbnailCache = new LruCache<String, Bitmap>(cacheSize)
        {
            // Must report kilobytes to match cacheSize, so a 1 MB bitmap counts as 1024. Bitmaps
            // under 1 KB count as 0.
            @Override
            protected int sizeOf(String key, Bitmap bitmap)
            {
                // measure and return this bitmap
                return measureBitmap(bitmap) / 1024;
            }
        };
    }


    /**
     * Measures the size of a {@link android.graphics.Bitmap} in bytes.
     *
     * @param bitmap A {@link android.graphics.Bitmap}
     * @return The size of the {@link android.graphics.Bitmap}
     */
    private int measureBitmap(Bitmap bitmap)
    {
        return new BitmapSizer().measure(bitmap);
    }


    /**
     * Get the cached {@link android.graphics.Bitmap} for the path on the filesystem
     *
     * @param path Path to the image on the filesystem
     * @return A {@link android.graphics.Bitmap}
     */
    private Bitmap getCachedThumbnail(String path)
    {
        return thumbnailCache.get(path);
    }


    /**
     * Keeps the first bitmap stored for a path and ignores later ones. This is called from the
     * background task thread, and LruCache does its own locking.
     */
    private void putThumbnail(String path, Bitmap bitmap)
    {
        // cache if not cached yet
        if (getCachedThumbnail(path) == null)
        {
            thumbnailCache.put(path, bitmap);
        }
    }


    @Override
    public int getCount()
    {
        // A null list shows as empty. getItem and getView still need a non-null list.
        return files == null ? 0 : files.size();
    }


    @Override
    public Object getItem(int index)
    {
        return files.get(index);
    }


    @Override
    public long getItemId(int index)
    {
        // Ids are positions, so they change whenever the list changes.
        return index;
    }


    @Override
    public View getView(final int index, View view, ViewGroup parent)
    {
        // use custom layout for the row
        LayoutInflater inflater = LayoutInflater.from(context);
        // A new row is inflated on every call and the passed-in view is never reused, so each
        // thumbnail task gets its own ImageView.
        view = inflater.inflate(R.layout.mx_activity_file_picker_list_item, parent, false);

        // get the files thumbnail
        ImageView imageView = (ImageView) view.findViewById(R.id.thumbnail);

        // get the checkbox
        ImageView checkboxView = (ImageView) view.findViewById(R.id.checkbox);

        // get the submenu
        ImageView submenuView = (ImageView) view.findViewById(R.id.iv_submenu);

        // config the checkboxes
        if (multiSelect)
        {
            // config the checkbox
            if (files.get(index).isDirectory() == false)
            {
                // show the checkbox
                checkboxView.setVisibility(View.VISIBLE);

                // hide the submenu
                submenuView.setVisibility(View.GONE);

                // set the correct image for the checkbox
                if (selectedFiles.contains(files.get(index)))
                {
                    // List.contains relies on File.equals, which compares paths.
                    checkboxView.setBackgroundResource(R.drawable.mx_icon_checkbox_selected);
                }
                else
                {
                    checkboxView.setBackgroundResource(R.drawable.mx_icon_checkbox_normal);
                }
            }
            else
            {
                // hide the checkbox
                checkboxView.setVisibility(View.GONE);

                // show the submenu
                submenuView.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            // hide the checkbox
            checkboxView.setVisibility(View.GONE);

            // show the submenu
            submenuView.setVisibility(View.VISIBLE);
        }

        // Directories get the folder icon. Known media extensions get a cached or
        // background-loaded thumbnail, and any other file gets an icon for its type.
        if (files.get(index).isDirectory())
        {
            // folder icon for any directory
            imageView.setImageResource(R.drawable.mx_ic_fp_folder);
        }
        else if (Arrays.asList(this.videoExtensions).contains(extractExtension(files.get(index).getName())) ||
                Arrays.asList(this.imageExtensions).contains(extractExtension(files.get(index).getName())))
        {
            // obtain thumbnail from cache
            Bitmap thumb = getCachedThumbnail(files.get(index).getAbsolutePath());

            // no thumbnail in cache
            if (thumb == null)
            {
                // generate a thumbnail async
                new ThumbnailTask(imageView).execute(files.get(index));
            }
            else
            {
                // use thumbnail from cache
                imageView.setImageBitmap(thumb);
            }

        }
        else
        {
            // If the type lookup throws, the empty type is used to pick the icon.
            String fileName = "";
            try{
                fileName = FileUtils2.getFileType(files.get(index).getName());
            }catch(Exception e){
                MXLog.e("mx_app_warning", e);
            }
            String path = FileUtils2.getFileIconPath(fileName);
            ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(path),imageView);
        }

        // get the textview for the filename
        TextView filenameView = (TextView) view.findViewById(R.id.filename);

        // Outside the external storage root, rows 0 and 1 show fixed resource labels instead of
        // their file names.
        if (!TextUtils.equals(rootPath, Environment.getExternalStorageDirectory().getAbsolutePath()))
        {
            // set the filename for the row
            if (index == 0){
                filenameView.setText(context.getResources().getString(R.string.mx_conversation_file_pick_bootfile));
            }else if(index == 1){
                filenameView.setText(context.getResources().getString(R.string.mx_conversation_file_pick_parentfile));
            }else{
                filenameView.setText(files.get(index).getName());
            }
        }
        else
        {
            filenameView.setText(files.get(index).getName());
        }

        // get the textview for the filesize
        TextView filesizeView = (TextView) view.findViewById(R.id.filesize);

        // Layouts without a size label stop here.
        if(filesizeView == null)
            return view;

        // set the filesize for the row
        if (files.get(index).isFile())
        {
            filesizeView.setText(formatSize(files.get(index).length()));

            // make the filesize visible
            filesizeView.setVisibility(View.VISIBLE);
        }
        else
        {
            // empty string for directories
            filesizeView.setText("");

            // hide the label
            filesizeView.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Formats the filesize for display.
     *
     * @param size The size to format
     * @return The given size formatted
     */
    String formatSize(long size)
    {
        // get the file size strings from resources
        String[] units = context.getResources().getStringArray(R.array.mx_file_size_units);

        // Tries the largest unit first, where i is the unit index and 1024^i its scale. 1536 gives
        // 2 with units[1] (1.5 rounded), while 0 matches no unit and ends at units[0]. units needs
        // at least one entry.
        for (int i = units.length - 1; i >= 0; i--)
        {
            if (size >= Math.pow(1024, i))
            {
                return Math.round(size / Math.pow(1024, i)) + " " + units[i];
            }
        }

        return size + " " + units[0];
    }


    /**
     * Set the currently selected files.
     *
     * @param selectedFiles A {@link java.util.List} of selected files.
     */
    public void setSelectedFiles(List<File> selectedFiles) {
        // The caller's list is kept, not copied, so later changes to it show on the next redraw.
        this.selectedFiles = selectedFiles;

        notifyDataSetChanged();
    }


    /**
     * Set the root path of this adapter.
     * @param rootPath The root path to point to.
     */
    public void setRootPath(String rootPath)
    {
        // No refresh is triggered; only rows drawn afterwards use the new path.
        this.rootPath = rootPath;
    }


    /**
     * A BitmapSizer to determine the size in bytes of a Bitmap.
     */
    private class BitmapSizer
    {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
        private int measure(Bitmap bitmap)
        {
            // getByteCount needs API 12 (HONEYCOMB_MR1).
            return bitmap.getByteCount();
        }
    }


    /**
     * Loads a thumbnail for a {@link java.io.File}
     * operation should be carried on the background
     * and updated onto the view associated with it once it is done.
     */
    class ThumbnailTask extends AsyncTask<File, Void, Bitmap>
    {
        /**
         * the thumbnail view
         */
        private final WeakReference<ImageView> imageViewReference;


        /**
         * Constructor that binds this to the respective view.
         *
         * @param imageView The view to bind the asynchronous
         *                  operation.
         */
        public ThumbnailTask(ImageView imageView)
        {
            // Weak, so a pending task does not keep a discarded row alive.
            imageViewReference = new WeakReference<ImageView>(imageView);
        }


        /**
         * Loads an image thumbnail on background thread
         */
        @Override
        protected Bitmap doInBackground(File... params)
        {
            // get the first file
            File file = params[0];

            // prepare result bitmap
            Bitmap thumb = null;

            // no file specified
            if (file == null)
            {
                // Only params[0] is used. A null file gives null, and the row then shows the file
                // icon.
                return null;
            }

            // Any Exception or Error in here, including an OutOfMemoryError, is logged and leaves
            // thumb null instead of ending the task.
            try
            {
                // get a content resolver
                ContentResolver cr = context.getContentResolver();

                // extension of file
                if (Arrays.asList(videoExtensions).contains(extractExtension(file.getName())))
                {

                    // try to load a thumbnail from the MediaStore
                    Cursor ca = null;
                    try
                    {
                        // Finds the MediaStore row whose DATA equals the absolute path. Files not
                        // indexed there get no thumbnail.
                        ca = cr.query(Video.Media.EXTERNAL_CONTENT_URI, new String[] {
                                Video.Media._ID
                        }, Video.Media.DATA + "=?", new String[] {file.getAbsolutePath()}, null);

                        if (ca != null && ca.getCount() > 0)
                        {
                            // found it
                            ca.moveToFirst();
                            int id = ca.getInt(0);

                            // Uses the id of the first match only: MICRO_KIND for video, MINI_KIND
                            // for images below.
                            thumb = Video.Thumbnails.getThumbnail(cr, id, Video.Thumbnails.MICRO_KIND, null);
                        }

                    }
                    finally
                    {
                        if (ca != null)
                        {
                            ca.close();
                        }
                    }
                }
                else if (Arrays.asList(imageExtensions).contains(extractExtension(file.getName())) )
                {

                    // try to load a thumbnail from the MediaStore
                    Cursor ca = null;
                    try
                    {
                        ca = cr.query(Images.Media.EXTERNAL_CONTENT_URI, new String[] {
                                Images.Media._ID
                        }, Images.Media.DATA + "=?", new String[] {file.getAbsolutePath()}, null);

                        if (ca != null && ca.getCount() > 0)
                        {
                            // found it
                            ca.moveToFirst();
                            int id = ca.getInt(0);

                            thumb = Images.Thumbnails.getThumbnail(cr, id, Images.Thumbnails.MINI_KIND, null);
                        }

                    }
                    finally
                    {
                        if (ca != null)
                        {
                            ca.close();
                        }
                    }
                }
            }
            catch (Exception e)
            {
                MXLog.e("mx_app_warning",e);
            }
            catch (Error error)
            {
                MXLog.e("mx_app_warning",error);
            }

            // cache the thumbnail if necessary
            if (thumb != null)
            {
                // Runs on the background thread, before onPostExecute.
                putThumbnail(file.getAbsolutePath(), thumb);
            }

            // return the thumbnail
            return thumb;
        }


        /**
         * Once the image is processed, associates it to the imageView
         *
         * @param bitmap The result bitmap
         */
        @Override
        protected void onPostExecute(Bitmap bitmap)
        {
            // reference is valid
            if (imageViewReference != null)
            {
                // using the weak reference ensures the ImageView can be garbage collected
                ImageView imageView = imageViewReference.get();

                if (imageView != null)
                {
                    // use the file icon if no thumb
                    if (bitmap == null)
                    {
                        // Null means no MediaStore match or a failed load.
                        imageView.setImageResource(R.drawable.mx_ic_fp_file);
                    }
                    else
                    {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        }
    }
}

/*
 * Shows a grid of photo thumbnails built from two string-array resources of asset file names, with
 * a long-press menu on each thumbnail to set that photo as wallpaper or share it. Tapping a
 * thumbnail opens a content activity, looked up by class name, and passes it the tapped position.
 * Setting a wallpaper first needs the write-storage permission, so the menu handler stores the
 * photo position and a request code, then acts at once or waits for the permission result. The
 * wallpaper path copies the asset into a public Pictures folder, finds or registers it in the
 * MediaStore and offers an attach-data chooser, with direct WallpaperManager streaming as
 * fallback. A broadcast receiver registered in onCreate and removed in onDestroy shares the
 * wallpaperPending flag and shows a success toast once after a direct set.
 */
package com.cylalor.cateyemakeup;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Activity for the photo index; analytics labels, toolbar and parent navigation answers come from
 * the overrides below, while the grid, context menu and wallpaper logic live in this class.
 */
public class Gallery116848 extends AndromoActivity {
    /**
     * Helper for checking whether the parent activity can be reached
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
    /**
     * Save the most recent style used by this activity
     */
    int styleId = -1;
    /**
     * Broadcast Intent from the OS when the wallpaper changes
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperReceiver();
    /**
     * Size each thumbnail in the grid layout, calculated based on screen orientation and size
     */
    private int thumbnailSize = 0;
    /**
     * Number of columns of thumbnails to display in a grid layout
     */
    private int spanCount = 0;
    /**
     * Read once when the instance is created; it gates the wallpaper menu entry, the menu handler
     * and setAsWallpaper.
     */
    private boolean canSetWallpaper = !FeatureFlags.isWallpaperDisabled();
    /**
     * Never changed in this class, so the share entry is always offered.
     */
    private boolean canShare = true;
    /**
     * Set true just before WallpaperManager.setStream and cleared on IOException or by
     * WallpaperReceiver after its toast; the chooser path never sets it, so no toast follows a
     * chooser-based change.
     */
    private boolean wallpaperPending = false; // track when a wallpaper request is processing
    /**
     * How to display items in the gallery
     */
    private int layoutMode = 1;
    /**
     * The RecyclerView containing all the photos in this gallery
     */
    protected RecyclerView recyclerView;
    /**
     * Contains the layout manager to use with the RecyclerView
     * containing all the photos in this gallery
     */
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Adapter for the list of thumbnails
     */
    PhotoAdapter adapter;
    /**
     * The storage permission request code for the current photo gallery activity.
     */
    int storagePermissionRequestCode;

    private int selectedIndex = -1;

    // selected photo menu item ID for permission requests
    private int pendingMenuItemId;

    private Uri saveImageToGallery(int selectedIndex, boolean isWallpaper) {
        String assetPath = getPhotoAssetPath(selectedIndex);
        Uri imageUri = null;

        // An empty asset path means there is no file for this position, so nothing is written and
        // null is returned.
        if (!"".equals(assetPath) && Uri.parse(assetPath) != null) {
            Uri assetUri = Uri.parse(assetPath);
            String file = assetUri.getLastPathSegment();
            // The extension keeps its leading dot, taken from the last dot in the file name, so
            // "a.b.jpg" gives ".jpg".
            String ext = file.substring(file.lastIndexOf("."));
            if (isWallpaper) {
                if (file != null && !"".equals(file)) {
                    // a filename was found
                    ext = file.substring(file.lastIndexOf("."));
                    file = "wallpaper";
                } else {
                    file = "wallpaper";
                    ext = ".jpg";
                }
            } else {
                if (file == null || "".equals(file)) {
                    // the file name wasn't found
                    file = "image";
                    ext = ".jpg";
                }
            }
            // the default gallery location varies between Android versions
            File outputFolder;
            // Older API levels have no public-pictures helper, so the folder is built by hand
            // under the external storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                outputFolder = new File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        File.separator + "Cat Eye Makeup");
            } else {
                outputFolder = new File(
                        Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Cat Eye Makeup");
            }
            // The result of mkdirs is not checked; if the folder cannot be created, opening the
            // output file later throws an IOException, which the catch below turns into a null
            // return.
            if (!outputFolder.exists()) {
                outputFolder.mkdirs();
            }
            String outputPath = outputFolder.getAbsolutePath();
            String chkPath = null;
            if (outputPath != null) {
                chkPath = buildUniqueFilePath(outputPath, file, ext);
            }
            File f = null;
            if (chkPath != null) {
                imageUri = Uri.parse(chkPath);
                if (imageUri != null) {
                    f = new File(imageUri.getPath());
                }
            }
            if (f != null) {
                // copy the asset to the output file
                try {
                    // If the copy fails, the stack trace is printed, the partial file is deleted
                    // and null is returned.
                    copyAssetToFile(getResources().getAssets().openFd(assetPath), f);
                    // signal the media scanner
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
                } catch (IOException e) {
                    // On failure the partially written file is removed so no broken image is left
                    // in the gallery folder.
                    e.printStackTrace();
                    f.delete();
                    imageUri = null;
                }
            }
        }
        return imageUri;
    }

    /**
     * Index must be a valid position in the photo_files array; callers pass adapter positions
     * taken from the thumbnail array, so both arrays must line up entry for entry. An empty entry
     * yields "", which every caller treats as "no asset".
     */
    private String getPhotoAssetPath(int selectedIndex) {
        String[] photos = getResources().getStringArray(R.array.Gallery116848_photo_files);
        return !"".equals(photos[selectedIndex]) ? "Gallery116848/gallery_713729_340236_116848/" + photos[selectedIndex] : "";
    }

    private static String buildUniqueFilePath(String strDir, String file, String ext) {
        File f = null;
        int index = 0;
        String chkName = file + ext; // first implied increment (0) has no numeric suffix
        boolean unique = false;

        while (!unique) {
            f = new File(strDir, chkName);
            unique = !(f.exists()); // unique filename not yet found
            // build the next file name to check
            if (!unique) {
                index++;
                chkName = file + Integer.toString(index) + ext;
            }
        }
        // Returned as a URI string with the file scheme; callers parse it and take getPath to get
        // back the plain path.
        return "file://" + strDir + File.separator + chkName;
    }

    /**
     * Streams the asset into the destination file in 8 KB chunks through buffered streams. Both
     * streams are closed in finally, and closing the buffered output is what flushes its last
     * chunk to disk. Any IOException is printed and rethrown so the caller can delete the partial
     * file.
     */
    private static void copyAssetToFile(AssetFileDescriptor sourceDescriptor, File destinationFile) throws IOException {
        InputStream input = null;
        OutputStream output = null;
        try {
            byte[] buffer = new byte[8192];
            input = new BufferedInputStream(sourceDescriptor.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(destinationFile));
            int read;
            // read returns -1 at end of stream, and only the count actually read is written, so a
            // short final chunk is not padded.
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            }
        }
    }

    /**
     * The parameter holds the photo's adapter position, not a menu resource id. On old API levels
     * without chooser support the asset is streamed straight to WallpaperManager; otherwise it is
     * saved to the gallery, given a MediaStore content URI and offered through an attach-data
     * chooser, falling back to a helper screen or to direct streaming when no activity can handle
     * it.
     */
    private void setAsWallpaper(int menuItemId) {
        Uri contentUri = null;
        ////////////////////////////////////////////////////////////////////////////////////////////
        // two implementations follow: a direct one for older versions and one that goes
        // through the system picker.
        if (canSetWallpaper) {
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && (!WallpaperSupport.isChooserSupported())) {
                String assetPath = getPhotoAssetPath(menuItemId);
                if (assetPath != "") {
                    // set the wallpaper from the asset file in the APK
                    try (InputStream input = getResources().getAssets().open(assetPath)) {
                        // Set before setStream so the WALLPAPER_CHANGED broadcast that follows
                        // finds the flag raised and shows the success toast.
                        wallpaperPending = true;
                        WallpaperManager wm = WallpaperManager.getInstance(this);
                        wm.setStream(input);
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (canSetWallpaper) {
                    String assetPath = getPhotoAssetPath(menuItemId);
                    if (assetPath != "") {
                        // set the wallpaper through the system picker
                        Uri imageUri = saveImageToGallery(menuItemId, canSetWallpaper);
                        if (imageUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Only the path is needed, to match the DATA column in the MediaStore
                        // query below.
                        File f = new File(imageUri.getPath());

                        // get the content URI for this image so we can use the standard Action_Attach_Data intent
                        Cursor cursor = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.ImageColumns._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{f.getAbsolutePath()}, null);
                        // A matching row gives a content URI of the form
                        // EXTERNAL_CONTENT_URI/<id>, e.g. ".../images/media/42".
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                            contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (f.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, f.getAbsolutePath());
                            // register the image with the media store
                            contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        // Closed on both branches, including when the query found no rows.
                        if (cursor != null) {
                            cursor.close();
                        }
                        // If no content URI could be obtained, nothing is shown and the method
                        // returns quietly.
                        if (contentUri != null) {
                            // ATTACH_DATA with an image type lets the user pick any app that
                            // accepts an image, such as a wallpaper setter; the extra "mimeType"
                            // carries the same type for receivers that read it.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(contentUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException e) {
                                if (WallpaperSupport.hasFallback()) {
                                    WallpaperSupport.showFallback(this);
                                } else {
                                    try {
                                        if (assetPath != "") {
                                            // set the wallpaper from the asset file in the APK
                                            try (InputStream input = getResources().getAssets().open(assetPath)) {
                                                wallpaperPending = true;
                                                WallpaperManager wm = WallpaperManager.getInstance(this);
                                                wm.setStream(input);
                                            } catch (IOException eio) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException npe) {
                                        // Gracefully handle the exception and let the user pick another option
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fixed values below identify this screen to the analytics code in the base activity.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery116848_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Delegates to the shared static helper, passing "material" as the style key.
     */
    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The item id carries the adapter position and the group id the action, both set in
     * onCreateContextMenu: group 1 is wallpaper, 3 is share. Example: long-pressing the third
     * thumbnail and choosing wallpaper arrives with id 2 and group 1.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        boolean handled = false;
        int photoId = item.getItemId();
        // NO_POSITION (-1) is what getAdapterPosition returns for a holder no longer bound, so
        // such items go to the base class.
        if (photoId != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1: // set as wallpaper
                    if (canSetWallpaper) {
                        // Code 2 matches the case in onRequestPermissionsResult, and the position
                        // is saved because that result arrives later, in a separate callback.
                        storagePermissionRequestCode = 2;
                        pendingMenuItemId = photoId;
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // permission has not been granted
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // show an explanation of why the permission is needed
                                CharSequence msg = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only the positive button requests the permission; cancel
                                        // simply closes the dialog with no action.
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery116848.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        storagePermissionRequestCode);
                                        }
                                    }
                                };
                                // request the permission with additional context
                                new android.app.AlertDialog.Builder(this)
                                        .setMessage(msg)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener)
                                        .create()
                                        .show();
                            } else {
                                // request the permission directly
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        storagePermissionRequestCode);
                            }
                        } else {
                            // permission is already granted, so attempt the requested action
                            setAsWallpaper(pendingMenuItemId);
                        }
                    }
                    // Reported as handled even when wallpapers are disabled, so the base class
                    // never sees group 1.
                    handled = true;
                    break;
                // onCreateContextMenu never adds group 2 here, so this case only marks such an
                // item handled.
                case 2:
                    handled = true;
                    break;
                case 3: // share photo
                    if (canShare) {
                        Intent intent = null;
                        if (canShare) {
                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("image/jpeg");
                            String photo = getPhotoAssetPath(photoId);
                            if (photo != "") {
                                // The content URI points at the app's FileAssetProvider authority
                                // with the asset path appended, so the receiving app reads the
                                // image from the package without any storage permission being
                                // requested.
                                Uri photoUri = Uri.parse("content://com.cylalor.cateyemakeup.provider.FileAssetProvider/" + photo);
                                intent.putExtra(android.content.Intent.EXTRA_STREAM, photoUri);
                                intent = Intent.createChooser(intent,
                                        getString(R.string.share_using));
                            } else {
                                intent = null;
                            }
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    handled = true;
                    break;
                // Unknown groups go to the base activity's own context-menu handling.
                default:
                    handled = super.onContextItemSelected(item);
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * The wallpaper receiver is registered here and unregistered in onDestroy, so it stays active
     * across pause and stop while the activity lives.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // listen for wallpaper change complete broadcasts
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangeReceiver, intentFilter);

        // The style is read from preferences only while it still holds the -1 default.
        if (styleId == -1) {
            styleId = PrefsHelper.readValue(this);
        }
        setToolbarTitle(R.string.Gallery116848_activity_title);
        // locate the recyclerView
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            // determine thumbnail size and span count
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display dpy = wm.getDefaultDisplay();
            // Thumbnails aim for a third of the shorter side, then are resized so whole columns
            // fill the width. Portrait 1080x1920: min(360, 640)=360, span 1080/360=3, no round-up,
            // size 360. Landscape 1920x1080: min(640, 360)=360, span 1920/360=5 but 5 < 5.33 so 6,
            // size 1920/6=320.
            thumbnailSize = Math.min(dpy.getWidth() / 3, dpy.getHeight() / 3);
            spanCount = dpy.getWidth() / thumbnailSize;
            // Rounding the column count up and recomputing the size leaves no partial column or
            // gap at the right edge.
            if (spanCount < (double) dpy.getWidth() / thumbnailSize) {
                spanCount++;
            }
            thumbnailSize = dpy.getWidth() / spanCount;

            recyclerView.setHasFixedSize(true);
            // layoutMode is fixed at 1 in this class, so a grid with spanCount columns is used.
            switch (layoutMode) {
                case 0: // list
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1: // grid
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoAdapter(this);
            // Spacing decoration is added only for the grid; a list layout would get none.
            if (layoutMode == 1) {
                // add an item decoration for grid layout only
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }
            recyclerView.setAdapter(adapter);
        }
        // populate the ad layout on the activity main content view
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Must stay paired with registerReceiver in onCreate; unregistering a receiver that was never
     * registered throws IllegalArgumentException.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Handles the answer to the storage request made from the wallpaper menu item, using the
     * position saved in pendingMenuItemId. If the user cancels, the result arrays are empty; on
     * denial nothing happens, and other request codes go to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2:
                // if request is cancelled, result arrays are empty
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission has been granted for this activity instance
                    setAsWallpaper(pendingMenuItemId);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Supplies the layout that holds the recycler and ad container which onCreate looks up by id.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Adapter for the grid of photo thumbnails
     */
    public final class PhotoAdapter extends RecyclerView.Adapter {

        private final LayoutInflater layoutInflater;
        private Context context;
        /**
         * Obtained from BitmapCache.getInstance, so thumbnails may be shared with other screens
         * using the same cache.
         */
        private BitmapCache thumbnailCache = null;
        // get filenames from the array of photo files
        int thumbnailResId = R.array.Gallery116848_photo_index_files;
        /**
         * These initializers run when the adapter is constructed, reading resources from the
         * enclosing activity.
         */
        Resources resources = getResources();
        /**
         * Thumbnail file names; their count is the item count and their positions are the ones
         * passed to getPhotoAssetPath for the full-size files.
         */
        String photoFiles[] = resources.getStringArray(thumbnailResId);

        public PhotoAdapter(Context context) {
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
            // get the shared thumbnail cache
            thumbnailCache = BitmapCache.getInstance(context);
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        /**
         * Builds the thumbnail's asset path, tags the view with it and asks the cache, handing
         * over an ImageLoadTask for this view. A cache hit is shown immediately; on a miss the
         * view keeps its tag and is not changed here.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
            if (photoHolder != null) {
                ImageView imageView = photoHolder.thumbnail;
                if (imageView != null) {
                    String imageFile = "Gallery116848/gallery_713729_340236_116848/" + photoFiles[position];
                    ImageLoadTask imageTask = new ImageLoadTask(imageView, imageFile);
                    // setting the tag creates a loose binding between the view and the request
                    // to set this view, keeping duplicate views from having their images
                    // overwritten when recycled
                    imageView.setTag(imageFile);
                    // look up the thumbnail in the cache
                    BitmapDrawable cachedDrawable = thumbnailCache.getBitmap(imageFile, imageTask);
                    // a cached drawable can be shown right away
                    if (cachedDrawable != null) {
                        imageView.setImageDrawable(cachedDrawable);
                        // The tag is cleared once the image is set, so the view is no longer
                        // marked as waiting for this path.
                        imageView.setTag(null);
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with attachToRoot false gives the entry the parent's layout params without
            // adding it; RecyclerView attaches the view itself.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(v);
        }

        public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            public PhotoViewHolder(View v) {
                super(v);
                v.setOnClickListener(this);
                // The long-press menu is wired only when at least one of its two actions is
                // available.
                if (canSetWallpaper || canShare) {
                    v.setOnCreateContextMenuListener(this);
                }
                thumbnail = v.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Each thumbnail is made a thumbnailSize square, so columns exactly fill the
                    // width computed in onCreate.
                    thumbnail.setLayoutParams(
                            new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View v) {
                int position = getAdapterPosition();
                // launch the content activity
                Class<?> c = null;
                try {
                    // The content activity is resolved by name at runtime; if the class is missing
                    // the exception is swallowed and the tap does nothing.
                    c = Class.forName("com.cylalor.cateyemakeup.Gallery116848_Content");
                    // create the intent to launch the content activity
                    Intent contentActivity = new Intent(Gallery116848.this, c);
                    contentActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // pass the selected position to the content activity
                    contentActivity.putExtra("index_position", position);
                    ActivityLauncher.launch(Gallery116848.this, contentActivity);
                } catch (ClassNotFoundException e) {
                }
            }

            /**
             * Encodes the position as the item id and the action as the group id, the pairing
             * onContextItemSelected decodes; entries follow the same flags that gate their
             * handlers.
             */
            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // get the position in the adapter
                final int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Receives every WALLPAPER_CHANGED broadcast while registered, but shows the success toast
     * only when this activity started a direct set; clearing the flag stops later changes made
     * elsewhere from showing it again.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}

/*
 * Shows the bundled gallery photos as square thumbnails in a grid and lets the user open one,
 * share it, or use it as wallpaper from a long-press menu. Tapping a thumbnail starts a content
 * activity for that position. The long-press menu stores the action in the group id and the
 * position in the item id, and onContextItemSelected reads both back. A wallpaper request first
 * checks write permission and keeps the photo in pendingPhotoIndex so the permission callback can
 * resume. applyWallpaper then either streams the asset to WallpaperManager or copies it to
 * Pictures and opens a "set as" chooser.
 */
package com.cylalor.cateyemakeup;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
 * Activity whose layout comes from setContentView and whose thumbnail sizing is computed once in
 * onCreate, before the adapter creates any holders.
 */
public class Gallery116847 extends AndromoActivity {

    // Shared navigation helper used to decide whether the parent is reachable
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoIndexAdapter adapter;
    /**
     * Request code passed to requestPermissions; it is set to 2 before each request so that case 2
     * in onRequestPermissionsResult handles the answer.
     */
    int permissionRequestCode;
    /**
     * -1 means the stored value has not been read yet, so onCreate reads it from PrefsHelper only
     * the first time.
     */
    int cachedId = -1;
    private int selectedIndex = -1;
    /**
     * Read once when the activity is constructed; it decides whether the wallpaper menu entry is
     * added and whether applyWallpaper does anything.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    // Set while a wallpaper change started here is waiting for its broadcast
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only listens while this activity
     * exists.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangeReceiver();
    /**
     * Width and height in pixels of every thumbnail; it stays 0 until onCreate derives it from the
     * display, and holders read it when they are created.
     */
    private int thumbnailSize = 0;
    /**
     * Number of grid columns, derived together with thumbnailSize in onCreate.
     */
    private int columnCount = 0;
    // 0 = List, 1 = Grid
    private int layoutType = 1;
    /**
     * Photo position waiting on the storage permission answer, read again in
     * onRequestPermissionsResult.
     */
    private int pendingPhotoIndex;

    private Uri copyAssetToPictures(int photoIndex, boolean isWallpaper) {
        Uri resultUri = null;
        String assetPhotoFile = getPhotoAssetPath(photoIndex);
        if (assetPhotoFile != "") {
            Uri uri = Uri.parse(assetPhotoFile);
            if (uri != null) {
                String photoFilename = uri.getLastPathSegment();
                // The extension keeps its leading dot, so "eye.jpg" gives ".jpg".
                String fileExt = photoFilename.substring(photoFilename.lastIndexOf("."));

                // Wallpaper copies all share the base name "wallpaper" with the original
                // extension, so repeated saves become wallpaper.jpg, wallpaper1.jpg and so on.
                if (isWallpaper) {

                    if (photoFilename != null && !"".equals(photoFilename)) {
                        fileExt = photoFilename.substring(photoFilename.lastIndexOf("."));
                        photoFilename = "wallpaper";
                    } else {
                        photoFilename = "wallpaper";
                        fileExt = ".jpg";
                    }
                } else {

                    // A blank name falls back to image.jpg.
                    if (photoFilename == null || "".equals(photoFilename)) {
                        photoFilename = "image";
                        fileExt = ".jpg";
                    }
                }

                // Place images in a sub-directory of Pictures
                File imageDirectory;
                // From API 8 the public Pictures directory is used; older versions build the same
                // path under the external storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    imageDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Cat Eye Makeup");
                } else {
                    imageDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Cat Eye Makeup");
                }

                // The result of mkdirs is not checked. If the folder cannot be made, the
                // FileOutputStream in copyAsset throws and the catch below returns null.
                if (!imageDirectory.exists()) {
                    imageDirectory.mkdirs();
                }

                String assetCopyFilePath = imageDirectory.getAbsolutePath();
                if (assetCopyFilePath != null) {
                    assetCopyFilePath = buildUniqueFileUri(assetCopyFilePath, photoFilename, fileExt);
                }

                File assetCopyFile = null;
                if (assetCopyFilePath != null) {
                    resultUri = Uri.parse(assetCopyFilePath);

                    if (resultUri != null) {
                        assetCopyFile = new File(resultUri.getPath());
                    }
                }

                if (assetCopyFile != null) {
                    try {
                        copyAsset(getResources().getAssets().openFd(assetPhotoFile), assetCopyFile);
                        // Asks the media scanner to index the new file. The scan runs
                        // asynchronously, so applyWallpaper may still find no media row and insert
                        // one itself.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, resultUri));
                    } catch (IOException ioe) {
                        // A failed copy deletes the partial file and returns null, so callers
                        // report failure instead of using a broken image.
                        ioe.printStackTrace();
                        assetCopyFile.delete();
                        resultUri = null;
                    }
                }
            }
        }
        return resultUri;
    }

    /**
     * Returns the asset-relative path for photoIndex from the photo_files array, or "" when that
     * entry is blank. photoIndex must lie within the array.
     */
    private String getPhotoAssetPath(int photoIndex) {
        String path = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery116847_photo_files);
        if (!"".equals(photoFiles[photoIndex])) {
            path = "Gallery116847/gallery_713729_340236_116847/" + photoFiles[photoIndex];
        }
        return path;
    }

    private static String buildUniqueFileUri(String directory, String filename, String extension) {
        String fileUri = filename + extension;
        File checkFile = new File(directory, fileUri);

        int i = 0;
        while (checkFile.exists()) {
            i++;
            fileUri = filename + i + extension;
            checkFile = new File(directory, fileUri);
        }
        return "file://" + directory + File.separator + fileUri;
    }

    /**
     * Streams the asset into destinationFile in 8 KB chunks. Errors are logged and rethrown so the
     * caller can delete the partial file; the finally block closes whichever streams were opened.
     */
    private static void copyAsset(AssetFileDescriptor assetFileDescriptor, File destinationFile) throws IOException {
        byte[] buf = new byte[8192];

        InputStream in = null;
        OutputStream out = null;

        try {
            in = new BufferedInputStream(assetFileDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destinationFile));

            int len;
            // read returns -1 at end of stream; only len bytes are written because the last chunk
            // is usually shorter than the buffer.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }

                if (out != null) {
                    out.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            }
        }
    }

    /**
     * Sets the photo at photoIndex as wallpaper when the feature is enabled. The choice of path
     * depends on the platform and on WallpaperSupport; failures show a toast.
     */
    private void applyWallpaper(int photoIndex) {

        if (wallpaperEnabled) {

            // This will check the user's device version and either set the wallpaper directly or present the "set as" chooser
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperSupport.isChooserSupported()) {

                // User's operating system doesn't support the "set as" intent, so set the wallpaper directly
                String assetPhotoFile = getPhotoAssetPath(photoIndex);

                if (assetPhotoFile != "") {
                    try (InputStream is = getResources().getAssets().open(assetPhotoFile)) {
                        // The pending flag is set before setStream so the resulting broadcast
                        // shows the success toast; it is cleared again if opening or writing
                        // fails.
                        wallpaperPending = true;
                        WallpaperManager.getInstance(this).setStream(is);
                    } catch (IOException ioe) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (wallpaperEnabled) {

                String assetPhotoFile = getPhotoAssetPath(photoIndex);
                if (assetPhotoFile != "") {
                    // wallpaperEnabled is true in this branch, so the copy gets the "wallpaper"
                    // base name.
                    Uri imageUri = copyAssetToPictures(photoIndex, wallpaperEnabled);
                    if (imageUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Uri resultUri = null;
                    File imageFile = new File(imageUri.getPath());

                    String assetCopyFilePath = imageFile.getAbsolutePath();
                    ContentResolver resolver = getContentResolver();
                    Cursor resultsCursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{assetCopyFilePath}, null);

                    if (resultsCursor != null && resultsCursor.moveToFirst()) {
                        int photoId = resultsCursor.getInt(resultsCursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        // The row id is appended to the images collection Uri; for example, id 42
                        // gives .../images/media/42.
                        resultUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(photoId));
                    } else {
                        // No media row yet, so one is inserted by hand; if the file doesn't exist,
                        // resultUri stays null and nothing is launched.
                        if (imageFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, assetCopyFilePath);
                            resultUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                    }
                    // The cursor is closed whether or not a row was found.
                    if (resultsCursor != null) {
                        resultsCursor.close();
                    }

                    if (resultUri != null) {
                        // ACTION_ATTACH_DATA with an image type lets the user pick which app uses
                        // the picture, such as a wallpaper or contact photo setter.
                        Intent launchCropper = new Intent(Intent.ACTION_ATTACH_DATA);

                        launchCropper.setDataAndType(resultUri, "image/*");
                        launchCropper.putExtra("mimeType", "image/*");

                        Intent chooser = Intent.createChooser(launchCropper, getString(R.string.set_as_chooser_title));
                        // NEW_TASK lets the chosen app start in its own task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException anfe) {
                            // When no app can take the image, WallpaperSupport's fallback is shown
                            // if it has one; otherwise the asset is streamed straight to
                            // WallpaperManager.
                            if (WallpaperSupport.hasFallback()) {
                                WallpaperSupport.showFallback(this);
                            } else {
                                // No activity handles the chooser, so set the wallpaper directly
                                try {
                                    if (assetPhotoFile != "") {
                                        try (InputStream is = getResources().getAssets().open(assetPhotoFile)) {
                                            wallpaperPending = true;
                                            WallpaperManager.getInstance(this).setStream(is);
                                        } catch (IOException ioe) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException npe) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery116847_activity_title);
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
     * The item id carries the adapter position and the group id carries the action, as set in
     * onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2 is consumed with no action;
     * other groups and unknown positions go to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = true;
        int photoIndex = item.getItemId();
        // NO_POSITION (-1) appears when the holder had no adapter position at the time the menu
        // was built.
        if (photoIndex != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {

                        // Copying the photo to external storage needs WRITE_EXTERNAL_STORAGE
                        permissionRequestCode = 2;
                        // Kept so the permission callback applies the same photo once access is
                        // granted.
                        pendingPhotoIndex = photoIndex;
                        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        // Without the permission, either a rationale dialog or the system request
                        // is shown first; with it, the wallpaper is applied at once.
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    public final void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            // Any other button dismisses without asking for the
                                            // permission.
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery116847.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                };
                                // OK and Cancel share one listener; only OK goes on to the
                                // permission request.
                                new android.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                            } else {
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                            }
                        } else {
                            applyWallpaper(pendingPhotoIndex);
                        }
                    }
                    // The selection counts as handled even when wallpaper is disabled, so it never
                    // reaches the base class.
                    handled = true;
                    break;
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {

                        Intent shareChooserIntent = null;
                        if (shareEnabled) {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            // The MIME type is always image/jpeg, whatever the asset's extension.
                            shareIntent.setType("image/jpeg");

                            String assetPhotoFile = getPhotoAssetPath(photoIndex);

                            if (assetPhotoFile != "") {
                                // The stream is a content Uri built from the asset path, so the
                                // photo is shared straight from assets without first being copied
                                // to storage.
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.cylalor.cateyemakeup.provider.FileAssetProvider/" + assetPhotoFile));
                                shareChooserIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            }
                        }

                        // A blank asset entry leaves the chooser null, so nothing is launched.
                        if (shareChooserIntent != null) {
                            startActivity(shareChooserIntent);
                        }
                    }

                    handled = true;
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers the wallpaper receiver, then sizes thumbnails to the display before building
        // the layout manager and adapter, since holders read thumbnailSize when they are created.
        super.onCreate(savedInstanceState);
        IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangedReceiver, wallpaperChangedFilter);

        if (cachedId == -1) {
            cachedId = PrefsHelper.readValue(this);
        }

        setToolbarTitle(R.string.Gallery116847_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {

            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // The starting size is a third of the shorter side. On a 1000x1920 display it is
            // min(333, 640) = 333, so 1000/333 gives 3 columns. Because 3 < 3.003, the count rises
            // to 4 and the final size is 1000/4 = 250.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = ((display.getWidth() / thumbnailSize));

            // Rounding the column count up means the recomputed size below never makes a row wider
            // than the display.
            if (columnCount < ((double) display.getWidth() / thumbnailSize)) {
                columnCount++;
            }

            // Width divided evenly among the columns; any leftover pixels from the integer
            // division stay unused.
            thumbnailSize = display.getWidth() / columnCount;
            recyclerView.setHasFixedSize(true);

            // layoutType is fixed at 1 here, so a grid with columnCount spans is used.
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoIndexAdapter(this);

            if (layoutType == 1) {
                // Spacing between cells is added only for the grid layout.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }

            recyclerView.setAdapter(adapter);
        }
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperChangedReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // File Save permission
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(pendingPhotoIndex);
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
            }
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

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Shows the success toast only for wallpaper changes this activity made directly; changes
     * through the chooser never set wallpaperPending, so they stay silent.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {

        private WallpaperChangeReceiver() {
        }

        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                // Cleared so later wallpaper changes from elsewhere do not show the toast.
                wallpaperPending = false;
            }
        }
    }

    /**
     * Binds one thumbnail per entry of the photo_index_files array. A position n here is also used
     * as index n into photo_files when sharing or setting wallpaper.
     */
    public final class PhotoIndexAdapter extends RecyclerView.Adapter {
        int photoFilesArrayId = R.array.Gallery116847_photo_index_files;
        Resources resources = getResources();
        /**
         * Loaded once when the adapter is created; getItemCount and onBindViewHolder both read
         * this array.
         */
        String[] photoFiles = resources.getStringArray(photoFilesArrayId);
        private final LayoutInflater inflater;
        private BitmapCache imageLoader = null;
        private Context context;

        public PhotoIndexAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            imageLoader = BitmapCache.getInstance(context);
        }

        public final int getItemCount() {
            return photoFiles.length;
        }

        /**
         * The tag records which asset the view is waiting for. When the cache already holds the
         * drawable, it is shown at once and the tag is cleared.
         */
        public final void onBindViewHolder(RecyclerView.ViewHolder pvh, int position) {

            PhotoViewHolder photoViewHolder = (PhotoViewHolder) pvh;

            if (photoViewHolder != null) {
                if (photoViewHolder.thumbnail != null) {
                    String photo = "Gallery116847/gallery_713729_340236_116847/" + photoFiles[position];
                    ImageLoadTask task = new ImageLoadTask(photoViewHolder.thumbnail, photo);
                    photoViewHolder.thumbnail.setTag(photo);
                    BitmapDrawable cachedDrawable = imageLoader.getBitmap(photo, task);

                    if (cachedDrawable != null) {
                        photoViewHolder.thumbnail.setImageDrawable(cachedDrawable);
                        photoViewHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        /**
         * Each entry is inflated from index_grid_entry; its thumbnail is sized in the holder
         * constructor.
         */
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false);
            return new PhotoViewHolder(view);
        }

        public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            /**
             * Clicks are always handled. The long-press menu is attached only when at least one of
             * wallpaper or share is enabled, and the thumbnail is forced to a thumbnailSize
             * square.
             */
            public PhotoViewHolder(View view) {
                super(view);
                view.setOnClickListener(this);

                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }

                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            /**
             * Opens the content activity by class name with the tapped position as index_position.
             * CLEAR_TOP is added; if the class cannot be found, the tap does nothing.
             */
            public final void onClick(View view) {
                int photoIndex = getAdapterPosition();

                try {
                    Class launchClass = Class.forName("com.cylalor.cateyemakeup.Gallery116847_Content");
                    Intent intent = new Intent(Gallery116847.this, launchClass);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", photoIndex);
                    ActivityLauncher.launch(Gallery116847.this, intent);
                } catch (ClassNotFoundException cnfe) {
                }
            }

            /**
             * Each entry's group id names the action and its item id is the position, which
             * onContextItemSelected decodes.
             */
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                int photoIndex = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled) {
                    menu.add(1, photoIndex, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    menu.add(3, photoIndex, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}

/*
 * Shows a grid of photo thumbnails loaded from app assets and lets the user open, share or set one
 * as wallpaper. onCreate sizes square cells from the display, then builds a RecyclerView with
 * PhotoAdapter, whose holders send taps to the content screen and long presses to a context menu.
 * A menu choice comes back through onContextItemSelected, with the action in the group id and the
 * photo position in the item id. A wallpaper request may first wait for a storage permission
 * grant, whose callback resumes with a stored position. setAsWallpaper then either streams the
 * asset to WallpaperManager or exports it to public Pictures and offers a "Set as" chooser.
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

public class Gallery116846 extends AndromoActivity {
    /**
     * Static, so one helper serves every instance of this screen; it is used only for the
     * parent-reachability check.
     */
    private static AndromoActivity.NavigationHelper navHelper = new AndromoActivity.NavigationHelper();
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;

    PhotoAdapter adapter;
    /**
     * -1 marks the color scheme as not yet read; onCreate loads it from preferences only in that
     * case.
     */
    int colorScheme = -1;
    private int selectedPosition = -1;
    /**
     * Read once per instance. When false, no wallpaper menu entry is added and setAsWallpaper does
     * nothing.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    /**
     * Raised just before an asset is streamed to WallpaperManager, so that the next
     * wallpaper-changed broadcast shows a success toast. The receiver lowers it again, so later
     * changes give no toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy. Unregistering a receiver that is not
     * registered throws, so the two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    /**
     * Side of each square cell in pixels. It is set in onCreate before the adapter exists, because
     * each holder reads it when it is built.
     */
    private int thumbnailSize = 0;
    /**
     * Grid column count, derived in onCreate together with thumbnailSize so that the columns span
     * the display width.
     */
    private int columnCount = 0;
    /**
     * Request code that the rationale dialog passes to requestPermissions. The wallpaper path sets
     * it to 2, the code onRequestPermissionsResult handles.
     */
    int pendingPermissionRequest;
    /**
     * Position of the photo waiting on the permission result; it is read back once permission is
     * granted.
     */
    private int pendingItemId;
    /**
     * 1 selects a grid with a spacing decoration; 0 or any other value selects a vertical list.
     */
    private int layoutType = 1;

    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Every wallpaper change reaches this receiver, including changes made by other apps,
            // so the flag limits the toast to a change this screen started.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Binds one cell per entry of the thumbnail file-name array, which is read once when the
     * adapter is created.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter{
        private Context context;
        private final LayoutInflater inflater;
        int fileArrayResId = R.array.Gallery116846_photo_index_files;
        Resources resources = getResources();
        /**
         * A position indexes this array here and the full-size photo array in getPhotoAssetPath,
         * so both arrays must list the photos in the same order.
         */
        String[] fileNames = resources.getStringArray(fileArrayResId);
        private BitmapCache imageLoader = null;


        public PhotoAdapter(Context context){
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.imageLoader = BitmapCache.getInstance(context);

        }

        @Override
        public int getItemCount()
        {
            return fileNames.length;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The parent is passed so the entry layout gets its layout params, but the view is not
            // attached yet because the RecyclerView attaches it itself.
            final View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);

            return new PhotoViewHolder(layout);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final PhotoViewHolder pViewHolder = (PhotoViewHolder) holder;
            // A layout without a thumbnail view has nothing to bind, so binding stops here.
            if (pViewHolder == null || pViewHolder.thumbnail == null) {
                return;
            }
            // The asset path is the fixed gallery folder prefix plus the file name at this
            // position. The same string serves as the cache key and as the view tag.
            String name = "Gallery116846/gallery_713729_340236_116846/" + fileNames[position];
            final ImageLoadTask task = new ImageLoadTask(pViewHolder.thumbnail, name);
            // The tag records which asset this possibly recycled view now expects while its image
            // is not yet shown.
            pViewHolder.thumbnail.setTag(name);
            // getBitmap returns a drawable when the image is available at once. When it returns
            // null, the view keeps its tag and is left to the task handed in.
            final BitmapDrawable image = this.imageLoader.getBitmap(name, task);
            if (image != null)
            {
                pViewHolder.thumbnail.setImageDrawable(image);
                // The image is already set, so the tag is cleared because no asset is still
                // awaited.
                pViewHolder.thumbnail.setTag(null);
            }
        }

        // Clicking an item here opens the content screen for that photo.
        public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            ImageView thumbnail = null;

            public PhotoViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                // The menu listener is attached only when at least one action is enabled, so a
                // long press with both off shows no menu.
                if (wallpaperEnabled || shareEnabled)
                {
                    itemView.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = itemView.findViewById(R.id.thumbnail);
                if (this.thumbnail != null){
                    // Forces the square size computed in onCreate, so every cell has the same
                    // dimensions whatever the entry layout declares.
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition can be NO_POSITION (-1) while the layout is changing; the
                // value is passed on unchanged.
                int position = getAdapterPosition();
                try {
                    // The content activity is looked up by name at run time; if the class cannot
                    // be loaded, the tap does nothing.
                    Class<?> cls = Class.forName("com.cylalor.cateyemakeup.Gallery116846_Content");
                    Intent intent = new Intent(Gallery116846.this, cls);
                    // CLEAR_TOP reuses a content screen already in the back stack, removing the
                    // activities above it, instead of stacking another one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", position);
                    ActivityLauncher.launch(Gallery116846.this, intent);
                } catch (ClassNotFoundException e) {
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each menu item's id, and the group id names the action: 1
                // for wallpaper, 3 for share. onContextItemSelected decodes both, so these numbers
                // must match there.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled)
                {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled)
                {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }

        }

    }



    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean isParentReachable()
    {
        return navHelper.isParentReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        // The class names of the possible parent screens come from a string-array resource.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery116846_activity_title);
    }

    @Override
    protected boolean isToolbarEnabled() { return true; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Listening starts when the screen is created and lasts until onDestroy, so a wallpaper
        // set from this screen is reported even after the screen has paused.
        this.registerReceiver(this.wallpaperChangeReceiver, filter);

        if (this.colorScheme == -1)
        {
            // If color scheme hasn't been set yet, set it now
            this.colorScheme = PrefsHelper.readValue(this);
        }

        this.setToolbarTitle(R.string.Gallery116846_activity_title);

        this.recyclerView = this.findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();

            // The cell side starts at a third of the shorter display side. Columns are then fitted
            // to the width, and the side is recomputed so the columns fill it. Portrait 1080x1920:
            // min(360, 640)=360, 1080/360=3 with no remainder, so the side is 1080/3=360.
            // Landscape 1920x1080: min(640, 360)=360, and 1920/360=5 while the exact quotient is
            // 5.33, so there are 6 columns and the side is 1920/6=320.
            this.thumbnailSize = Math.min(display.getWidth()/3, display.getHeight()/3);
            this.columnCount = display.getWidth() / this.thumbnailSize;
            // Integer division drops the remainder. Comparing with the exact quotient adds one
            // column when a partial column would be left, so cells shrink rather than leave a gap
            // at the edge.
            if (this.columnCount < (double) display.getWidth()/this.thumbnailSize){
                this.columnCount++;
            }
            // Recomputing from the final column count keeps columnCount times thumbnailSize at or
            // just under the display width.
            this.thumbnailSize = display.getWidth() / this.columnCount;

            // Tells the RecyclerView that adapter changes never alter its own size, so it can skip
            // measuring itself again when items change.
            this.recyclerView.setHasFixedSize(true);
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:

                    // The grid uses the column count fitted to the display above.
                    layoutManager = new GridLayoutManager(this, this.columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            this.recyclerView.setLayoutManager(layoutManager);

            // Created only after thumbnailSize is final, because every holder reads that value in
            // its constructor.
            this.adapter = new PhotoAdapter(this);
            if (this.layoutType == 1) {
                // The spacing decoration is added only to the grid layout.
                this.recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }
            this.recyclerView.setAdapter(adapter);
        }

        LinearLayout layout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, layout);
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
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = false;

        // The item id carries the adapter position set in onCreateContextMenu.
        final int itemId = item.getItemId();
        // An item id of NO_POSITION comes from a holder with no adapter position, so it is handed
        // to the superclass instead.
        if (itemId != RecyclerView.NO_POSITION){
            // The group id selects the action: 1 sets the photo as wallpaper and 3 shares it. Any
            // other group goes to the superclass.
            switch (item.getGroupId())
            {
                case 1:
                    //set as wallpaper
                    if (wallpaperEnabled)
                    {
                        // Both fields are stored before any permission request, because the grant
                        // arrives later in onRequestPermissionsResult, which reads only these
                        // fields.
                        this.pendingPermissionRequest = 2;
                        this.pendingItemId = itemId;
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Show an explanation to the user; the permission is requested again
                                // once the user confirms the dialog.
                                final String message = Gallery116846.this.getString(R.string.file_save_permission_request);
                                // The same listener serves both buttons. Only the positive button
                                // requests permission, so cancel drops the request and nothing is
                                // resumed.
                                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery116846.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        Gallery116846.this.pendingPermissionRequest);
                                                break;
                                        }
                                    }
                                };

                                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Gallery116846.this);
                                android.app.AlertDialog dialog = builder
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, onClickListener)
                                        .setNegativeButton(android.R.string.cancel, onClickListener)
                                        .create();
                                dialog.show();

                            } else {
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                            }

                        } else {
                            // Permission is already held, so the wallpaper is set right away from
                            // the stored position.
                            Gallery116846.this.setAsWallpaper(this.pendingItemId);
                        }
                    }
                    // The wallpaper and share cases return true even when their feature is
                    // disabled, so the menu event is always consumed.
                    result = true;
                    break;
                case 2:
                    result = true;
                    break;
                case 3:
                    if (this.shareEnabled)
                    {
                        Intent chooserIntent = null;
                        if (this.shareEnabled)
                        {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            // Sharing uses the full-size photo array, not the thumbnail names the
                            // adapter shows.
                            String assetPath = this.getPhotoAssetPath(itemId);
                            if (assetPath != "")
                            {
                                // The receiving app gets a content URI made of the provider
                                // authority and the asset path, not a file path in storage.
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.cylalor.cateyemakeup.provider.FileAssetProvider/" + assetPath));
                                // A chooser asks the user to pick the target app each time.
                                chooserIntent = Intent.createChooser(shareIntent, this.getString(R.string.share_using));
                            }
                        }
                        // No activity is started when the photo has no asset path.
                        if (chooserIntent != null)
                        {
                            this.startActivity(chooserIntent);
                        }

                    }
                    result = true;
                    break;
                default:
                    // Group ids this screen does not handle go to the superclass.
                    result = super.onContextItemSelected(item);
            }
        }
        else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 2 is the wallpaper permission request made in onContextItemSelected; on a grant
            // it resumes with the stored position.
            case 2:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission was granted
                    setAsWallpaper(this.pendingItemId);
                }
                break;
            default:
                // Other request codes go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }




    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate.
        this.unregisterReceiver(this.wallpaperChangeReceiver);

    }


    /**
     * Copies the photo asset at a position into an app-named folder under public Pictures and
     * returns its file URI. It returns null when the position has no asset path or the copy fails.
     * With asWallpaper the copy is named "wallpaper" plus the source extension; otherwise the
     * original file name is kept.
     */
    private Uri exportPhoto(int position, boolean asWallpaper)
    {
        String externalUrlBase = "";
        String sourceFileUrl = this.getPhotoAssetPath(position);
        Uri fileUri = null;
        // If file exists in assets, export it to external storage
        if (sourceFileUrl != "")
        {
            Uri assetUri = Uri.parse(sourceFileUrl);
            if (assetUri != null)
            {
                String originalFileName = assetUri.getLastPathSegment();
                // The extension is taken from the last dot and includes it, so "photo1.png" gives
                // ".png".
                String originalFileExtension = originalFileName.substring(originalFileName.lastIndexOf("."));
                String baseFileName = originalFileName;
                String fileExtension = originalFileExtension;
                if (asWallpaper)
                {
                    // Both branches name the copy "wallpaper"; they differ only in the extension,
                    // which falls back to ".jpg" when there is no file name.
                    if (originalFileName != null && !"".equals(originalFileName))
                    {
                        baseFileName = "wallpaper";
                        fileExtension = originalFileExtension;
                    }
                    else
                    {
                        baseFileName = "wallpaper";
                        fileExtension = ".jpg";
                    }
                }
                else
                {
                    if (originalFileName == null || "".equals(originalFileName))
                    {
                        baseFileName = "image";
                        fileExtension = ".jpg";
                    }
                }

                // Locate the external pictures folder
                File externalDir = null;
                // Froyo added the public-directory call. Older builds assemble the same Pictures
                // subfolder under the external storage root by hand.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO){
                    externalDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Cat Eye Makeup");
                } else {
                    externalDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Cat Eye Makeup");
                }

                if (!externalDir.exists())
                {
                    // mkdirs also creates missing parent folders. Its result is not checked, so a
                    // folder that could not be made surfaces later as an IOException from the
                    // copy.
                    externalDir.mkdirs();
                }
                externalUrlBase = externalDir.getAbsolutePath();
                // Create a unique filename for the exported file
                if (externalUrlBase != null)
                {
                    // An existing name is never overwritten: if "wallpaper.jpg" is already there,
                    // the copy becomes "wallpaper1.jpg".
                    externalUrlBase = buildUniqueFileUrl(externalUrlBase, baseFileName, fileExtension);
                }
                if (externalUrlBase != null)
                {
                    fileUri = Uri.parse(externalUrlBase);
                }
                File dest = null;
                if (fileUri != null)
                {
                    dest = new File(fileUri.getPath());
                }
                if (dest != null)
                {
                    try
                    {
                        // Export the file
                        AssetFileDescriptor afd = getResources().getAssets().openFd(sourceFileUrl);
                        // The asset is opened by the path without the gallery URI parsing, since
                        // openFd takes a path relative to the assets root.
                        copyAssetToFile(afd, dest);
                        // Add the new exported file to the Pictures index in the gallery so the user can find it easier
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                    }
                    catch (IOException e)
                    {
                        // On failure the partial file is deleted and null is returned, which
                        // callers treat as a failed export.
                        e.printStackTrace();
                        dest.delete();
                        fileUri = null;
                    }
                }
            }
        }
        return fileUri;
    }

    /**
     * Returns the full-size asset path for a position, or an empty string when that array entry is
     * empty. A position outside the array throws ArrayIndexOutOfBoundsException.
     */
    private String getPhotoAssetPath(int position) {
        String sourceFileUrl = "";
        String[] photoAssets = getResources().getStringArray(R.array.Gallery116846_photo_files);
        if (!"".equals(photoAssets[position]))
        {
            sourceFileUrl = "Gallery116846/gallery_713729_340236_116846/" + photoAssets[position];
        }
        return sourceFileUrl;
    }

    private static String buildUniqueFileUrl(String path, String baseName, String extension)
    {
        String fileName = baseName + extension;
        File file = new File(path, fileName);
        int num = 0;
        while (file.exists())
        {
            num++;
            fileName = baseName + num + extension;
            file = new File(path, fileName);
        }
        return "file://" + path + File.separator + fileName;
    }

    /**
     * Copies in 8 KB chunks until read returns -1 at the end of the stream. Closing the buffered
     * output flushes its last partial buffer, so the file is complete only after the finally
     * block. Errors are printed and rethrown, so exportPhoto can delete the file.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File destinationFile) throws IOException
    {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try
        {
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destinationFile));
            while (true)
            {
                final int bytesRead = in.read(buf);
                if (bytesRead == -1)
                {
                    break;
                }
                out.write(buf, 0, bytesRead);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }
                if (out != null)
                {
                    out.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }

        }
    }

    private void setAsWallpaper(int position)
    {
        if (this.wallpaperEnabled)
        {
            // Before Gingerbread, when "Set as" is unsupported, the asset is streamed straight
            // into WallpaperManager. Success is reported later by WallpaperChangeReceiver.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperSupport.isChooserSupported())
            {
                // Set the wallpaper directly from the asset
                String sourceFileUrl = this.getPhotoAssetPath(position);
                if (sourceFileUrl != "")
                {
                    // try-with-resources closes the asset stream after setStream has read it, and
                    // also when opening or setting fails.
                    try (InputStream stream = getResources().getAssets().open(sourceFileUrl)) {
                        // Raised before setStream so that the broadcast it triggers finds the flag
                        // set.
                        wallpaperPending = true;
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        wallpaperManager.setStream(stream);
                    }
                    catch (IOException e) {
                        // Toast message warning that the wallpaper set action failed
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (this.wallpaperEnabled)
            {
                // The asset is exported to external storage so that it can be offered
                // through the "Set as" chooser
                String sourceFileUrl = this.getPhotoAssetPath(position);
                Uri fileUri = null;
                // If file exists in assets, export it to external storage
                if (sourceFileUrl != "")
                {
                    // asWallpaper is true here, because this branch runs only when
                    // wallpaperEnabled is set.
                    fileUri = exportPhoto(position, this.wallpaperEnabled);
                    // exportPhoto returns null when the asset path is empty, which was checked
                    // above, or when the copy failed.
                    if (fileUri == null)
                    {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                    File dest = new File(fileUri.getPath());
                    String filePath = dest.getAbsolutePath();
                    // Looks for an existing MediaStore row whose DATA column equals the exported
                    // path, so that the chooser is given a content URI rather than the file URI.
                    Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID }, MediaStore.Images.ImageColumns.DATA + "=? ", new String[] {filePath}, null);
                    Uri newImage = null;
                    if (cursor != null && cursor.moveToFirst()) {
                        // The content URI is the images collection URI followed by the row id.
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        newImage = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (dest.exists()) {
                        // Add Android Media Store entry for the image if it's not indexed yet
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DATA, filePath);
                        // Inserts a row holding only the path when the media scan requested by
                        // exportPhoto has not indexed the file yet.
                        newImage = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    // The cursor is closed on both branches, after the id has been read.
                    if (cursor != null)
                    {
                        cursor.close();
                    }

                    // If neither the lookup nor the insert gave a URI, nothing is shown.
                    if (newImage != null)
                    {
                        // Use the "Set as" intent so the user can pick the app that sets the wallpaper
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(newImage, "image/*");
                        // The type is also put in an extra named "mimeType" next to the intent's
                        // own type.
                        intent.putExtra("mimeType", "image/*");
                        Intent chooserIntent = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
                        // NEW_TASK lets the chosen app start in its own task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try
                        {
                            Gallery116846.this.startActivity(chooserIntent);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            // No handler available for this intent; try the WallpaperSupport class
                            if (WallpaperSupport.hasFallback())
                            {
                                // The fallback helper takes over, so the direct stream below is
                                // not tried.
                                WallpaperSupport.showFallback(this);
                            }
                            else
                            {
                                try
                                {
                                    // Fall back to setting the wallpaper directly from the asset
                                    if (sourceFileUrl != "")
                                    {
                                        // The last resort streams the asset directly, like the
                                        // older-platform route, with the same pending flag and
                                        // failure toast.
                                        try (InputStream stream = getResources().getAssets().open(sourceFileUrl)) {
                                            wallpaperPending = true;
                                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                            wallpaperManager.setStream(stream);
                                        }
                                        catch (IOException e1) {
                                            // Toast message warning that the wallpaper set action failed
                                            wallpaperPending = false;
                                            Toast.makeText(this,R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }

                                    }
                                }
                                catch (NullPointerException npe)
                                {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void setContentView()
    {
        // Installs the photo index layout, which holds the recycler and the ad container that
        // onCreate looks up.
        this.setContentView(R.layout.photo_index_main);
    }
}

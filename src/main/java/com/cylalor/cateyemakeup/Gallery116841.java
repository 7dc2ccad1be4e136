/*
 * Shows photos packaged as app assets as a grid or list of thumbnails, and lets the user open one
 * in a detail screen, share it, or set it as wallpaper from a long-press context menu. Thumbnails
 * come from a string-array resource and are loaded through a shared bitmap cache, and a tap
 * launches a content activity, looked up by class name, with the tapped position. Setting a
 * wallpaper first checks the write-storage permission and keeps the chosen index in pendingItemId
 * so the permission callback can resume. It then either streams the asset into WallpaperManager or
 * copies it to public Pictures, registers it with MediaStore and offers a chooser. A receiver
 * registered in onCreate and unregistered in onDestroy shows a success toast only while
 * wallpaperSetPending is set.
 */
package com.cylalor.cateyemakeup;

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
import android.widget.AdapterView;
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
 * Photo index screen; the layout comes from setContentView() and the grid is built in onCreate.
 */
public class Gallery116841 extends AndromoActivity {

	/**
	 * Shared by all instances and used only by isParentReachable.
	 */
	private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

	/**
	 * -1 means not yet loaded; onCreate reads it once from PrefsHelper.
	 */
	int colorTheme = -1;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	private int selectedIndex = -1;

	// Whether wallpaper-related context menu items are offered.
	private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	/**
	 * Never reassigned in this class, so the share entry and the context menu listener are always
	 * set up.
	 */
	private boolean shareEnabled = true;

	// Indicates that the app is currently waiting for the system to notify it that its wallpaper has changed.
	private boolean wallpaperSetPending = false;

	// Broadcast receiver used to detect when the wallpaper has changed.
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    /**
     * thumbnailSize and columnCount stay 0 until onCreate computes them from the display size;
     * ThumbnailHolder reads thumbnailSize for its square layout params.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects a grid with spacing decoration; 0 or any other value selects a single-column
     * linear list.
     */
    private int layoutType = 1;

	PhotoAdapter photoAdapter;

	/**
	 * Copies a photo asset to the publicly-accessible "Pictures" directory, causing it to show up in "Gallery" and similar apps.
	 *
	 * @param photoIndex The 0-based index of the photo.
	 * @param isWallpaper If true, the photo is intended to be set as a wallpaper.
	 * @return A URI for the photo file in the publicly-accessible directory, or null if it could not be determined or written.
	 */
	private Uri saveAssetToPictures(int photoIndex, boolean isWallpaper) {
		// Determine the path to the asset.
		String assetPath = getPhotoAssetPath(photoIndex);
    	// An empty path means the resource array lists no file for this index, so nothing is
    	// written and null is returned.
    	if (!assetPath.equals(""))
    	{
			// Get a URI for the asset.
			Uri assetUri = Uri.parse(assetPath);
			if (assetUri != null) {
				// Get a filename for the file to write in the Pictures directory.
				String fileName = assetUri.getLastPathSegment();
				// The extension keeps its leading dot, so "photo.jpg" gives ".jpg".
				String fileExt = fileName.substring(fileName.lastIndexOf("."));
				String baseName = "";
				if (isWallpaper) {
					// Use "wallpaper" as the base name for wallpapers.
					if (fileName != null && !"".equals(fileName)) {
						// Wallpaper copies share the base name "wallpaper"; uniqueFileUrl then
						// adds a number so earlier copies are not overwritten.
						baseName = "wallpaper";
						fileExt = fileName.substring(fileName.lastIndexOf("."));
					} else {
						baseName = "wallpaper";
						fileExt = ".jpg";
					}
				} else {
					if (fileName != null && !"".equals(fileName)) {
						baseName = fileName;
					} else {
						baseName = "image";
						fileExt = ".jpg";
					}
				}

				File outputDirectory;
				// The public Pictures directory API is used from Froyo. Older versions build the
				// same path by hand under external storage.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					// Both branches give a "Cat Eye Makeup" folder inside the public Pictures
					// directory.
					outputDirectory = new File(
							Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							File.separator + "Cat Eye Makeup");
				} else {
					outputDirectory = new File(
							Environment.getExternalStorageDirectory() +
									File.separator + "Pictures" + File.separator + "Cat Eye Makeup");
				}

				// Create output directory
				if (!outputDirectory.exists()) {
					// mkdirs also creates any missing parent directories.
					outputDirectory.mkdirs();
				}

				// Determine the output file name.
				String outputPath = outputDirectory.getAbsolutePath();
				if (outputPath != null) {
					outputPath = uniqueFileUrl(outputPath, baseName, fileExt);
				}

				// Construct a Uri for the output file.
				Uri outputUri = null;
				if (outputPath != null) {
					outputUri = Uri.parse(outputPath);
				}
				File outputFile = null;
				if (outputUri != null) {
					outputFile = new File(outputUri.getPath());
				}
				if (outputFile != null) {
					// Copy the asset to the output file.
					try {
						// openFd gives a descriptor for the asset at assetPath; copyAssetToFile
						// closes the streams it opens.
						copyAssetToFile(getResources().getAssets().openFd(assetPath), outputFile);
						// The media scanner broadcast makes gallery apps index the new file;
						// MediaStore lookups in setAsWallpaper depend on the file being known
						// there.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri));
						return outputUri;
					} catch (IOException e) {
						e.printStackTrace();
						// Removes any partly written file so a failed copy leaves no broken image
						// behind.
						outputFile.delete();
						return null;
					}
				}
				return outputUri;
			}
    	}

		return null;
	}

	/**
	 * Returns the path to the specified photo's asset file, or an empty string if no file name is listed for it.
	 */
	private String getPhotoAssetPath(int photoIndex) {
		// photoIndex must be within the bounds of this array, or an ArrayIndexOutOfBoundsException
		// is thrown.
		String[] fileNames = getResources().getStringArray(R.array.Gallery116841_photo_files);
		// Asset paths are relative to the assets root; the same folder prefix is used for
		// thumbnails in PhotoAdapter.
		return !"".equals(fileNames[photoIndex]) ? "Gallery116841/gallery_713729_340236_116841/" + fileNames[photoIndex] : "";
	}

	/**
	 * Returns a URL for the specified file name in the specified directory, appending a number at the
	 * end of the base name if necessary to make it unique.
	 */
	private static String uniqueFileUrl(String dir, String baseName, String ext) {
		String fileName = baseName + ext;
		File file = new File(dir, fileName);
		int i = 0;
		// Counts up from 1 until a free name is found: if wallpaper.jpg and wallpaper1.jpg exist,
		// the result ends in wallpaper2.jpg.
		while (file.exists()) {
			fileName = baseName + (++i) + ext;
			file = new File(dir, fileName);
		}
		// Returns a URL string, not a bare path; callers parse it and use getPath to recover the
		// file location.
		return "file://" + dir + File.separator + fileName;
	}

	/**
	 * Copies the asset into dstFile in 8192-byte chunks. An IOException is printed and rethrown so
	 * the caller can delete the output, and both streams are closed in finally, input first.
	 */
	private static void copyAssetToFile(AssetFileDescriptor srcAsset, File dstFile) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			byte[] buffer = new byte[8192];
			in = new BufferedInputStream(srcAsset.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dstFile));
			int length;
			while ((length = in.read(buffer)) != -1) out.write(buffer, 0, length);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in  != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Sets the asset for the given photo index as the wallpaper.
	 */
	private void setAsWallpaper(int photoIndex) {
		// Stays null unless a MediaStore row is found or inserted; the chooser is only shown when
		// it is set.
		Uri mediaUri = null;
    	WallpaperManager wpManager;

    	// The whole method does nothing when wallpaper features are turned off by FeatureFlags.
    	if (wallpaperEnabled) {
	    	// Old platforms without chooser support skip the file copy and MediaStore steps and
	    	// hand the asset stream straight to WallpaperManager.
	    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isChooserSupported())
	    	{
				// Get a path to the photo asset.
				String assetPath = getPhotoAssetPath(photoIndex);
				if (assetPath != "") {
					try (InputStream is = getResources().getAssets().open(assetPath)) {
						// Set before setStream so the ACTION_WALLPAPER_CHANGED broadcast that
						// follows finds it and shows the success toast.
						wallpaperSetPending = true;
						wpManager = WallpaperManager.getInstance(this);
						wpManager.setStream(is);
					} catch (IOException ex) {
						// Cleared on failure so a later wallpaper change by another app does not
						// show a false success toast.
						wallpaperSetPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
	    	} else if (wallpaperEnabled) {
				// Get a path to the photo asset.
				String assetPath = getPhotoAssetPath(photoIndex);
	    		if (assetPath != "")
	    		{
					// wallpaperEnabled is true on this path, so the copy is saved under the
					// "wallpaper" base name.
					Uri assetUri = saveAssetToPictures(photoIndex, wallpaperEnabled);
					if (assetUri == null) {
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						return;
					}
                    String filePath = "";
                    File imageFile = new File(assetUri.getPath());
                    if (imageFile != null) {
                        filePath = imageFile.getAbsolutePath();
                    }

                    // Looks up an existing MediaStore row whose DATA column equals the saved
                    // file's absolute path.
                    Cursor cursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[] { MediaStore.Images.Media._ID },
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[] { filePath }, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        // A content URI is built from the row's _ID, e.g. id 42 gives
                        // EXTERNAL_CONTENT_URI followed by "/42".
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));

                    } else if (imageFile.exists()) {
                        // With no matching row, a new one is inserted holding only the file path,
                        // and its returned URI is used.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filePath);
                        mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    // The cursor is closed on both branches once the id has been read.
                    if (cursor != null) cursor.close();

                    if (mediaUri != null) {
                        // ACTION_ATTACH_DATA with an image MIME type lets the user pick an app
                        // that accepts the image, such as a wallpaper setter; the "mimeType" extra
                        // repeats the type for receivers that read it as an extra.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(mediaUri, "image/*");
                        intent.putExtra("mimeType", "image/*");

                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // NEW_TASK starts the chosen app in its own task rather than on top of
                        // this one.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException e) {
                            // When no activity can take the chooser, WallpaperSupport's fallback
                            // is shown if one exists; otherwise the asset is streamed into
                            // WallpaperManager as on old platforms.
                            if (WallpaperSupport.hasFallback()) {
                                WallpaperSupport.showFallback(this);
                            } else {
                                try {
                                    if (assetPath != "") {
                                        // Fall back to setting the wallpaper directly from the asset stream.
                                        try (InputStream is = getResources().getAssets().open(assetPath)) {
                                            wallpaperSetPending = true;
                                            wpManager = WallpaperManager.getInstance(this);
                                            wpManager.setStream(is);
                                        } catch (IOException ex) {
                                            wallpaperSetPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException npe) {
                                    // Ignore this exception.
                                }
                            }
                        }
                    }
	    		}
	    	}
    	}
	}

	/**
	 * Title and type reported to the analytics code of AndromoActivity.
	 */
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery116841_activity_title);
	}
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}
	@Override
	protected boolean getHandleCustomWindowColor() { return false; }
	/**
	 * Parent activity class names come from a shared resource array.
	 */
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	@Override
	protected boolean isDetailActivity() { return false; }
	@Override
	protected boolean isParentReachable() {
		// Delegates to the static helper with the "material" style name.
		return navigationHelper.isParentReachable(this, "material");
	}
	@Override
	protected boolean isToolbarEnabled() { return true; }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Register a broadcast receiver for wallpapers.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		registerReceiver(wallpaperReceiver, intentFilter);
		if (colorTheme == -1) {
			colorTheme = PrefsHelper.readValue(this);
		}
		// Set up the toolbar.
		setToolbarTitle(R.string.Gallery116841_activity_title);
		
		// The rest of the setup runs only when the layout contains a recycler view; the ad layout
		// is loaded in either case.
		recyclerView = findViewById(R.id.recycler);
		if (null != recyclerView) {
            // Get the screen size.
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // Determine our thumbnail size and column count.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            // Worked example: on 1080x1920, thumbnailSize = min(360, 640) = 360 and 1080/360 = 3
            // columns. On 1920x1080, thumbnailSize = 360 and 1920/360 truncates to 5.
            columnCount= display.getWidth()/thumbnailSize;
            // Rounds the column count up when the division left a remainder, so 5 becomes 6 in the
            // 1920-wide case.
            if (columnCount < (double) display.getWidth() / thumbnailSize) {
                columnCount++;
            }
            // Spreads the full width over the columns: 1920/6 = 320 pixels per thumbnail.
            thumbnailSize = display.getWidth() / columnCount;
            // Tells the recycler view that item changes never change its own size.
            recyclerView.setHasFixedSize(true);
    
    		// specify the layout type for the recycler view.
    		switch (layoutType) {
    		case 1:
    			layoutManager = new GridLayoutManager(this, columnCount);
    			break;
    		case 0:
    			layoutManager = new LinearLayoutManager(this);
    			break;
    		default:
    			layoutManager = new LinearLayoutManager(this);
    			break;
    		}
    		recyclerView.setLayoutManager(layoutManager);
    
            photoAdapter= new PhotoAdapter(this);
            // Spacing decoration is only added for the grid layout.
            if (layoutType == 1)
			recyclerView.addItemDecoration(new GridSpacingDecoration(this));

            recyclerView.setAdapter(photoAdapter);
		}

        LinearLayout activityLayout = findViewById(R.id.contentAdLayout);

        // Ads go into the contentAdLayout container of this screen.
        AdLoader.loadAd(this, activityLayout);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result;

		// The item id carries the adapter position and the group id the action, as set in
		// onCreateContextMenu: 1 for wallpaper, 3 for share.
		int photoIndex = item.getItemId();
    	if (photoIndex != AdapterView.INVALID_POSITION)
    	{
	    	switch (item.getGroupId()) {
	    	case 1:
	    		// Set as wallpaper
	    		if (wallpaperEnabled) {
	    			// The request code and index are kept in fields so onRequestPermissionsResult
	    			// can resume with the same photo.
	    			permissionRequestCode = 2;
	    			pendingItemId = photoIndex;
	    			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
	    					!= PackageManager.PERMISSION_GRANTED) {

	    				// Should we show an explanation?
	    				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
	    						android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
	    					// Explain to the user why we need to write to external storage
		    				DialogInterface.OnClickListener clickHandler = new DialogInterface.OnClickListener() {
		    				    @Override
		    				    public void onClick(DialogInterface dialog, int which) {
		    				        switch (which) {
		    				        case DialogInterface.BUTTON_POSITIVE:
		        	    					// Sends the stored request code, 2, which
		        	    					// onRequestPermissionsResult handles.
		        	    					ActivityCompat.requestPermissions(Gallery116841.this, new String[]{ android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
		    				        	break;
		    				        default:
		    				        	break;
		    				        }
		    				    }
		    				};
		
	    					String message = getString(R.string.file_save_permission_request);
		    				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		    				// Both buttons share one handler; only the positive button requests
		    				// the permission, and cancel does nothing.
		    				builder.setMessage(message).setPositiveButton(android.R.string.ok, clickHandler).setNegativeButton(android.R.string.cancel, clickHandler).create().show();
	    	            } else {
	    	                // No explanation needed, we can request the permission.
	    	                ActivityCompat.requestPermissions(this, new String[]{ android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
	    	            }
	    			}
	    			else
	    			{
	    				// We already have permission to save the file.
	    				setAsWallpaper(pendingItemId);
	    			}
	    		}
	    		// The item counts as handled even when wallpaper is disabled or permission is
	    		// still pending.
	    		result = true;
	    		break;
	    	// Group 2 is consumed without any action; this class adds no items in that group.
	    	case 2:
	    		result = true;
	    		break;
            case 3:
                // Share photo
                if (shareEnabled) {
                    Intent intent = null;
                    if (shareEnabled)
                    {
                        intent = new Intent(Intent.ACTION_SEND);
                        // The share is typed as JPEG whatever the asset's real extension.
                        intent.setType("image/jpeg");

                        String assetPath = getPhotoAssetPath(photoIndex);
                        if (assetPath != "")
                        {
                            // The stream URI points at the asset path under the app's
                            // FileAssetProvider authority, so the receiving app reads it through
                            // that content provider instead of a file path.
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.cylalor.cateyemakeup.provider.FileAssetProvider/" + assetPath));
                            intent = Intent.createChooser(intent, getString(R.string.share_using));
                        }
                        else
                        {
                            // With no file listed for the index, no share activity is started.
                            intent = null;
                        }
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                result = true;
                break;

	    	default:
	    		// Groups other than 1, 2 and 3 go to the base class.
	    		result = super.onContextItemSelected(item);
	    		break;
	    	}
    	}
    	else
    	{
    		result = super.onContextItemSelected(item);
    	}

		return result;
	}

	@Override
	public void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		super.onDestroy();
		// Disconnect from the wallpaper broadcast receiver.
		unregisterReceiver(wallpaperReceiver);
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
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {

        switch (requestCode) {
            // Code 2 matches both requestPermissions calls in onContextItemSelected.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission was granted; set the pending wallpaper.
                    setAsWallpaper(pendingItemId);

                }
                // A denial or cancelled request leaves pendingItemId unused, with no message
                // shown.
                break;
            }
            default:
                // Other request codes are handled by AndromoActivity.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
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
		// Called by the base class to supply this screen's layout.
		setContentView(R.layout.photo_index_main);
	}

	/**
	 * Index of the photo waiting for the storage permission; written before each permission
	 * request.
	 */
	private int pendingItemId;
	/**
	 * Holds the request code passed from the rationale dialog; set to 2 when a wallpaper is
	 * requested.
	 */
	int permissionRequestCode;

	/**
	 * This broadcast receiver is informed when the user's wallpaper has changed, which is necessary to display a toast upon successfully setting a wallpaper. 
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only reacts while a wallpaper set by this screen is pending, so changes made by
			// other apps show no toast.
			if (wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				// Cleared after one toast so a later unrelated change stays silent.
				wallpaperSetPending = false;
			}
		}
	}

    /*
	 * Adapter supplying the photo thumbnails to the recycler view.
	 */
    public final class PhotoAdapter extends RecyclerView.Adapter {
        /* The context of this adapter */
        private Context context = null;
    
        /**
         * Thumbnails come from this index array, while saving and sharing use the separate
         * photo_files array; positions in both are assumed to refer to the same photo.
         */
        int indexFilesResId = R.array.Gallery116841_photo_index_files;
        Resources resources = getResources();
        /**
         * Read once when the adapter is built; getItemCount returns its length.
         */
        String[] fileNames = resources.getStringArray(indexFilesResId);
    
        private BitmapCache imageCache = null;
        private final LayoutInflater inflater;
    
        public PhotoAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            // The bitmap cache is a shared instance obtained for this context.
            imageCache = BitmapCache.getInstance(context);
        }
    
        /* Get the number of items */
        @Override
        public final int getItemCount() {
            return fileNames.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder tHolder = (ThumbnailHolder) holder;
    
            if (tHolder != null) {
                if (tHolder.thumbnailView != null) {
                    // Same asset folder as getPhotoAssetPath, but with the thumbnail file name for
                    // this position.
                    String thumbnailPath = "Gallery116841/gallery_713729_340236_116841/" + fileNames[position];
                    ImageLoadTask task = new ImageLoadTask(tHolder.thumbnailView, thumbnailPath);
    
                    // Get the bitmap via the cache.
                    tHolder.thumbnailView.setTag(thumbnailPath);
					// The view is tagged with its path before the cache call. A cached drawable is
					// shown at once and the tag is cleared; otherwise the tag stays set and the
					// load task passed in is left to supply the image.
					BitmapDrawable drawable = imageCache.getBitmap(thumbnailPath, task);
					if (drawable != null) {
						tHolder.thumbnailView.setImageDrawable(drawable);
						tHolder.thumbnailView.setTag(null);
					}
                }
            }
        }
    
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the parent for its layout params but not attached, since the recycler
            // view attaches item views itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(view);
        }

        public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
                View.OnCreateContextMenuListener {

					ImageView thumbnailView = null;

            public ThumbnailHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                // The context menu listener is only installed when at least one menu action is
                // enabled.
                if (wallpaperEnabled || shareEnabled)
                    itemView.setOnCreateContextMenuListener(this);
                thumbnailView = itemView.findViewById(R.id.thumbnail);
                if (thumbnailView != null) {
                    // Forces a square thumbnail of the size computed in onCreate.
                    thumbnailView.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View view) {
                // The position is sent to the detail screen as "index_position".
                int position = getAdapterPosition();
                Intent intent;
                try {
                    // The detail activity is loaded by name; if the class is absent the tap does
                    // nothing.
                    Class<?> c = Class.forName("com.cylalor.cateyemakeup.Gallery116841_Content");
                    intent = new Intent(Gallery116841.this, c);
                    // CLEAR_TOP reuses an existing detail screen in the back stack instead of
                    // stacking another.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", position);
                    ActivityLauncher.launch(Gallery116841.this, intent);
                } catch (ClassNotFoundException e) {
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view,
                    ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each item's id, and the group ids 1 and 3 select the
                // wallpaper and share branches of onContextItemSelected.
                int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

}

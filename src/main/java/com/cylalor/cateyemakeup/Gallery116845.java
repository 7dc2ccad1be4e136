/*
 * Shows a grid of photo thumbnails read from the app's assets, opens a detail screen when one is
 * tapped, and offers a long-press menu to set a photo as wallpaper or share it. The adapter takes
 * thumbnail names from one string array and loads each through a shared bitmap cache, while
 * wallpaper and share actions take full-photo names from a second array at the same position.
 * Setting a wallpaper first checks the storage-write permission, keeping the chosen position in
 * pendingItemId so the permission callback can resume it. It then either streams the asset into
 * WallpaperManager or copies it to the public Pictures folder, resolves its MediaStore Uri and
 * opens an attach-data chooser. A receiver registered in onCreate and unregistered in onDestroy
 * shows a success toast when the wallpaper changes while wallpaperPending is set.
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

public class Gallery116845 extends AndromoActivity {
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	PhotoAdapter photoAdapter;
	/**
	 * Request code used by the rationale dialog's positive button; the wallpaper menu path sets it
	 * to 2, matching the case handled in onRequestPermissionsResult.
	 */
	int permissionRequestCode;
	/**
	 * -1 means the preference has not been read yet, so onCreate reads it at most once per
	 * instance.
	 */
	int cachedPrefValue = -1;

	public final class PhotoAdapter extends RecyclerView.Adapter {
		private BitmapCache bitmapCache = null;
		int photoIndexArrayId = R.array.Gallery116845_photo_index_files;
		Resources resources = getResources();
		/**
		 * Read when the adapter is built, so getItemCount is the length of this array; these names
		 * are thumbnail files, while getPhotoAssetPath indexes a separate full-photo array by the
		 * same position.
		 */
		String[] photoFiles = resources.getStringArray(photoIndexArrayId);
		private final LayoutInflater inflater;
		private Context context;

		public final class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
				View.OnCreateContextMenuListener {
			ImageView thumbnail = null;

			public PhotoHolder(View itemView) {
				super(itemView);
				itemView.setOnClickListener(this);
				// The context menu is attached only when at least one of its two actions is
				// enabled, so with both off a long press shows no menu.
				if (wallpaperEnabled || shareEnabled) {
					itemView.setOnCreateContextMenuListener(this);
				}
				thumbnail = itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Forces a square cell of thumbnailSize, which onCreate computes before it
					// creates the adapter.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}

			@SuppressWarnings("rawtypes")
			@Override
			public final void onClick(View v) {
				// May be RecyclerView.NO_POSITION (-1) if the holder is no longer bound; the value
				// is passed on unchanged.
				int pos = getAdapterPosition();

				try {
					// The detail activity is looked up by name; if the class cannot be found, the
					// tap does nothing.
					Class target = Class.forName("com.cylalor.cateyemakeup.Gallery116845_Content");
					Intent intent = new Intent(Gallery116845.this, target);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("index_position", pos);
					ActivityLauncher.launch(Gallery116845.this, intent);
				} catch (ClassNotFoundException e) {
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				// The menu item id carries the adapter position and the group id picks the action
				// (1 wallpaper, 3 share); onContextItemSelected decodes both.
				int pos = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled) {
					menu.add(1, pos, 0,
							R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					menu.add(3, pos, 0,
							R.string.photo_context_menu_share);
				}
			}
		}

		public PhotoAdapter(Context context) {
			super();
			this.context = context;
			inflater = LayoutInflater.from(context);
			bitmapCache = BitmapCache.getInstance(context);
		}

		@Override
		public final int getItemCount() {
			return photoFiles.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			PhotoHolder ph = (PhotoHolder) holder;
			if (ph != null && ph.thumbnail != null) {
				String assetName = "Gallery116845/gallery_713729_340236_116845/" + photoFiles[position];
				// The view's tag records which asset it is waiting for; when the cache already
				// holds the bitmap it is shown at once and the tag is cleared.
				ImageLoadTask task = new ImageLoadTask(ph.thumbnail, assetName);
				ph.thumbnail.setTag(assetName);
				BitmapDrawable bm = bitmapCache.getBitmap(assetName, task);
				if (bm != null) {
					ph.thumbnail.setImageDrawable(bm);
					ph.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new PhotoHolder(v);
		}
	}

	private Uri copyPhotoToStorage(int position, boolean isWallpaper) {
		String assetPath = getPhotoAssetPath(position);
		Uri retVal = null;
		Uri fullPhotoUri = null;

		if (assetPath != "") {
			fullPhotoUri = Uri.parse(assetPath);
		} else {
			return retVal;
		}

		File photoFile = null;
		if (fullPhotoUri != null) {
			String fileName = fullPhotoUri.getLastPathSegment();
			// The extension keeps its dot, e.g. "photo.png" gives ".png".
			String extension = fileName.substring(fileName.lastIndexOf("."));
			String shortName = fileName;
			// Wallpaper copies are named "wallpaper". Other copies keep the asset's own
			// name, and "image.jpg" is used when the name is empty.
			if (isWallpaper) {
				if (fileName != null && !"".equals(fileName)) {
					extension = fileName.substring(fileName.lastIndexOf("."));
					shortName = "wallpaper";
				} else {
					extension = ".jpg";
					shortName = "wallpaper";
				}
			} else {
				if (fileName != null && !"".equals(fileName)) {
				} else {
					extension = ".jpg";
					shortName = "image";
				}
			}
			File pathFile = null;
			// API 8 and later use the platform's public Pictures directory; older devices build
			// the same path under external storage by hand.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				pathFile = new File(
						Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
						File.separator + "Cat Eye Makeup");
			} else {
				pathFile = new File(Environment.getExternalStorageDirectory() + File.separator
						+ "Pictures" + File.separator + "Cat Eye Makeup");
			}
			if (!pathFile.exists()) {
				pathFile.mkdirs();
			}
			String tempPhotoPath = pathFile.getAbsolutePath();
			if (tempPhotoPath != null) {
				// Avoids overwriting an earlier copy by adding a number to the name.
				tempPhotoPath = uniqueFilePath(tempPhotoPath, shortName, extension);
			}
			if (tempPhotoPath != null) {
				retVal = Uri.parse(tempPhotoPath);
				if (retVal != null) {
					photoFile = new File(retVal.getPath());
				} else {
					photoFile = null;
				}
			}
			if (photoFile != null) {
				try {
					copyStream(getResources().getAssets().openFd(assetPath), photoFile);
					// Asks the media scanner to index the new file so MediaStore can later find it
					// by path.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, retVal));
				} catch (IOException e) {
					e.printStackTrace();
					// A failed copy removes the partly written file and makes the method return
					// null.
					photoFile.delete();
					retVal = null;
				}
			}
		}
		return retVal;
	}

	/**
	 * Returns "" when the array entry at this position is empty; callers check for "" before using
	 * the path.
	 */
	private String getPhotoAssetPath(int position) {
		String retVal = "";
		String assetPath = "Gallery116845/gallery_713729_340236_116845/";
		Resources resources = getResources();
		String[] filenames = resources.getStringArray(R.array.Gallery116845_photo_files);
		if (!"".equals(filenames[position])) {
			retVal = assetPath + filenames[position];
		}
		return retVal;
	}

	private static String uniqueFilePath(String pathTo, String baseName, String extension) {
		File uniqueFile = new File(pathTo, baseName + extension);
		for (int i = 1; uniqueFile.exists(); i++) {
			uniqueFile = new File(pathTo, baseName + i + extension);
		}
		return "file://" + pathTo + File.separator + uniqueFile.getName();
	}

	/**
	 * Copies in 8 KB chunks; both streams are closed in finally, and an exception from reading,
	 * writing or closing is printed and rethrown to the caller.
	 */
	private static void copyStream(AssetFileDescriptor assetFile, File copyFile)
			throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			byte[] buffer = new byte[1024 * 8];
			int length;

			in = new BufferedInputStream(assetFile.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(copyFile));

			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		private WallpaperChangeReceiver() {
			super();
		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			// Toasts only for changes this activity started, then clears the flag so later
			// wallpaper changes stay silent.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG)
						.show();
				wallpaperPending = false;
			}
		}
	}

	private int selectedIndex = -1;
	private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	private boolean shareEnabled = true;
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
	/**
	 * Static, so one helper is shared by every instance of this activity.
	 */
	private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
	private int thumbnailSize = 0;
	private int columnCount = 0;
	/**
	 * 1 selects a grid layout with spacing; 0 and any other value give a single-column list.
	 */
	private int layoutType = 1;
	/**
	 * Holds the chosen position while the permission request is pending, since the result arrives
	 * in a separate callback.
	 */
	private int pendingItemId;

	private void setAsWallpaper(int row) {
		if (wallpaperEnabled) {
			// Before Gingerbread, and without chooser support, the asset is streamed straight to
			// the wallpaper with no file copy.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
					&& !WallpaperSupport.isChooserSupported()) {
				String assetName = getPhotoAssetPath(row);
				if (assetName != "") {
					try (InputStream is = getResources().getAssets().open(assetName)) {
						// Set before setStream so the change broadcast shows the success toast;
						// reset on failure.
						wallpaperPending = true;
						WallpaperManager.getInstance(this).setStream(is);
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
								.show();
					}
				}
			}
			else {
				if (wallpaperEnabled) {
					String assetName = getPhotoAssetPath(row);
					if (assetName != "") {
						// Passing true names the copy "wallpaper" with a number when needed, e.g.
						// wallpaper1.jpg.
						Uri photoFileUri = copyPhotoToStorage(row, wallpaperEnabled);
						if (photoFileUri == null) {
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
									.show();
							return;
						}
						File photoFile = new File(photoFileUri.getPath());
						String photoPath = photoFile.getAbsolutePath();
						Uri photoUri = null;

						String[] projection = {
							MediaStore.Images.Media._ID
						};

						// Looks up the copy's MediaStore row by file path; if it is not indexed
						// yet but the file exists, a row is inserted so the chooser gets a content
						// Uri.
						String selection = MediaStore.Images.Media.DATA + "=? ";
						String[] selectionArgs = {
							photoPath
						};
						String sortOrder = null; // unordered

						ContentResolver cr = getContentResolver();
						Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								projection, selection, selectionArgs, sortOrder);
						if (cursor != null && cursor.moveToFirst()) {
							int idIdx = cursor.getColumnIndex(MediaStore.Images.Media._ID);
							int rowId = cursor.getInt(idIdx);
							photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									String.valueOf(rowId));
						} else if (photoFile.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, photoPath);
							photoUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (cursor != null) {
							cursor.close();
						}

						if (photoUri != null) {
							// ACTION_ATTACH_DATA lets the user choose the app that sets the image,
							// for example as wallpaper.
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(photoUri, "image/*");
							intent.putExtra("mimeType", "image/*");
							Intent galleryIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
							// NEW_TASK starts the chooser in its own task.
							galleryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								startActivity(galleryIntent);
							} catch (ActivityNotFoundException e) {
								/* No app handles the chooser: open the wallpaper picker or set it directly. */
								if (WallpaperSupport.hasFallback()) {
									WallpaperSupport.showFallback(this);
								} else {
									try {
										if (assetName != "") {
											try (InputStream is = getResources().getAssets().open(assetName)) {
												wallpaperPending = true;
												WallpaperManager.getInstance(this).setStream(is);
											} catch (IOException e2) {
												wallpaperPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper,
														Toast.LENGTH_LONG).show();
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
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean retVal = true;

		// The item id is the adapter position stored in onCreateContextMenu.
		int position = item.getItemId();
		// An item id of RecyclerView.NO_POSITION means the holder was no longer bound when the
		// menu opened, so the item goes to the superclass.
		if (position != RecyclerView.NO_POSITION) {
			switch (item.getGroupId()) {
				case 1:
					if (wallpaperEnabled){
						permissionRequestCode = 2;
						pendingItemId = position;
						if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
							// When the user has declined before, a dialog explains the need; only
							// its OK button sends the permission request.
							if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								String prompt = getString(R.string.file_save_permission_request);
								DialogInterface.OnClickListener rationaleListener = new DialogInterface.OnClickListener() {
									@Override
									public final void onClick(DialogInterface dialog, int id) {
										switch (id) {
											case DialogInterface.BUTTON_POSITIVE:
												ActivityCompat.requestPermissions(Gallery116845.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
												break;
											default:
												break;
										}
									}
								};

								new android.app.AlertDialog.Builder(this).setMessage(prompt).setPositiveButton(android.R.string.ok,
										rationaleListener).setNegativeButton(android.R.string.cancel,
										rationaleListener).create().show();
							} else {
								// Uses request code 2, the same code onRequestPermissionsResult
								// handles.
								ActivityCompat.
										requestPermissions(this,new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},2);
							}
						} else {
							// Permission already granted, so the wallpaper is set at once with no
							// callback.
							setAsWallpaper(pendingItemId);
						}
					}
					retVal = true;
					break;
				case 2:
					break;
				case 3:
					if (shareEnabled) {
						Intent share = null;
						if (shareEnabled) {
							share = new Intent(Intent.ACTION_SEND);
							share.setType("image/jpeg");
							// The share stream is a content Uri built from the provider authority
							// plus the full asset path, so the receiving app reads the asset
							// through that provider instead of a copied file.
							String fileName = getPhotoAssetPath(item.getItemId());
							if (fileName != "") {
								share.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.cylalor.cateyemakeup.provider.FileAssetProvider/"
										+ fileName));
								share = Intent.createChooser(share,
										getString(R.string.share_using));
							} else {
								share = null;
							}
						}
						if (share != null) {
							startActivity(share);
						}
					}
					retVal = true;
					break;
				default:
					retVal = super.onContextItemSelected(item);
					break;
			}
		} else {
			retVal = super.onContextItemSelected(item);
		}

		return retVal;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery116845_activity_title);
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Lets WallpaperChangeReceiver report success after setStream; unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperChangeReceiver, intentFilter);

		if (cachedPrefValue == -1) {
			cachedPrefValue = PrefsHelper.readValue(this);
		}
		setToolbarTitle(R.string.Gallery116845_activity_title);

		recyclerView = findViewById(R.id.recycler);
		if (recyclerView != null) {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Takes a third of the smaller screen side, then rounds the column count up and shares
			// the width evenly, e.g. 1000x1500: min(333,500)=333, 1000/333=3, 3<3.003 so 4
			// columns, size 1000/4=250.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			columnCount = display.getWidth() / thumbnailSize;
			if (columnCount < ((double) display.getWidth() / thumbnailSize)) {
				columnCount++;
			}
			thumbnailSize = display.getWidth() / columnCount;
			recyclerView.setHasFixedSize(true);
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
			photoAdapter = new PhotoAdapter(this);
			// Spacing decoration is added only to the grid layout.
			if (layoutType == 1) {
				recyclerView.addItemDecoration(new GridSpacingDecoration(this));
			}
			recyclerView.setAdapter(photoAdapter);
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

		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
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

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 2: {
				// Resumes the pending wallpaper only if the permission was granted; a denial or
				// empty result does nothing.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsWallpaper(pendingItemId);
				}
				return;
			}
		}
		// Request codes other than 2 go to the superclass.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
}

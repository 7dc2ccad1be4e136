/*
 * Shows the bundled photo assets as a grid of thumbnails, opens one on tap, and offers a
 * long-press menu to share it or set it as wallpaper. onCreate sizes square cells from the display
 * and attaches PhotoAdapter, whose holders start the content activity or build the context menu.
 * Menu choices arrive in onContextItemSelected. A wallpaper choice may first need write-storage
 * permission, so the position is kept in pendingItemId until onRequestPermissionsResult calls
 * setAsWallpaper. That method copies the asset into the public Pictures folder and offers an
 * attach-data chooser, or falls back to WallpaperManager; wallpaperSetPending lets the registered
 * receiver toast success once.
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

public class Gallery116842 extends AndromoActivity{

	/**
	 * Static, so one helper serves every instance; here only isParentReachable uses it.
	 */
	private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
	/**
	 * Set to 2 before a wallpaper permission request so the rationale dialog asks with the code
	 * that onRequestPermissionsResult handles.
	 */
	int pendingRequestCode;
	/**
	 * Adapter position of the photo waiting on the storage permission; read back once the grant
	 * arrives.
	 */
	private int pendingItemId;
	/**
	 * -1 means not read yet; onCreate fills it from PrefsHelper only in that case.
	 */
	int prefValue = -1;
	private int selectedIndex = -1;
	/**
	 * Fixed per instance at construction; when false, no wallpaper menu entry is added and
	 * setAsWallpaper does nothing.
	 */
	private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	private boolean shareEnabled = true;
	/**
	 * Raised just before WallpaperManager.setStream and cleared on failure or after the toast, so
	 * only wallpaper changes made here are announced.
	 */
	private boolean wallpaperSetPending = false;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	PhotoAdapter adapter;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	/**
	 * Computed in onCreate before the adapter exists; every ThumbnailHolder reads it to size its
	 * square cell.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	/**
	 * 1 gives a grid with spacing decoration; 0 or any other value gives a plain vertical list.
	 */
	private int layoutType = 1;

	@Override
	protected String getActivityTitleForAnalytics() {
		return this.getString(R.string.Gallery116842_activity_title);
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
		return this.getResources().getStringArray(R.array.activity_000_classes);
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

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Defaults to true so the groups handled here report the selection as consumed.
		boolean ret = true;

		int itemId = item.getItemId();
		// The item id carries the adapter position set in onCreateContextMenu; NO_POSITION means
		// the holder was detached when the menu was built.
		if (itemId != RecyclerView.NO_POSITION) {
			// Group ids match those added in onCreateContextMenu: 1 is wallpaper, 3 is share;
			// group 2 is never added there.
			switch (item.getGroupId()) {
				case Menu.NONE:
					ret = super.onContextItemSelected(item);
					break;
				case 1:
					if (wallpaperEnabled) {
						pendingRequestCode = 2;
						pendingItemId = itemId;
						// Without the permission, either explain first when the platform asks for
						// a rationale or request directly; both routes end in
						// onRequestPermissionsResult with code 2.
						if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
								!= PackageManager.PERMISSION_GRANTED) {
							if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								String permissionHintMessage = this.getString(R.string.file_save_permission_request);
								DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
									// Only the positive button requests the permission; cancel
									// just closes the dialog.
									public final void onClick(DialogInterface dialog, int which) {
										switch (which) {
											case DialogInterface.BUTTON_POSITIVE:
												ActivityCompat
														.requestPermissions(
																Gallery116842.this,
																new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
																pendingRequestCode);
												break;
											case DialogInterface.BUTTON_NEGATIVE:
											default:
												break;
										}
									}
								};
								new android.app.AlertDialog.Builder(this).setMessage(permissionHintMessage).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
							}
							else {
								ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
							}
						}
						else {
							setAsWallpaper(pendingItemId);
						}
					}
					break;
				case 2:
					break;
				case 3:
					if (shareEnabled) {
						Intent shareIntent = null;
						if (shareEnabled) {
							Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
							sendIntent.setType("image/jpeg");
							// An empty path means the photo files array has a blank entry at this
							// position, and no chooser is started.
							String filename = getAssetPath(itemId);
							if (filename != "") {
								// The asset path is appended to the app's asset provider
								// authority, so the receiving app reads the image through that
								// provider without a copy on disk.
								Uri uri = Uri.parse("content://com.cylalor.cateyemakeup.provider.FileAssetProvider/" + filename);
								sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
								String shareText = this.getString(R.string.share_using);
								shareIntent = Intent.createChooser(sendIntent, shareText);
							}
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				default:
					ret = super.onContextItemSelected(item);
					break;
			}
		}
		else {
			ret = super.onContextItemSelected(item);
		}

		return ret;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Wallpaper-changed broadcasts drive the success toast for the WallpaperManager route.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		this.registerReceiver(wallpaperReceiver, filter);

		if (prefValue == -1) {
			prefValue = PrefsHelper.readValue(this);
		}

		setToolbarTitle(R.string.Gallery116842_activity_title);

		recyclerView = findViewById(R.id.recycler);

		if (recyclerView != null) {
			WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			// Rounds the column count up so cells fill the width. Display 1080x1920: min(360, 640)
			// = 360, 1080/360 = 3 exactly, size stays 360. Display 1000x1920: min(333, 640) = 333,
			// 1000/333 = 3 but 3.003 > 3, so 4 columns and a size of 250.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			columnCount = display.getWidth() / thumbnailSize;
			if (columnCount < (double)display.getWidth() / thumbnailSize) {
				columnCount += 1;
			}
			// Recomputed so the columns share the display width evenly; any remainder from integer
			// division is left unused.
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
			// Created after thumbnailSize is final, because holders read it while the adapter
			// creates them.
			adapter = new PhotoAdapter(this);
			if (layoutType == 1) {
				recyclerView.addItemDecoration(new GridSpacingDecoration(this));
			}
			recyclerView.setAdapter(adapter);
		}

		LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
		// The ad layout is loaded even when the grid view is absent.
		AdLoader.loadAd(this, contentAdLayout);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate; the receiver stays active for the activity's whole
		// life.
		this.unregisterReceiver(wallpaperReceiver);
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
			case 2:
				// An empty result array comes from an interrupted request; only a grant goes on
				// with the position saved in pendingItemId.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsWallpaper(pendingItemId);
				}
				break;
			default:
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
		this.setContentView(R.layout.photo_index_main);
	}

	/**
	 * Takes its item count from the index files array read once at construction and fetches
	 * thumbnails through the shared BitmapCache.
	 */
	public final class PhotoAdapter extends RecyclerView.Adapter {
		private Context context;

		/**
		 * Every tap opens the content activity; the long-press menu is attached only when
		 * wallpaper or share is enabled.
		 */
		public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnailView = null;

			public ThumbnailHolder(View itemView) {
				super(itemView);
				itemView.setOnClickListener(this);
				if (wallpaperEnabled || shareEnabled) {
					itemView.setOnCreateContextMenuListener(this);
				}

				thumbnailView = itemView.findViewById(R.id.thumbnail);

				if (thumbnailView != null) {
					// Square cell using the size computed in onCreate.
					thumbnailView.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}

			@Override
			public final void onClick(View view) {
				// The position travels as "index_position". The content class is looked up by
				// name, and a missing class makes the tap do nothing.
				int which = getAdapterPosition();

				Class contentActivityClass;
				try {
					contentActivityClass = Class.forName("com.cylalor.cateyemakeup.Gallery116842_Content");
					Intent contentIntent = new Intent(Gallery116842.this, contentActivityClass);
					// CLEAR_TOP reuses an existing content activity on the back stack and finishes
					// whatever sits above it.
					contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					contentIntent.putExtra("index_position", which);
					ActivityLauncher.launch(Gallery116842.this, contentIntent);
				}
				catch (ClassNotFoundException e) { /* Nothing to do here */ }
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// The position goes in as the item id and the action as the group id, which is how
				// onContextItemSelected recovers both.
				int which = getAdapterPosition();

				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled) menu.add(1, which, 0, R.string.photo_context_menu_wallpaper);
				if (shareEnabled) menu.add(3, which, 0, R.string.photo_context_menu_share);
			}
		}

		private BitmapCache imageLoader = null;
		/**
		 * Thumbnails come from this index array, while getAssetPath reads
		 * Gallery116842_photo_files at the same position for sharing and wallpaper.
		 */
		int fileArrayId = R.array.Gallery116842_photo_index_files;
		String[] fileNames;
		Resources resources = Gallery116842.this.getResources();
		private final LayoutInflater inflater;

		@Override
		public final int getItemCount() {
			return fileNames.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			String filename;

			ThumbnailHolder thumbnailHolder = (ThumbnailHolder)holder;
			if (thumbnailHolder != null) {
				if (thumbnailHolder.thumbnailView != null) {
					// The tag is set to the path before the cache lookup and cleared when a
					// drawable comes back at once; on a null result the tag stays and newTask is
					// left with the cache.
					filename = "Gallery116842/gallery_713729_340236_116842/" + fileNames[position];
					ImageLoadTask newTask = new ImageLoadTask(thumbnailHolder.thumbnailView, filename);
					thumbnailHolder.thumbnailView.setTag(filename);
					BitmapDrawable drawable = imageLoader.getBitmap(filename, newTask);
					if (drawable != null) {
						thumbnailHolder.thumbnailView.setImageDrawable(drawable);
						thumbnailHolder.thumbnailView.setTag(null);
					}
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			View view =
					LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false);

			return new ThumbnailHolder(view);
		}

		public PhotoAdapter(Context context) {
			super();

			this.context = context;
			inflater = LayoutInflater.from(context);
			imageLoader = BitmapCache.getInstance(context);
			fileNames = resources.getStringArray(fileArrayId);
		}
	}

	/**
	 * Toasts only while a WallpaperManager set is pending, then clears the flag so a later change
	 * gives no second toast.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}

	}
	/**
	 * Copies the asset at index into the public Pictures/Cat Eye Makeup folder under an unused
	 * name, asks the media scanner to index it, and returns its file Uri. Returns null for a blank
	 * asset entry or a failed copy, after deleting the partial file. With isWallpaper, "a.png" is
	 * saved as wallpaper.png, or wallpaper1.png if that exists.
	 */
	private Uri saveAssetToPictures(int index, boolean isWallpaper) {
		File writeToFile = null;

		String filename = getAssetPath(index);
		if (filename != "") {
			Uri assetUri = Uri.parse(filename);
			if (assetUri != null) {
				String name = assetUri.getLastPathSegment();
				// The extension keeps its leading dot, as uniqueFileUri expects.
				String extension = name.substring(name.lastIndexOf("."));
				if (isWallpaper) {
					if (name == null || "".equals(name)) {
						name = "wallpaper";
						extension = ".jpg";
					}
					else {
						extension = name.substring(name.lastIndexOf("."));
						name = "wallpaper";
					}
				}
				else if (name == null || "".equals(name)) {
					name = "image";
					extension = ".jpg";
				}
				File myDir = null;
				// From Froyo on the platform gives the public Pictures directory; older builds
				// build the same path by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					myDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Cat Eye Makeup");
				}
				else {
					myDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Cat Eye Makeup");
				}

				if (!myDir.exists()) {
					myDir.mkdirs();
				}
				String parentDirName = myDir.getAbsolutePath();
				String fileUriString = null;
				if (parentDirName != null) {
					fileUriString = uniqueFileUri(parentDirName, name, extension);
				}

				Uri uri = null;
				if (fileUriString != null) {
					uri = Uri.parse(fileUriString);
					if (uri != null) {
						writeToFile = new File(uri.getPath());
					}
				}
				if (writeToFile != null) {
					try {
						// openFd throws an IOException for assets stored compressed, which takes
						// the catch path and returns null.
						AssetFileDescriptor afd = getResources().getAssets().openFd(filename);
						copyAssetToFile(afd, writeToFile);

						// The scan lets the media store index the new file for gallery apps.
						this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
					}
					catch (IOException e) {
						e.printStackTrace();
						// Removes whatever was written so a failed copy leaves no broken image
						// behind.
						writeToFile.delete();
						uri = null;
					}
				}
				return uri;
			}
		}
		return null;
	}
	/**
	 * Positions index Gallery116842_photo_files; a blank entry yields "", which every caller
	 * checks before use.
	 */
	private String getAssetPath(int which) {
		String[] filenames = getResources().getStringArray(R.array.Gallery116842_photo_files);
		if (!"".equals(filenames[which])) {
			return "Gallery116842/gallery_713729_340236_116842/" + filenames[which];
		}
		else {
			return "";
		}
	}
	/**
	 * The counter is pre-incremented, so the first suffix is 1: with wallpaper.jpg and
	 * wallpaper1.jpg present, the result ends in wallpaper2.jpg.
	 */
	private static String uniqueFileUri(String parentDirName, String baseName, String extension) {
		String checkName = baseName + extension;
		File file = new File(parentDirName, checkName);
		int i = 0;
		while (file.exists()) {
			checkName = baseName + (++i) + extension;
			file = new File(parentDirName, checkName);
		}

		return "file://" + parentDirName + File.separator + checkName;
	}
	/**
	 * Copies in 8 KB chunks and closes both streams in finally; every IOException is printed and
	 * rethrown so the caller can delete the file.
	 */
	private static void copyAssetToFile(AssetFileDescriptor afd, File writeToFile) throws IOException {

		final int BUFFER_SIZE = 8192;

		InputStream assetInputStream = null;
		BufferedOutputStream bufferedFileOutputStream = null;

		try {
			byte[] buf = new byte[BUFFER_SIZE];
			assetInputStream = new BufferedInputStream(afd.createInputStream());
			int readLength = 0;
			bufferedFileOutputStream = new BufferedOutputStream(new FileOutputStream(writeToFile));
			// read returns -1 at end of stream; only readLength bytes are written because the last
			// chunk is usually partial.
			while ((readLength = assetInputStream.read(buf)) != -1) {
				bufferedFileOutputStream.write(buf, 0, readLength);
			}
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
			throw ioe;
		}
		finally {
			try {
				if (assetInputStream != null) {
					assetInputStream.close();
				}
				if (bufferedFileOutputStream != null) {
					bufferedFileOutputStream.close();
				}
			}
			catch (IOException cleanupException) {
				cleanupException.printStackTrace();
				throw cleanupException;
			}
		}
	}
	/**
	 * Takes one of two routes. On Gingerbread or later, or when the chooser is supported, it saves
	 * a copy, resolves a media store content Uri for it and offers an attach-data chooser.
	 * Otherwise it streams the asset straight into WallpaperManager.
	 */
	private void setAsWallpaper(int index) {

		if (wallpaperEnabled) {

			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperSupport.isChooserSupported()) {

				if (wallpaperEnabled) {
					// Launch the wallpaper activity with the new wallpaper.
					String filename = getAssetPath(index);
					if (filename != "") {

						// wallpaperEnabled is true here, so the copy is named "wallpaper".
						Uri uri = saveAssetToPictures(index, wallpaperEnabled);
						if (uri == null) {
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							return;
						}
						File fileIn = new File(uri.getPath());
						String strImgPath = fileIn.getAbsolutePath();
						Uri uriTarget = null;
						// Looks up an existing row by absolute path; a found _ID of 42 yields
						// EXTERNAL_CONTENT_URI with /42 appended. Otherwise a new row holding only
						// the path is inserted.
						Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { strImgPath }, null);

						if (cursor != null && cursor.moveToFirst()) {
							int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
							uriTarget = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						}
						else if (fileIn.exists()) {
							ContentValues values = new ContentValues();

							values.put(MediaStore.Images.Media.DATA, strImgPath);
							uriTarget = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						// Closed after both branches, since the cursor is only needed for the
						// lookup.
						if (cursor != null) {
							cursor.close();
						}

						if (uriTarget != null) {
							Intent attach = new Intent(Intent.ACTION_ATTACH_DATA);
							attach.setDataAndType(uriTarget, "image/*");
							attach.putExtra("mimeType", "image/*");
							Intent chooserIntent = Intent.createChooser(attach, this.getString(R.string.set_as_chooser_title));
							// NEW_TASK lets the chooser start outside this activity's task.
							chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								this.startActivity(chooserIntent);
							}
							catch (ActivityNotFoundException ex) {
								// With no app to receive the attach intent, use the fallback if
								// one exists, otherwise set the wallpaper directly.
								if (WallpaperSupport.hasFallback()) {
									WallpaperSupport.showFallback(this);
								}
								else {
									try {
										if (filename != "") {
											try (InputStream stream = getResources().getAssets().open(filename)) {
												// Raised before setStream so the wallpaper-changed
												// broadcast finds it set; cleared again if the asset
												// cannot be read.
												wallpaperSetPending = true;
												WallpaperManager manager = WallpaperManager.getInstance(this);
												manager.setStream(stream);
											}
											catch (IOException ioe) {
												wallpaperSetPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									}
									catch (NullPointerException npe) { /* Nothing to do here */ }
								}
							}
						}
					}
				}
			}
			else {
				if (wallpaperEnabled) {
					String filename = getAssetPath(index);
					if (filename != "") {
						// Older platforms without the chooser take this direct route, with the
						// same pending-flag handling.
						try (InputStream stream = getResources().getAssets().open(filename)) {
							wallpaperSetPending = true;
							WallpaperManager manager = WallpaperManager.getInstance(this);
							manager.setStream(stream);
						}
						catch (IOException ioe) {
							wallpaperSetPending = false;
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}
	}

}

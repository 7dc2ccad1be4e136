/*
 * Shows a grid of bundled asset photos and lets the user open one in a viewer, share it, or set it
 * as wallpaper from a long-press menu. onCreate sizes square thumbnails from the display, builds
 * the grid and attaches an adapter whose view holders load thumbnails through a bitmap cache and
 * register click and context-menu listeners. Each context-menu item carries the photo's adapter
 * position as its item id and the action as its group id, and onContextItemSelected dispatches on
 * both. Setting wallpaper first secures storage write permission, keeping the position in
 * pendingItemId until the permission result arrives. It then copies the asset to the public
 * Pictures folder, registers it with the media store and offers a "set as" chooser, with a direct
 * WallpaperManager write as a fallback.
 */
package com.cylalor.cateyemakeup;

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

public class Gallery116840 extends AndromoActivity {
  /**
   * Position of the photo waiting for a permission decision; setPhotoAs reads it once the grant
   * arrives in onRequestPermissionsResult.
   */
  private int pendingItemId;
  /**
   * Set to 2 before any request so that the rationale dialog's request lands in the case handled
   * by onRequestPermissionsResult.
   */
  int permissionRequestCode;
  // check runtime for file access permission

  int windowColor = -1;
  private int selectedPosition = -1;

  /**
   * Read once when the activity is constructed; it decides both whether the wallpaper entry is
   * added to the menu and whether its handlers act.
   */
  private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
  private boolean shareEnabled = true;

  /**
   * Set just before a direct WallpaperManager write and cleared on failure or when the change
   * broadcast arrives, so the success toast appears only for wallpapers this activity wrote
   * itself.
   */
  private boolean wallpaperPending = false;
  private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

  /**
   * Static, so every instance of this activity shares one helper.
   */
  private static AndromoActivity.NavigationHelper parentChecker = new AndromoActivity.NavigationHelper();

  /**
   * Computed in onCreate before the adapter exists; view holders read it when sizing their
   * thumbnails, so it must be set before any holder is created.
   */
  private int thumbnailSize = 0;
  private int columnCount = 0;

  /**
   * 1 selects a grid with spacing decoration; 0 or any other value selects a single-column linear
   * list.
   */
  private int layoutMode = 1;
  protected RecyclerView recyclerView;
  protected RecyclerView.LayoutManager layoutManager;
  PhotoGridAdapter photoAdapter;

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(com.cylalor.cateyemakeup.R.string.Gallery116840_activity_title);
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
    return getResources().getStringArray(com.cylalor.cateyemakeup.R.array.activity_000_classes);
  }

  @Override
  protected boolean isDetailActivity() {
    return false;
  }

  @Override
  protected boolean isParentReachable() {
    return parentChecker.isParentReachable(this, "material");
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
   * The item id is the adapter position stored by onCreateContextMenu, and the group id picks the
   * action: 1 sets wallpaper, 3 shares, 2 does nothing. Items with NO_POSITION or an unknown group
   * go to the superclass.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    boolean result = true;
    int position = item.getItemId();

    if (position != RecyclerView.NO_POSITION) {
      switch (item.getGroupId()) {
        case 1:
          if (wallpaperEnabled) {
            permissionRequestCode = 2;
            pendingItemId = position;
            // With permission already granted the wallpaper is set at once; otherwise a request is
            // made and setPhotoAs runs later from onRequestPermissionsResult with the stored
            // position.
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(Gallery116840.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
              // True when the user has declined before; the dialog explains the need first, and
              // Cancel makes no request at all.
              if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery116840.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String permissionRequestText = getString(com.cylalor.cateyemakeup.R.string.file_save_permission_request);
                // show alert - when okay, request permission
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                  @Override
                  public final void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                      case DialogInterface.BUTTON_POSITIVE:
                        ActivityCompat.requestPermissions(Gallery116840.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        break;
                      default:
                        break;
                    }
                  }
                };
                new android.app.AlertDialog.Builder(Gallery116840.this).setMessage(permissionRequestText).setPositiveButton(android.R.string.ok, listener).setNegativeButton
                    (android.R.string.cancel, listener).create().show();
              } else {
                // request permission
                ActivityCompat.requestPermissions(Gallery116840.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
              }
            } else {
              setPhotoAs(pendingItemId);
            }
          }
          break;
        case 2:
          break;
        case 3:
          if (shareEnabled) {
            Intent intent = null;
            if (shareEnabled) {
              final Intent shareIntent = new Intent(Intent.ACTION_SEND);
              shareIntent.setType("image/jpeg");

              // Shared items use the same asset path as wallpaper, resolved through the photo
              // array rather than the index array.
              String assetFilePathString = getPhotoAssetPath(position);
              // An empty path means no photo exists for this position, so no chooser is started
              // and the intent stays null.
              if (assetFilePathString != "") {
                // the asset is shared through the app's own asset provider
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse
                    ("content://com.cylalor.cateyemakeup.provider.FileAssetProvider/"
                    + assetFilePathString));

                // A chooser makes the user pick the receiving app each time instead of using a
                // remembered default.
                intent = Intent.createChooser(shareIntent, getString(com.cylalor.cateyemakeup.R
                    .string.share_using));
              }
            }

            if (intent != null) {
              startActivity(intent);
            }
          }
          break;
        default:
          result = super.onContextItemSelected(item);
          break;
      }
    } else {
      result = super.onContextItemSelected(item);
    }

    return result;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Registered for the whole lifetime of the activity and removed in onDestroy.
    registerReceiver(wallpaperReceiver, filter);

    // -1 marks the color as not loaded, so the stored preference is read on creation.
    if (windowColor == -1) {
      windowColor = PrefsHelper.readValue(this);
    }

    setToolbarTitle(com.cylalor.cateyemakeup.R.string.Gallery116840_activity_title);

    recyclerView = findViewById(R.id.recycler);
    if (recyclerView != null) {
      Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
          .getDefaultDisplay();
      // Starts from a third of the shorter side, then rounds the column count up so that equal
      // columns exactly fill the width. For 1000x1920 the estimate is 333, 1000/333 gives 3, 3 <
      // 3.003 so columns become 4, and the size becomes 1000/4 = 250. For 1080x1920 it stays 3
      // columns of 360.
      thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

      columnCount = display.getWidth() / thumbnailSize;
      if (columnCount < (double) display.getWidth() / thumbnailSize) {
        ++columnCount;
      }
      thumbnailSize = display.getWidth() / columnCount;

      // The item count comes from a fixed resource array, so the list size never changes after
      // creation.
      recyclerView.setHasFixedSize(true);
      switch (layoutMode) {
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

      // Created only after thumbnailSize is final, because its view holders size their images from
      // it.
      photoAdapter = new PhotoGridAdapter(this);

      if (layoutMode == 1) {
        recyclerView.addItemDecoration(new GridSpacingDecoration(this));
      }

      recyclerView.setAdapter(photoAdapter);
    }

    final LinearLayout adContentAdLinearLayout = findViewById
        (R.id.contentAdLayout);
    // The ad is requested even when the grid view is missing from the layout.
    AdLoader.loadAd(this, adContentAdLinearLayout);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pairs with the registration in onCreate; without it the receiver would outlive the activity.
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
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    switch (requestCode) {
      case 2:
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
              && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setPhotoAs(pendingItemId);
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
    // This layout supplies the recycler and contentAdLayout views that onCreate looks up.
    setContentView(com.cylalor.cateyemakeup.R.layout.photo_index_main);
  }

  /**
   * Listens for system wallpaper-change broadcasts so that a direct write can be confirmed to the
   * user.
   */
  private final class WallpaperChangeReceiver extends BroadcastReceiver {
    private WallpaperChangeReceiver() {
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
      // Changes made by other apps arrive while the flag is false and are ignored.
      if (wallpaperPending) {
        Toast.makeText(context, com.cylalor.cateyemakeup.R.string.wallpaper_set_successfully, Toast
            .LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }

  /**
   * Binds one thumbnail per name in the index file array, which is read once from the activity's
   * resources when the adapter is constructed.
   */
  public final class PhotoGridAdapter extends RecyclerView.Adapter {
    private BitmapCache imageLoader = null;
    private Context context;
    private final LayoutInflater inflater;

    int photoIndexArrayId = R.array.Gallery116840_photo_index_files;
    Resources resources = getResources();
    String [] fileNames = resources.getStringArray(photoIndexArrayId);

    public PhotoGridAdapter(Context context) {
      this.context = context;
      inflater = LayoutInflater.from(context);

      imageLoader = BitmapCache.getInstance(context);
    }

    @Override
    public final int getItemCount() {
      return fileNames.length;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
      if (photoViewHolder != null) {
        if (photoViewHolder.thumbnail != null) {
          // The folder prefix matches getPhotoAssetPath, so thumbnails and full photos come from
          // the same asset folder.
          String filePathName = "Gallery116840/gallery_713729_340236_116840/"
              + fileNames[position];

          ImageLoadTask task = new ImageLoadTask(photoViewHolder.thumbnail, filePathName);
          // The tag records the path this view is waiting for; if the cache returns a drawable at
          // once, it is shown and the tag is cleared because no load remains pending.
          photoViewHolder.thumbnail.setTag(filePathName);

          BitmapDrawable bitmapDrawable = imageLoader.getBitmap(filePathName, task);
          if (bitmapDrawable != null) {
            photoViewHolder.thumbnail.setImageDrawable(bitmapDrawable);
            photoViewHolder.thumbnail.setTag(null);
          }
        }
      }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Inflated against the parent so layout params apply, but not attached, because the
      // RecyclerView attaches views itself.
      View view = LayoutInflater.from(parent.getContext())
          .inflate(com.cylalor.cateyemakeup.R.layout.index_grid_entry, parent, false);
      return new PhotoViewHolder(view);
    }

    /**
     * Holds one grid cell; taps open the viewer and long presses build the wallpaper and share
     * menu.
     */
    public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View
        .OnClickListener, View.OnCreateContextMenuListener {
      ImageView thumbnail = null;

      public PhotoViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);

        // The menu listener is set only when at least one action is enabled, so an empty menu
        // never appears.
        if (wallpaperEnabled || shareEnabled) {
          itemView.setOnCreateContextMenuListener(this);
        }

        thumbnail = itemView.findViewById(com.cylalor.cateyemakeup.R.id.thumbnail);
        if (thumbnail != null) {
          // Forces each cell to the square size computed in onCreate.
          thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
        }
      }

      @Override
      public final void onClick(View view) {
        // The position is passed to the viewer as "index_position"; it can be NO_POSITION while
        // the item is being removed.
        int position = getAdapterPosition();

        try {
          // The viewer class is looked up by name, and when it cannot be found the tap does
          // nothing.
          Class<?> viewerClass = Class.forName("com.cylalor.cateyemakeup" +
              ".Gallery116840_Content");
          Intent intent = new Intent(Gallery116840.this, viewerClass);
          // CLEAR_TOP closes any activities above an existing viewer in the task instead of
          // stacking another copy.
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          intent.putExtra("index_position", position);
          ActivityLauncher.launch(Gallery116840.this, intent);
        } catch (ClassNotFoundException exception) {
        }
      }

      @Override
      public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // The position is stored as each item's id so that onContextItemSelected can recover which
        // photo was pressed.
        int position = getAdapterPosition();
        // title
        menu.setHeaderTitle(com.cylalor.cateyemakeup.R.string.photo_context_menu_title);

        // wallpaper
        if (wallpaperEnabled) {
          // Group ids 1 and 3 must match the cases in onContextItemSelected.
          menu.add(1, position, 0, com.cylalor.cateyemakeup.R.string
              .photo_context_menu_wallpaper);
        }

        // share
        if (shareEnabled) {
          menu.add(3, position, 0, com.cylalor.cateyemakeup.R.string
              .photo_context_menu_share);
        }
      }
    }
  }

  // photo filename [w/ path] in asset folder is returned
  private String getPhotoAssetPath(int position) {
    // Reads the full-size photo array at the given position; an empty entry yields "", and a
    // position outside the array throws.
    String path;
    // get photo by offset from id array
    String[] imageNames = getResources().getStringArray(com.cylalor.cateyemakeup.R.array
        .Gallery116840_photo_files);
    if (!"".equals(imageNames[position])) {
      path = "Gallery116840/gallery_713729_340236_116840/" + imageNames[position];
    } else {
      path = "";
    }

    return path;
  }

  // set photo as per position in index
  private void setPhotoAs(int position) {
    Uri baseUri = null;
    if (wallpaperEnabled) {
      // The direct write is used only below Gingerbread when no chooser is supported; every other
      // case copies the file and offers a chooser.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isChooserSupported()) {
        // direct set wallpaper
        String assetFilePathString = getPhotoAssetPath(position);
        if (assetFilePathString != "") {
          try (InputStream inputStream = getResources().getAssets().open(assetFilePathString)) {
            // Set before setStream so the change broadcast that follows shows the success toast.
            wallpaperPending = true;
            WallpaperManager manager = WallpaperManager.getInstance(this);
            manager.setStream(inputStream);
          } catch (IOException e) {
            wallpaperPending = false;
            Toast.makeText(this, com.cylalor.cateyemakeup.R.string.failed_to_set_wallpaper, Toast
                .LENGTH_LONG).show();
          }
        }
      } else if (wallpaperEnabled) {
        String assetFilePathString = getPhotoAssetPath(position);
        // check for "" when retrieving asset filename
        if (assetFilePathString != "") {
          // copy file to external storage, then offer it in a chooser
          Uri extractedUri = copyPhotoToPictures(position, wallpaperEnabled);
          // Null means the copy to external storage failed and its partial file has already been
          // deleted.
          if (extractedUri == null) {
            Toast.makeText(this, com.cylalor.cateyemakeup.R.string.failed_to_set_wallpaper, Toast
                .LENGTH_LONG).show();
            return;
          }
          // The copy's URI uses the file scheme, so its path is a real filesystem path that can be
          // matched against the media store.
          File fileOut = new File(extractedUri.getPath());
          String realPath = fileOut.getAbsolutePath();

          ContentResolver cr = getContentResolver();
          // Looks for an existing media-store row whose _data column holds this path, so that
          // repeated copies reuse the row's id.
          Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"},
                  // select
              "_data=? ",                                    // where
              new String[]{realPath},                        // args
              null);                                         // order

          // An existing row gives a content URI from its id; otherwise a new row is inserted for
          // the file so the chooser still receives a content URI.
          if (cur != null && cur.moveToFirst()) {
            int id = cur.getInt(cur.getColumnIndex("_id"));
            baseUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String
                .valueOf(id));
          } else if (fileOut.exists()) {
            ContentValues values = new ContentValues();

            values.put(MediaStore.Images.Media.DATA, realPath);
            baseUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values);
          }
          if (cur != null) {
            cur.close();
          }

          if (baseUri != null) {
            // ATTACH_DATA asks other apps to use the image somewhere, such as a wallpaper or a
            // contact photo.
            Intent intentSetPhotoAs = new Intent(Intent.ACTION_ATTACH_DATA);
            intentSetPhotoAs.setDataAndType(baseUri, "image/*");
            intentSetPhotoAs.putExtra("mimeType", "image/*");

            Intent initialOpenIntent = Intent.createChooser(intentSetPhotoAs, getString(com
                .cylalor.cateyemakeup.R.string.set_as_chooser_title));
            // The flag starts the chooser in a new task.
            initialOpenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
              startActivity(initialOpenIntent);
            } catch (ActivityNotFoundException e) {
              // if wallpaper support available - use that
              if (WallpaperSupport.hasFallback()) {
                // When no app handles the chooser, the fallback is tried first, before a direct
                // write.
                WallpaperSupport.showFallback(this);
              } else {
                // otherwise set the wallpaper directly
                try {
                  // As a last resort, the asset is written straight to the wallpaper, with
                  // wallpaperPending managed as in the direct branch above.
                  if (assetFilePathString != "") {
                    try (InputStream inputStream = getResources().getAssets().open(assetFilePathString)) {
                      wallpaperPending = true;
                      WallpaperManager manager = WallpaperManager.getInstance(this);
                      manager.setStream(inputStream);
                    } catch (IOException exception) {
                      wallpaperPending = false;
                      Toast.makeText(this, com.cylalor.cateyemakeup.R.string
                          .failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                  }
                } catch (NullPointerException nullPointerException) {
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Appends an increasing counter until the name is free: if wallpaper.jpg exists it tries
   * wallpaper1.jpg, then wallpaper2.jpg. It returns a file-scheme URI string and does not create
   * the file.
   */
  private static String buildUniqueFileUri(String path, String name, String ext) {
    String fname = name + ext;
    File file = new File(path, fname);
    int count = 0;
    while (file.exists()) {
      fname = name + (++count) + ext;
      file = new File(path, fname);
    }

    return "file://" + path + File.separator + fname;
  }

  /**
   * Copies in 8 KB chunks and closes both streams in finally. Any IOException is printed and
   * rethrown, so the caller can delete the partial output.
   */
  private static void copyStream(AssetFileDescriptor inputDescriptor, File outputFile)
      throws IOException {
    BufferedInputStream inputBuffered = null;
    BufferedOutputStream outputBuffered = null;
    try {
      int length;
      byte[] buffer = new byte[8192];
      inputBuffered = new BufferedInputStream(inputDescriptor.createInputStream());
      outputBuffered = new BufferedOutputStream(new FileOutputStream(outputFile));
      while ((length = inputBuffered.read(buffer)) != -1) {
        outputBuffered.write(buffer, 0, length);
      }
    } catch (IOException exception) {
      exception.printStackTrace();
      throw exception;
    } finally {
      try {
        if (inputBuffered != null) {
          inputBuffered.close();
        }
        if (outputBuffered != null) {
          outputBuffered.close();
        }
      } catch (IOException exception) {
        exception.printStackTrace();
        throw exception;
      }
    }
  }

  /**
   * The copy goes to Pictures/Cat Eye Makeup. In wallpaper mode the name becomes wallpaper plus
   * the asset's extension, and the counter is added when that name is taken. When the copy fails,
   * the partial file is deleted and null is returned.
   */
  private Uri copyPhotoToPictures(int position, boolean isWallpaperMode) {
    Uri baseUri = null;
    File fileOut = null;
    String assetFilePathString;

    // An empty path means this position has no photo, and null is returned.
    assetFilePathString = getPhotoAssetPath(position);
    if (assetFilePathString != "") {
      final Uri imageUri;
      imageUri = Uri.parse(assetFilePathString);

      if (imageUri != null) {
        String fname = imageUri.getLastPathSegment();
        // The extension is everything from the last dot, so photo.png gives .png, and in wallpaper
        // mode the file becomes wallpaper.png.
        String ext = fname.substring(fname.lastIndexOf("."));

        if (isWallpaperMode) {
          if (fname != null && !"".equals(fname)) {
            ext = fname.substring(fname.lastIndexOf("."));
          } else {
            ext = ".jpg";
          }

          fname = "wallpaper";
        } else {
          if (fname != null && !"".equals(fname)) {
          } else {
            fname = "image";
            ext = ".jpg";
          }
        }

        File dirsPath;
        // From Froyo on the platform's public Pictures directory is used; before that the same
        // path is built from the storage root.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
          dirsPath = new File(Environment.getExternalStoragePublicDirectory(Environment
              .DIRECTORY_PICTURES), File.separator
              + "Cat Eye Makeup");
        } else {
          dirsPath = new File(Environment.getExternalStorageDirectory() + File.separator
              + "Pictures" + File.separator + "Cat Eye Makeup");
        }

        // Creates any missing parent folders before the first copy.
        if (!dirsPath.exists()) {
          dirsPath.mkdirs();
        }

        String filePathString = dirsPath.getAbsolutePath();

        if (filePathString != null) {
          filePathString = buildUniqueFileUri(filePathString, fname, ext);
        }

        if (filePathString != null) {
          baseUri = Uri.parse(filePathString);
          if (baseUri != null) {
            fileOut = new File(baseUri.getPath());
          }
        }

        if (fileOut != null) {
          try {
            // openFd works only on assets stored uncompressed; a compressed asset throws
            // IOException here, which deletes the output file and returns null.
            copyStream(getResources().getAssets().openFd(assetFilePathString), fileOut);

            // notify so file appears in other apps via media scanner
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, baseUri));
          } catch (IOException e) {
            e.printStackTrace();
            fileOut.delete();
            baseUri = null;
          }
        }
      }
    }

    return baseUri;
  }
}

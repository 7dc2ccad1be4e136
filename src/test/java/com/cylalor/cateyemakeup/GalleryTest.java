/*
 * Runs every test once per gallery id. It opens that gallery's activity by name through reflection
 * and reads its resources by built names, so one body covers all seven galleries. Thumbnail
 * decodes are held in a paused executor until a test releases them. Most checks compare one centre
 * pixel of what is shown with the matching asset decoded directly. The tests cover the grid and
 * cache, opening a photo and Up, the long-press menu, the wallpaper flow and sharing through the
 * asset provider.
 */
package com.cylalor.cateyemakeup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/** Each gallery through its own code: browse, open a photo, Up, and the long-press menu. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GalleryTest {

	/**
	 * Each row is one constructor argument, and the name pattern labels the runs Gallery116840 and
	 * so on.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "Gallery{0}")
	public static Collection<Object[]> galleries() {
		return Arrays.asList(new Object[][] { { "116840" }, { "116841" }, { "116842" }, { "116845" },
				{ "116846" }, { "116847" }, { "116848" } });
	}

	private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

	private final String id;
	/**
	 * Tasks sent here wait until runAll, so each test decides when thumbnail decodes and their
	 * onPostExecute steps happen.
	 */
	private final PausedExecutorService backgroundLoads = new PausedExecutorService();
	private Activity gallery;
	private RecyclerView recycler;

	public GalleryTest(String id) {
		this.id = id;
	}

	@Before
	public void openGallery() throws Exception {
		// This must come before setupActivity, so that the loads the gallery starts while laying
		// out its grid wait in backgroundLoads.
		ShadowPausedAsyncTask.overrideExecutor(backgroundLoads);
		gallery = Robolectric.setupActivity(activityClass("Gallery" + id));
		recycler = (RecyclerView) gallery.findViewById(R.id.recycler);
	}

	/**
	 * The class is found only at run time from its name, so an id with no matching class fails
	 * with ClassNotFoundException.
	 */
	private static Class<? extends Activity> activityClass(String name) throws ClassNotFoundException {
		return Class.forName("com.cylalor.cateyemakeup." + name).asSubclass(Activity.class);
	}

	private int resource(String name, String type) {
		return gallery.getResources().getIdentifier(name, type, gallery.getPackageName());
	}

	/**
	 * Mirrors the folder the _Content classes pass. For example, id 116842 gives
	 * Gallery116842/gallery_713729_340236_116842/ followed by the entry at position in the named
	 * array.
	 */
	private String assetPath(String arrayName, int position) {
		String[] names = gallery.getResources().getStringArray(resource("Gallery" + id + "_" + arrayName, "array"));
		return "Gallery" + id + "/gallery_713729_340236_" + id + "/" + names[position];
	}

	private String title() {
		return gallery.getString(resource("Gallery" + id + "_activity_title", "string"));
	}

	/**
	 * One centre pixel is compared rather than the whole bitmap, because a thumbnail is sampled
	 * down and differs in size from its asset.
	 */
	private static int centerPixel(Bitmap bitmap) {
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	private int assetCenterPixel(String path) throws IOException {
		try (InputStream in = gallery.getAssets().open(path)) {
			return centerPixel(BitmapFactory.decodeStream(in));
		}
	}

	private byte[] assetBytes(String path) throws IOException {
		try (InputStream in = gallery.getAssets().open(path)) {
			return in.readAllBytes();
		}
	}

	/**
	 * This works only for positions already laid out; otherwise the view holder is null and this
	 * throws.
	 */
	private View item(int position) {
		return recycler.findViewHolderForAdapterPosition(position).itemView;
	}

	private ContextMenuBuilder longPress(int position) {
		// createContextMenu fills the builder through the context-menu handling the gallery gave
		// the item, as a real long press would.
		ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
		item(position).createContextMenu(menu);
		return menu;
	}

	/** Chooses the long-press item of the given group for the photo at position. */
	private void choose(int position, int group) {
		ContextMenuBuilder menu = longPress(position);
		// Group 1 is the wallpaper item and group 3 the share item, as the menu test shows. Idling
		// the main looper then runs any work the selection posted.
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getGroupId() == group) {
				assertTrue(gallery.onContextItemSelected(item));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no item of group " + group);
	}

	private static Intent chooserTarget(Intent chooser) {
		// Both the wallpaper flow and the share flow wrap their intent in a chooser, so the real
		// target is its EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void showsEachThumbnailDecodedFromItsOwnAsset() throws Exception {
		assertEquals(title(), gallery.getTitle().toString());
		Display display = gallery.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		// Cells are about a third of the shorter side. On a 320 by 470 display, min(106, 156) is
		// 106 and ceil(320 / 106.0) gives 4 columns.
		int columns = (int) Math.ceil((double) width / Math.min(width / 3, display.getHeight() / 3));
		assertEquals(columns, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
		// The grid counts photo_index_files, the thumbnail list, while the photo screen reads
		// photo_files.
		int count = gallery.getResources().getStringArray(resource("Gallery" + id + "_photo_index_files", "array")).length;
		assertEquals(count, recycler.getAdapter().getItemCount());

		// Runs the queued decodes, then idles the main looper so that each onPostExecute caches
		// its result and sets it on its view.
		backgroundLoads.runAll();
		shadowOf(Looper.getMainLooper()).idle();

		// All items must be laid out at once for item() to reach each of them.
		assertEquals(count, recycler.getChildCount());
		for (int position = 0; position < count; position++) {
			String path = assetPath("photo_index_files", position);
			ImageView thumbnail = (ImageView) item(position).findViewById(R.id.thumbnail);
			BitmapDrawable shown = (BitmapDrawable) thumbnail.getDrawable();
			assertNotNull(path, shown);
			assertEquals(path, assetCenterPixel(path), centerPixel(shown.getBitmap()));

			// A cache hit returns the drawable already shown and never starts the task, so the
			// task stays PENDING and nothing is decoded twice.
			ImageLoadTask unneeded = new ImageLoadTask(thumbnail, path);
			assertSame(shown, BitmapCache.getInstance(gallery).getBitmap(path, unneeded));
			assertEquals(AsyncTask.Status.PENDING, unneeded.getStatus());
		}
		// Without distinct first assets, the centre-pixel checks could not tell one photo from
		// another.
		assertNotEquals(assetCenterPixel(assetPath("photo_index_files", 0)), assetCenterPixel(assetPath("photo_index_files", 1)));

		// AdLoader always empties and hides this layout.
		assertEquals(View.GONE, gallery.findViewById(R.id.contentAdLayout).getVisibility());
	}

	@Test
	public void tappingAThumbnailOpensThatPhotoAndUpLeadsBack() throws Exception {
		// The second thumbnail is used, so a photo screen that fell back to the default position 0
		// would show the wrong picture.
		item(1).performClick();
		Intent intent = shadowOf(gallery).getNextStartedActivity();
		assertEquals("com.cylalor.cateyemakeup.Gallery" + id + "_Content", intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("index_position", -1));
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		// Builds the photo screen from the captured intent itself, so it reads index_position 1
		// from it.
		Activity photo = Robolectric.buildActivity(activityClass("Gallery" + id + "_Content"), intent).setup().get();
		assertEquals(title(), photo.getTitle().toString());
		Bitmap shown = ((BitmapDrawable) ((ImageView) photo.findViewById(R.id.photo)).getDrawable()).getBitmap();
		assertEquals(assetCenterPixel(assetPath("photo_files", 1)), centerPixel(shown));
		// This fails if the screen ignored the extra and used its default of 0.
		assertNotEquals(assetCenterPixel(assetPath("photo_files", 0)), centerPixel(shown));

		// The home item is handled only when Up is shown and the manifest names a parent.
		assertTrue(shadowOf(photo).clickMenuItem(android.R.id.home));
		// Up from the photo goes to its gallery, and Up from the gallery goes to the dashboard,
		// one level per step.
		assertEquals(gallery.getClass().getName(), photo.getParentActivityIntent().getComponent().getClassName());
		assertTrue(shadowOf(gallery).clickMenuItem(android.R.id.home));
		assertEquals(Dashboard000.class.getName(), gallery.getParentActivityIntent().getComponent().getClassName());
	}

	@Test
	public void longPressOffersWallpaperAndShareForThatPhoto() {
		// Both items carry item id 2, so only the group tells wallpaper from share.
		ContextMenuBuilder menu = longPress(2);
		assertEquals(gallery.getString(R.string.photo_context_menu_title), menu.getHeaderTitle().toString());
		assertEquals(2, menu.size());
		assertEquals(1, menu.getItem(0).getGroupId());
		assertEquals(gallery.getString(R.string.photo_context_menu_wallpaper), menu.getItem(0).getTitle().toString());
		assertEquals(3, menu.getItem(1).getGroupId());
		assertEquals(gallery.getString(R.string.photo_context_menu_share), menu.getItem(1).getTitle().toString());
		assertEquals(2, menu.getItem(0).getItemId());
		assertEquals(2, menu.getItem(1).getItemId());
	}

	@Test
	public void wallpaperAsksForStoragePermissionFirst() {
		// With no rationale due, choosing wallpaper asks for the permission straight away, with
		// request code 2 and no dialog.
		choose(0, 1);
		assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
		assertArrayEquals(new String[] { WRITE }, shadowOf(gallery).getLastRequestedPermission().requestedPermissions);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A denial stops the flow: nothing is copied or started beyond the system's permission request.
		gallery.onRequestPermissionsResult(2, new String[] { WRITE }, new int[] { PackageManager.PERMISSION_DENIED });
		// The permission request itself shows up as a started activity; after it, the queue is
		// empty.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(gallery).getNextStartedActivity().getAction());
		assertNull(shadowOf(gallery).getNextStartedActivity());
		// No media scan is broadcast, so no copy was made.
		assertTrue(shadowOf(gallery).getBroadcastIntents().isEmpty());
	}

	@Test
	public void rationaleDialogRequestsOnlyOnItsPositiveButton() {
		// With a rationale due, the gallery explains first, and only the dialog's positive button
		// requests the permission.
		shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
		choose(0, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(gallery.getString(R.string.file_save_permission_request), shadowOf(dialog).getMessage().toString());
		assertNull(shadowOf(gallery).getLastRequestedPermission());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(gallery).getLastRequestedPermission());

		choose(0, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);

		// A grant carries the flow on to the "Set as" chooser.
		shadowOf(gallery.getApplication()).grantPermissions(WRITE);
		// The shadow grant above makes the flow's own permission check pass once the callback
		// resumes it.
		gallery.onRequestPermissionsResult(2, new String[] { WRITE }, new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals(Intent.ACTION_ATTACH_DATA, chooserTarget(shadowOf(gallery).getNextStartedActivity()).getAction());
	}

	@Test
	public void wallpaperCopiesThePhotoAndOffersItToSetAs() throws Exception {
		// With the permission already granted, the wallpaper item copies at once.
		shadowOf(gallery.getApplication()).grantPermissions(WRITE);
		choose(1, 1);
		// Choosing the same photo twice shows that a second copy gets a new name, wallpaper1.jpg,
		// instead of overwriting wallpaper.jpg.
		choose(1, 1);

		List<Intent> scans = shadowOf(gallery).getBroadcastIntents();
		assertEquals(2, scans.size());
		File first = new File(scans.get(0).getData().getPath());
		File second = new File(scans.get(1).getData().getPath());
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scans.get(0).getAction());
		assertEquals("wallpaper.jpg", first.getName());
		assertEquals("wallpaper1.jpg", second.getName());
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The copy sits in a folder directly inside the public Pictures directory.
		assertEquals(pictures.getAbsolutePath(), first.getParentFile().getParentFile().getAbsolutePath());
		byte[] photo = assetBytes(assetPath("photo_files", 1));
		assertArrayEquals(photo, Files.readAllBytes(first.toPath()));
		assertArrayEquals(photo, Files.readAllBytes(second.toPath()));

		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(gallery.getContentResolver()).getInsertStatements();
		// The first copy is also registered in MediaStore by its file path.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
		assertEquals(first.getAbsolutePath(), inserts.get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));

		Intent setAs = chooserTarget(shadowOf(gallery).getNextStartedActivity());
		assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
		assertEquals("image/*", setAs.getType());
		// The Set as intent points at the MediaStore row rather than at the file.
		assertTrue(setAs.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
	}

	@Test
	public void withNoSetAsAppThePhotoBecomesTheWallpaperDirectly() throws Exception {
		shadowOf(gallery.getApplication()).grantPermissions(WRITE);
		// checkActivities(true) makes startActivity throw for intents no activity handles, so the
		// Set as chooser cannot start and the gallery must take its direct path.
		shadowOf(gallery.getApplication()).checkActivities(true);
		// A change broadcast before any set shows that the toast belongs to the gallery's own set.
		gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("no set pending, no toast", 0, ShadowToast.shownToastCount());

		choose(2, 1);
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(gallery)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertEquals(assetCenterPixel(assetPath("photo_files", 2)), centerPixel(wallpaper));

		gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		// Two change broadcasts after one set give one toast, so a pending set is answered only
		// once.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(gallery.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsTheProviderUriOfThatPhoto() throws Exception {
		choose(2, 3);
		Intent send = chooserTarget(shadowOf(gallery).getNextStartedActivity());
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		String path = assetPath("photo_files", 2);
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The URI is the provider's authority followed by the asset path, which FileAssetProvider
		// opens after stripping the leading slash.
		assertEquals("content://com.cylalor.cateyemakeup.provider.FileAssetProvider/" + path, uri.toString());

		ContentResolver resolver = gallery.getContentResolver();
		// Reading the URI back through the content resolver shows the provider serves the asset's
		// exact bytes.
		try (InputStream in = resolver.openInputStream(uri)) {
			assertArrayEquals(assetBytes(path), in.readAllBytes());
		}
		assertEquals("image/jpeg", resolver.getType(uri));
		try {
			// Appending a name makes a path no asset has, so openFd fails and the resolver reports
			// FileNotFoundException.
			resolver.openInputStream(Uri.withAppendedPath(uri, "missing.jpg")).close();
			fail("a URI that names no asset opens nothing");
		}
		catch (FileNotFoundException expected) {
		}
	}
}

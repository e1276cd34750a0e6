/*
 * Checks the snapshot item of the report form, with MediaStand registered under the media store's
 * authority. The camera test takes the started capture intent and writes a picture to the file
 * that intent names. It returns the result while offline, then submits with a GPS fix, expecting
 * the picture's name and bytes in the post. The gallery test answers a pick with MediaStand's
 * picture and checks the copy made in the external cache's uploads folder. Back must then delete
 * that copy but keep the picked file. MediaStand is set up before the app starts, and its picture
 * path is set before the pick result arrives.
 */
package net.soltebex.android.form;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.dravevia.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.soltebex.android.diaapplayouts.R;
import net.soltebex.clairobscur.app.AppHost;

/**
 * The snapshot item of the site's report form: the camera's or the gallery's picture is sent
 * multipart with the form; back deletes the copy of a gallery picture.
 */
@RunWith(RobolectricTestRunner.class)
public class SnapshotFormItemTest {

	@Test
	public void thePhotoTakenIsSentWithTheForm() throws Exception {
		// Registered before the app starts, so media store calls made by the form reach
		// MediaStand.
		Robolectric.setupContentProvider(MediaStand.class, MediaStore.AUTHORITY);
		AppHost loHost = AppHost.startApp();
		Activity loForm = loHost.open("Signaler un lieu");
		((TextView) loHost.editor("Objet")).setText("Lavoir");
		loForm.findViewById(R.id.snapshot_button).performClick();
		Intent loCamera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, loCamera.getAction());
		// The picture is written to the path named by the capture intent's output URI, as a camera
		// would, before the result is delivered.
		File loPhoto = picture(new File(((Uri) loCamera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// The photo is taken while the device has no network
		shadowOf((ConnectivityManager) loForm.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// The result carries no data intent, so the form can only use the output file it asked
		// for.
		shadowOf(loForm).receiveResult(loCamera, Activity.RESULT_OK, null);
		GeoCoordFormItemTest.fix(45.764, 4.8357, 170);

		loForm.findViewById(R.id.actionid_formsubmit).performClick();
		AppHost.settle();
		assertTrue(loForm.isFinishing());
		// The server keeps the post's fields as `fields.json` and each file part under its own
		// name in this folder.
		Path loPost = loHost.site.resolve("_received/forms/app/mobileroots/home/report/1");
		JSONObject loSent = new JSONObject(Files.readString(loPost.resolve("fields.json")));
		assertEquals("Lavoir", loSent.getString("what"));
		assertEquals(loPhoto.getName(), loSent.getString("photo"));
		// The uploaded part is compared byte for byte with the file written, so it must be sent
		// unchanged.
		assertArrayEquals(Files.readAllBytes(loPhoto.toPath()), Files.readAllBytes(loPost.resolve(loPhoto.getName())));
		loHost.stopServer();
	}

	@Test
	public void backDeletesTheCopyOfTheGalleryPicture() throws Exception {
		Robolectric.setupContentProvider(MediaStand.class, MediaStore.AUTHORITY);
		AppHost loHost = AppHost.startApp();
		Activity loForm = loHost.open("Signaler un lieu");
		loForm.findViewById(R.id.pick_in_gallery_button).performClick();
		Intent loGallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, loGallery.getAction());
		// Set after the pick starts but before its result, so the query that answers the result
		// returns this file.
		MediaStand.cSPicture = picture(Files.createTempFile("lavoir", ".jpg").toFile()).getPath();
		shadowOf(loForm).receiveResult(loGallery, Activity.RESULT_OK,
			new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
		// The copy is expected in uploads under the external cache, keeping the picked file's
		// name.
		File loCopy = new File(new File(loForm.getExternalCacheDir(), "uploads"), new File(MediaStand.cSPicture).getName());
		assertTrue(loCopy.exists());
		// The same picture picked again keeps its copy
		loForm.findViewById(R.id.pick_in_gallery_button).performClick();
		shadowOf(loForm).receiveResult(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), Activity.RESULT_OK,
			new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
		// Picking the same picture again must not delete its copy.
		assertTrue(loCopy.exists());

		loForm.onBackPressed();
		assertFalse(loCopy.exists());
		// Only the copy goes; the picked file remains.
		assertTrue(new File(MediaStand.cSPicture).exists());
		loHost.stopServer();
	}

	/** Writes a picture, as the camera or the gallery has one. */
	private static File picture(File poFile) throws Exception {
		// A 640 by 480 image in two colour bands, written out so that the form gets a decodable
		// JPEG.
		BufferedImage loImage = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 640; x++) {
			for (int y = 0; y < 480; y++) {
				// Rows above 240, the top half, get the first colour, and the rest get the second.
				loImage.setRGB(x, y, y < 240 ? 0x3366CC : 0x669933);
			}
		}
		// The JPEG is encoded by the JDK's ImageIO, on the test's file system.
		ImageIO.write(loImage, "jpg", poFile);
		return poFile;
	}

	/**
	 * The device's media store: a file that it is asked to scan keeps its file address, and a
	 * picture of the gallery is the file that the test puts there.
	 */
	public static class MediaStand extends ContentProvider {
		/**
		 * The file that every query returns. It is static because the provider instance is made by
		 * Robolectric, not by the test.
		 */
		static String cSPicture;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String pSMethod, String pSArg, Bundle poExtras) {
			Bundle loScanned = new Bundle();
			// Whatever method is called, the argument is taken as a file path and returned as a
			// file URI under EXTRA_STREAM, so a scanned file keeps its address.
			loScanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(pSArg)));
			return loScanned;
		}

		@Override
		public Cursor query(Uri poUri, String[] paSColumns, String pSSelection, String[] paSArgs, String pSOrder) {
			MatrixCursor loCursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			// Every query, whatever its URI, answers one row whose DATA column is `cSPicture`, so
			// any gallery URI resolves to that file.
			loCursor.addRow(new Object[] {cSPicture});
			return loCursor;
		}

		@Override
		public Uri insert(Uri poUri, ContentValues poValues) {
			// Inserts store nothing and give back the URI they were given.
			return poUri;
		}

		@Override
		public String getType(Uri poUri) {
			return null;
		}

		@Override
		public int update(Uri poUri, ContentValues poValues, String pSSelection, String[] paSArgs) {
			return 0;
		}

		@Override
		public int delete(Uri poUri, String pSSelection, String[] paSArgs) {
			return 0;
		}
	}
}

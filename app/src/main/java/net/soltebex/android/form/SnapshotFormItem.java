/*
 * Lets a form field take a picture from the camera or the gallery, keep it on the form record, and
 * show a preview of it. getView reads the record's "sources" field and wires the buttons and
 * preview to start the matching activity. It registers one result listener for each enabled
 * request code. When a result arrives, the listener finds the picture file, downsizes and
 * re-encodes it as JPEG, restores its EXIF data, and renders a rotated, cropped preview. The
 * chosen file lives in the record's custom data bundle, where the listener, commit and cancel all
 * read it. The camera path needs the click handler to store the pending file before the camera
 * returns.
 */
package net.soltebex.android.form;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.app.IExternalResultAwareActivity;
import net.soltebex.android.app.IOnActivityResultListener;
import net.soltebex.android.diaapplayouts.R;
import net.soltebex.android.entities.FormRemoteRecord;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.registry.osd.IStorageManagerDescriptor;
import net.soltebex.android.util.BitmapToolkit;
import net.soltebex.android.util.ConnectivityToolkit;
import net.soltebex.android.util.Log;
import net.soltebex.android.util.TransientFile;
import net.soltebex.android.util.storage.EStandardStorageDir;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;

/**
 * Form item whose committed value is a picture file. The file is kept in the record's custom data
 * rather than in the view, so it survives when the view is rebuilt.
 */
public class SnapshotFormItem extends BaseFormItem {

	/**
	 * Handles both request codes with one instance. The request code decides where the picture
	 * file comes from, and everything after the switch is shared.
	 */
	private static class OnGetPictureActivityResultListener implements IOnActivityResultListener {
		
		private final Context coContext;
		private final ImageView coPreview;
		private final RemoteRecord coRecord;

		OnGetPictureActivityResultListener(Context poContext, RemoteRecord poRecord, View poView) {
			this.coContext = poContext;
			// The preview is the same R.id.image view that getView fills and makes clickable.
			this.coPreview = (ImageView)poView.findViewById(R.id.image);
			this.coRecord = poRecord;
		}

		@Override
		public void onResultCode(int piRequestCode, int piResultCode, Intent poData) {
			// A cancelled or failed activity leaves the custom data untouched, including any
			// pending camera file.
			if (piResultCode != Activity.RESULT_OK)
				return;
			Resources loResources = this.coContext.getResources();
			Bundle loCustomData = this.coRecord.getCustomData();
			File loLastPictureFile = null;
			switch (piRequestCode) {
			case TAKE_PHOTO_CODE:
				// The snapshot click handler stores this file before launching the camera. A zero
				// length means the camera wrote nothing to it, so the result is dropped.
				loLastPictureFile = (File)loCustomData.getSerializable(
					CUSTOM_DATA_PENDING_SNAPSHOT_FILE);
				if (loLastPictureFile == null || loLastPictureFile.length() == 0) {
					Log.e("DiaAppLib", "Missing " +
						CUSTOM_DATA_PENDING_SNAPSHOT_FILE);
					return;
				}
				// Removing the pending entry stops a later camera result from reusing a stale
				// target file.
				loCustomData.remove(CUSTOM_DATA_PENDING_SNAPSHOT_FILE);
				break;
			case PICK_IMAGE_IN_GALLERY_CODE:
				if (poData == null) {
					Log.e("DiaAppLib", "Missing gallery intent");
					return;
				}
				Uri loSelectedImageUri = poData.getData();
				// The DATA column turns the content URI into a filesystem path. A null cursor, a
				// missing column or an empty result all leave the path null, which aborts the
				// result.
				String[] laSColumns = { MediaStore.Images.Media.DATA };
				Cursor loCursor = this.coContext.getContentResolver().query(
					loSelectedImageUri, laSColumns, null, null, null);
				String lSPicturePath = null;
				if (loCursor != null) {
					try {
						int liColumn = loCursor.getColumnIndex(laSColumns[0]);
						if (loCursor.moveToFirst() && liColumn != -1)
							lSPicturePath = loCursor.getString(liColumn);
					} finally {
						loCursor.close();
					}
				}
				if (lSPicturePath == null) {
					Log.e("DiaAppLib", "Missing gallery image path");
					return;
				}
				loLastPictureFile = new File(lSPicturePath);
				break;
			}
			// Reached with a null file only for request codes this switch does not handle.
			if (loLastPictureFile == null)
				return;
			// These path parts are taken from the original file and are used only for the media
			// store entry below. The name is cut at its first dot, so "photo.v2.jpg" becomes
			// "photo".
			String lSFullPath = loLastPictureFile.getAbsolutePath();
			String lSFolder = loLastPictureFile.getParent();
			String lSName = loLastPictureFile.getName();
			int liDotPos = lSName.indexOf('.');
			if (liDotPos != -1)
				lSName = lSName.substring(0, liDotPos);
			// EXIF is read before the file is overwritten, because Bitmap.compress writes a JPEG
			// with no EXIF. A null result means reading failed, and the metadata is then not
			// restored.
			TiffOutputSet loOutputSet = this.readExifData(loLastPictureFile);
			boolean lbIsFastUpload = ConnectivityToolkit.isFastUploadConnection((ConnectivityManager)this.coContext.getSystemService(Context.CONNECTIVITY_SERVICE));
			// A slower connection picks the smaller low-resolution height limit, so less data is
			// uploaded.
			int liMaxHeight = loResources.getInteger(lbIsFastUpload ? R.integer.snapshotformitem_saved_jpeg_maxheight : R.integer.snapshotformitem_saved_lowres_jpeg_maxheight);
			Bitmap loBitmap;
			if (piRequestCode == TAKE_PHOTO_CODE) {
				FileOutputStream loPictureStream = null;
				try {
					loBitmap = BitmapToolkit.loadPixelsScaledBitmap(loLastPictureFile, -1, liMaxHeight, false);
					// Keeps the aspect ratio when capping the height. For example, a 4000x3000
					// bitmap with a limit of 1024 becomes (4000/3000)*1024 = 1365 wide by 1024
					// high.
					if (loBitmap.getHeight() > liMaxHeight) {
						Bitmap loScaledBitmap = Bitmap.createScaledBitmap(loBitmap,
							(int)(((double)loBitmap.getWidth() / loBitmap.getHeight()) * liMaxHeight), liMaxHeight, true);
						loBitmap.recycle();
						loBitmap = loScaledBitmap;
					}
					// The camera file is overwritten in place with the downsized JPEG.
					loPictureStream = new FileOutputStream(loLastPictureFile);
					loBitmap.compress(Bitmap.CompressFormat.JPEG,
						loResources.getInteger(R.integer.snapshotformitem_saved_jpeg_quality),
						loPictureStream);
					loPictureStream.flush();
				} catch (IOException loException) {
					Toast.makeText(this.coContext, R.string.error_missing_camera_image,
						Toast.LENGTH_SHORT).show();
					return;
				} finally {
					if (loPictureStream != null) {
						try {
							loPictureStream.close();
						} catch (IOException e) {}
					}
				}
			} else {
				FileOutputStream loPictureStream = null;
				try {
					loBitmap = BitmapToolkit.loadPixelsScaledBitmap(loLastPictureFile, -1, liMaxHeight, false);
					if (loBitmap.getHeight() > liMaxHeight) {
						Bitmap loScaledBitmap = Bitmap.createScaledBitmap(loBitmap,
							(int)(((double)loBitmap.getWidth() / loBitmap.getHeight()) * liMaxHeight), liMaxHeight, true);
						loBitmap.recycle();
						loBitmap = loScaledBitmap;
					}
					// Gallery originals are never overwritten. The downsized copy goes to an
					// "uploads" folder in the external cache, or in the internal cache when the
					// external one is unavailable or the API level is below FROYO.
					File loCacheRoot = null;
					Application loApplication = DiaappApplication.getInstance();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
						loCacheRoot = loApplication.getExternalCacheDir();
					if (loCacheRoot == null)
						loCacheRoot = loApplication.getCacheDir();
					File loImagesCacheRoot = new File(loCacheRoot, "uploads");
					loImagesCacheRoot.mkdirs();
					// The copy keeps the gallery file's name, so two gallery pictures with the
					// same name share one cache file.
					loLastPictureFile = new File(loImagesCacheRoot, loLastPictureFile.getName());
					loPictureStream = new FileOutputStream(loLastPictureFile);
					loBitmap.compress(Bitmap.CompressFormat.JPEG,
						loResources.getInteger(R.integer.snapshotformitem_saved_jpeg_quality),
						loPictureStream);
					loPictureStream.flush();
				} catch (IOException loException) {
					Toast.makeText(this.coContext, R.string.error_missing_gallery_image,
						Toast.LENGTH_SHORT).show();
					return;
				} finally {
					if (loPictureStream != null) {
						try {
							loPictureStream.close();
						} catch (IOException e) {}
					}
				}
			}
			// This runs before the new file is stored, so it still sees the previous picture and
			// removes it if it lies outside the pictures root and is not the file just written.
			if (!loLastPictureFile.equals(loCustomData.getSerializable(CUSTOM_DATA_SNAPSHOT_FILE)))
				staticCancel((FormRemoteRecord)this.coRecord);
			loCustomData.putSerializable(CUSTOM_DATA_SNAPSHOT_FILE, loLastPictureFile);
			// The saved EXIF set, which may be empty, is written back into the re-encoded JPEG.
			if (loOutputSet != null)
				this.writeExifMetadata(loLastPictureFile, loOutputSet);
			if (piRequestCode == TAKE_PHOTO_CODE) {
				String lSTargetFolder = loResources.getString(R.string.snapshotformitem_pictures_subfolder_name);
				// The same non-empty subfolder string makes the click handler aim for shared
				// picture storage. Only then is the camera shot registered in the media store.
				if (lSTargetFolder != null && lSTargetFolder.length() > 0) {
					// Insertion dans la base de données des images
					ContentValues loImage = new ContentValues();
					// The bucket id is the hash of the folder path, so every picture from one
					// folder lands in the same bucket. DATE_ADDED and DATE_MODIFIED are in
					// seconds, while DATE_TAKEN stays in milliseconds.
					loImage.put(Images.Media.BUCKET_ID, lSFolder.hashCode());
					loImage.put(Images.Media.BUCKET_DISPLAY_NAME, lSFolder);
					loImage.put(Images.Media.TITLE, lSName);
					loImage.put(Images.Media.DISPLAY_NAME, lSName);
					loImage.put(Images.Media.DATE_ADDED, loLastPictureFile.lastModified() / 1000);
					loImage.put(Images.Media.DATE_MODIFIED, loLastPictureFile.lastModified() / 1000);
					loImage.put(Images.Media.MIME_TYPE, "image/jpeg");
					loImage.put(Images.Media.SIZE, loLastPictureFile.length());
					loImage.put(Images.Media.DATA, lSFullPath);
					loImage.put(Images.Media.DESCRIPTION, lSTargetFolder + " : " + lSName);
					loImage.put(Images.Media.DATE_TAKEN, loLastPictureFile.lastModified());
					loImage.put(Images.Media.ORIENTATION, BitmapToolkit.getPictureOrientation(lSFullPath));
					this.coContext.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, loImage);
				}
			}
			// The orientation is read from the EXIF just restored. The re-encoded pixels are still
			// unrotated, so the rotation is applied to the preview bitmap here.
			int liOrientation = BitmapToolkit.getPictureOrientation(loLastPictureFile.getAbsolutePath());
			int liTargetWidth = loResources.getInteger(R.integer.snapshotformitem_preview_width);
			int liTargetHeight = loResources.getInteger(R.integer.snapshotformitem_preview_height);
			// This compares the unrotated width with the preview width. Any non-zero orientation
			// takes the matrix branch anyway.
			boolean lbNeedRescale = loBitmap.getWidth() > liTargetWidth;
			boolean lbSwapBounds = (liOrientation == 90 || liOrientation == 270);
			int liCurrentOrientedWidth;
			int liCurrentOrientedHeight;
			if (lbSwapBounds) {
				liCurrentOrientedWidth = loBitmap.getHeight();
				liCurrentOrientedHeight = loBitmap.getWidth();
			} else {
				liCurrentOrientedWidth = loBitmap.getWidth();
				liCurrentOrientedHeight = loBitmap.getHeight();
			}
			// Fast path for an upright bitmap no wider than the preview. It keeps a vertically
			// centred band of the preview height: with a height of 300 and a target of 100, rows
			// 100 to 199 are kept.
			if (liOrientation == 0 && !lbNeedRescale) {
				if (liCurrentOrientedHeight > liTargetHeight) {
					Bitmap loCroppedImage = Bitmap.createBitmap(loBitmap,
						0, (liCurrentOrientedHeight - liTargetHeight) / 2,
						liCurrentOrientedWidth,
						liTargetHeight);
					loBitmap.recycle();
					loBitmap = loCroppedImage;
				}
			} else {
				// Diminution de largeur, ajustement de hauteur pour respecter le ratio
				float lfScale;
				// The scale shrinks the oriented width to the preview width. Dividing the target
				// height by the scale gives the band height in source pixels. For example, width
				// 800 against a target of 200 gives a scale of 0.25, so a target height of 100
				// becomes a 400-pixel band, which ends up 100 pixels high after scaling.
				if (liCurrentOrientedWidth > liTargetWidth) {
					lfScale = (float)liTargetWidth / liCurrentOrientedWidth;
					liTargetHeight = (int)(liTargetHeight / lfScale);
				} else {
					// NaN marks "no scaling" for the matrix step below.
					lfScale = Float.NaN;
				}
				// Bounds de l'image source à utiliser
				int liSourceX;
				int liSourceY;
				int liSourceWidth;
				int liSourceHeight;
				if (liCurrentOrientedHeight > liTargetHeight) {
					// With a 90 or 270 degree rotation, the oriented height runs along the source
					// x axis. The centred band is therefore cut across x, using the full source
					// height.
					if (lbSwapBounds) {
						liSourceX = (liCurrentOrientedHeight - liTargetHeight) / 2;
						liSourceY = 0;
						liSourceWidth = liTargetHeight;
						liSourceHeight = liCurrentOrientedWidth;
					} else {
						liSourceX = 0;
						liSourceY = (liCurrentOrientedHeight - liTargetHeight) / 2;
						liSourceWidth = liCurrentOrientedWidth;
						liSourceHeight = liTargetHeight;
					}
				} else {
					// When the bitmap is already short enough, the whole bitmap is used without a
					// crop.
					liSourceX = 0;
					liSourceY = 0;
					liSourceWidth = loBitmap.getWidth();
					liSourceHeight = loBitmap.getHeight();
				}
				// The rotation is applied first and the scale after it. createBitmap then maps the
				// chosen source rectangle through this matrix.
				Matrix loMatrix = new Matrix();
				if (liOrientation != 0)
					loMatrix.postRotate(liOrientation);
				if (!Float.isNaN(lfScale))
					loMatrix.postScale(lfScale, lfScale);
				Bitmap loOrientedBitmap = Bitmap.createBitmap(loBitmap,
					liSourceX, liSourceY,
					liSourceWidth,
					liSourceHeight,
					loMatrix, true);
				loBitmap.recycle();
				loBitmap = loOrientedBitmap;
			}
			this.coPreview.setImageBitmap(loBitmap);
		}

		/**
		 * Returns the existing EXIF of a JPEG as an editable output set, or an empty set for
		 * non-JPEG files or files without EXIF. It returns null only when reading throws.
		 */
		private TiffOutputSet readExifData(File poImageFile) {
			IImageMetadata loMetadata;
			JpegImageMetadata loJpegMetadata;
			TiffImageMetadata loExif;
			TiffOutputSet loOutputSet = null;
			try {
				loMetadata = Sanselan.getMetadata(poImageFile);
				loJpegMetadata = loMetadata instanceof JpegImageMetadata ?
					(JpegImageMetadata)loMetadata : null;
				if (loJpegMetadata != null) {
					loExif = loJpegMetadata.getExif();
					if (loExif != null)
						loOutputSet = loExif.getOutputSet();
				}
				if (loOutputSet == null)
					loOutputSet = new TiffOutputSet();
			} catch (IOException e) {
				Log.e("DiaAppLib", 
					"Can't read EXIF metadata from file " + poImageFile);
			} catch (ImageReadException e) {
				Log.e("DiaAppLib", 
					"Can't read EXIF metadata from file " + poImageFile);
			} catch (ImageWriteException e) {
				Log.e("DiaAppLib", 
					"Can't read EXIF metadata from file " + poImageFile);
			}
			return loOutputSet;
		}

		private void writeExifMetadata(File poImageFile, TiffOutputSet poExifMetadata) {
			// The rewrite goes to a "tmp-" sibling file. Opening an output stream on the source
			// itself would truncate it while ExifRewriter is still reading it.
			File loTargetFile = new File(poImageFile.getParentFile(), "tmp-" + poImageFile.getName());
			OutputStream loOutput = null;
			try {
				loOutput = new BufferedOutputStream(new FileOutputStream(loTargetFile));
				new ExifRewriter().updateExifMetadataLossless(poImageFile, loOutput, poExifMetadata);
				// The stream is closed before the original is deleted and the temporary file is
				// renamed over it. It is then set to null so the finally block does not close it a
				// second time.
				try {
					loOutput.close();
				} catch (IOException e) {}
				loOutput = null;
				poImageFile.delete();
				loTargetFile.renameTo(poImageFile);
			} catch (IOException e) {
				Log.e("DiaAppLib", 
					"Can't save EXIF metadata to file " + poImageFile);
			} catch (ImageReadException e) {
				Log.e("DiaAppLib", 
					"Can't save EXIF metadata to file " + poImageFile);
			} catch (ImageWriteException e) {
				Log.e("DiaAppLib", 
					"Can't save EXIF metadata to file " + poImageFile);
			} finally {
				if (loOutput != null) {
					try {
						loOutput.close();
					} catch (IOException e) {}
				}
			}
		}

	}

	/**
	 * The same codes are used to register listeners, to call startActivityForResult and to choose
	 * the branch in the result switch.
	 */
	private static final int PICK_IMAGE_IN_GALLERY_CODE = 101;
	private static final int TAKE_PHOTO_CODE = 100;
	private static final String CUSTOM_DATA_SNAPSHOT_FILE = "snapshotformitem.file";
	private static final String CUSTOM_DATA_PENDING_SNAPSHOT_FILE = "pending.snapshotformitem.file";

	/**
	 * Loads the file scaled to fit 177x100 and shows the switcher's second child. An IOException
	 * from loading is passed on to the caller.
	 */
	static void displayPicture(
		ImageView poPreview,
		ViewSwitcher poSwitcher,
		File poLastPictureFile)
	throws IOException {
		poPreview.setImageBitmap(BitmapToolkit.loadScaledBitmap(poLastPictureFile, 177.0f, 100.0f));
		poSwitcher.setDisplayedChild(1);
	}

	@Override
	public View getView(final Context poContext, final FormRemoteRecord poRecord) {
		View loView = super.getView(poContext, R.layout.form_item_picture);
		// A comma-separated list whose tokens are matched exactly, with no trimming. Unknown
		// tokens are ignored, and an empty or missing value enables both sources. For example,
		// "gallery" shows only the gallery button.
		String lSSources = poRecord.getFieldValue("sources");
		if (lSSources == null || lSSources.length() == 0)
			lSSources = "snapshot,gallery";
		String[] laSSources = lSSources.split("\\,");
		boolean lbWantSnapshot = false;
		boolean lbWantGallery = false;
		int liIndex = laSSources.length;
		while (liIndex-- > 0) {
			String lSSource = laSSources[liIndex];
			if ("snapshot".equals(lSSource))
				lbWantSnapshot = true;
			else if ("gallery".equals(lSSource))
				lbWantGallery = true;
		}
		OnGetPictureActivityResultListener loResultListener = new OnGetPictureActivityResultListener(
			poContext, poRecord, loView);
		// The context has to implement IExternalResultAwareActivity and also be an Activity,
		// because the click handlers cast it to Activity as well.
		IExternalResultAwareActivity loActivity = (IExternalResultAwareActivity)poContext;
		if (lbWantSnapshot)
			loActivity.registerListener(TAKE_PHOTO_CODE, loResultListener);
		if (lbWantGallery)
			loActivity.registerListener(PICK_IMAGE_IN_GALLERY_CODE, loResultListener);
		final Resources loResources = poContext.getResources();
		View.OnClickListener loActionListener = null;
		// Le dernier listener défini est aussi utilisé sur l'aperçu
		View loPickInGalleryButton = loView.findViewById(R.id.pick_in_gallery_button);
		if (loPickInGalleryButton != null) {
			if (lbWantGallery) {
				loActionListener = new View.OnClickListener() {

					@Override
					public void onClick(View poView) {
						Intent loIntent = new Intent(Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						loIntent.setType("image/*");
						((Activity)poContext).startActivityForResult(loIntent,
							PICK_IMAGE_IN_GALLERY_CODE);
					}
				};
				loPickInGalleryButton.setOnClickListener(loActionListener);
			} else {
				// A disabled source hides its button. Its listener was never registered, so its
				// result code is not handled.
				loPickInGalleryButton.setVisibility(View.GONE);
			}
		}
		View loSnapshotButton = loView.findViewById(R.id.snapshot_button);
		if (loSnapshotButton != null) {
			if (lbWantSnapshot) {
				// When both sources are enabled, this assignment replaces the gallery listener, so
				// the preview click opens the camera.
				loActionListener = new View.OnClickListener() {

					@Override
					public void onClick(View poView) {
						File loTargetDirectory = null;
						String lSTargetFolder = loResources.getString(R.string.snapshotformitem_pictures_subfolder_name);
						if (lSTargetFolder != null && lSTargetFolder.length() > 0) {
							// The target folder is the pictures storage root, then the app log
							// tag, then the account login, then the subfolder. The login defaults
							// to "allusers", and the characters listed in the regex are stripped
							// from it.
							loTargetDirectory = new File(DiaappApplication.getRegistry().getOSDPlugin(IStorageManagerDescriptor.class).getStorageRoot(EStandardStorageDir.DIRECTORY_PICTURES),
								DiaappApplication.getInstance().getApplicationLogTag()
								+ "/"
								+ DiaappApplication.getPreferences().getString("account_login", "allusers")
									.replaceAll("[\\.,-\\/#!$%\\^&\\*;:{}=\\-_`~()]", "")
								+ "/" + lSTargetFolder);
							if (!loTargetDirectory.exists() && !loTargetDirectory.mkdirs()) {
								Log.e("DiaAppLib", "Impossible de créer le dossier de destination §", loTargetDirectory);
								// A folder that cannot be created falls through to the cache
								// fallback below, instead of failing.
								loTargetDirectory = null; 
							}
						}
						if (loTargetDirectory == null) {
							File loCacheRoot = null;
							Application loApplication = DiaappApplication.getInstance();
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
								loCacheRoot = loApplication.getExternalCacheDir();
							if (loCacheRoot == null)
								loCacheRoot = loApplication.getCacheDir();
							loTargetDirectory = new File(loCacheRoot, "uploads");
							// When even the cache "uploads" folder cannot be created, a toast is
							// shown and the camera is not launched.
							if (!loTargetDirectory.exists() && !loTargetDirectory.mkdirs()) {
								Log.e("DiaAppLib", "Impossible de créer le dossier de destination §", loTargetDirectory);
								Toast.makeText(poContext, loResources.getString(R.string.error_mkdir), Toast.LENGTH_SHORT).show();
								return;
							}
						}
						// The file name comes from the current time to the second. Locale.US keeps
						// the digits ASCII. Two shots taken within the same second get the same
						// name.
						File loLastPictureFile = new File(loTargetDirectory, new SimpleDateFormat("dd-MM-yyyy HH-mm-ss'.jpg'", Locale.US).format(new Date()));
						// This must be stored before the camera starts, because the result
						// listener reads the pending file from the same bundle.
						poRecord.getCustomData().putSerializable(CUSTOM_DATA_PENDING_SNAPSHOT_FILE, loLastPictureFile);
						Intent loIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// EXTRA_OUTPUT makes the camera write the full picture to this file
						// instead of returning a thumbnail in the result intent.
						loIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(loLastPictureFile));
						((Activity)poContext).startActivityForResult(loIntent, TAKE_PHOTO_CODE);
					}
				};
				loSnapshotButton.setOnClickListener(loActionListener);
			} else {
				loSnapshotButton.setVisibility(View.GONE);
			}
		}
		View loImageView = loView.findViewById(R.id.image);
		if (loImageView != null) {
			if (loActionListener != null)
				loImageView.setOnClickListener(loActionListener);
			// A picture chosen earlier is shown again from the custom data whenever the view is
			// rebuilt. A failed load only logs, and the layout's default image stays in place.
			File loFile = (File)poRecord.getCustomData().getSerializable(CUSTOM_DATA_SNAPSHOT_FILE);
			if (loFile == null) {
				((ImageView)loImageView).setImageResource(R.drawable.snapshot_empty_image);
			} else {
				try {
					((ImageView)loImageView).setImageBitmap(BitmapToolkit.getVerticallyCroppedPixelsScaledBitmap(loFile,
						loResources.getInteger(R.integer.snapshotformitem_preview_width),
						loResources.getInteger(R.integer.snapshotformitem_preview_height)));
				} catch (IOException e) {
					Log.e("DiaAppLib", "Can't display image preview : " + loFile);
				}
			}
		}
		return loView;
	}

	@Override
	public void commit(View poView, Map<String, Object> poCommitedValues, FormRemoteRecord poRecord) {
		// Puts nothing when no picture was chosen. A file under the pictures storage root is
		// committed as is, while any other file, such as a cache copy, is wrapped in
		// TransientFile.
		File loFile = (File)poRecord.getCustomData().getSerializable(CUSTOM_DATA_SNAPSHOT_FILE);
		if (loFile != null) {
			File loBaseImageDir = DiaappApplication.getRegistry().getOSDPlugin(IStorageManagerDescriptor.class).getStorageRoot(EStandardStorageDir.DIRECTORY_PICTURES);
			Object loAcceptableFile = loFile.getAbsolutePath().startsWith(loBaseImageDir.getAbsolutePath()) ?
				loFile : new TransientFile(loFile);
			poCommitedValues.put(poRecord.getFieldValue("fieldname"),
				loAcceptableFile);
		}
	}

	@Override
	public void cancel(FormRemoteRecord poRecord) {
		staticCancel(poRecord);
	}

	/**
	 * Deletes the stored file only when its path does not start with the pictures storage root, so
	 * shared camera pictures are kept. The bundle entry is left in place, and the result listener
	 * overwrites it afterwards.
	 */
	static void staticCancel(FormRemoteRecord poRecord) {
		File loFile = (File)poRecord.getCustomData().getSerializable(CUSTOM_DATA_SNAPSHOT_FILE);
		if (loFile != null) {
			File loBaseImageDir = DiaappApplication.getRegistry().getOSDPlugin(IStorageManagerDescriptor.class).getStorageRoot(EStandardStorageDir.DIRECTORY_PICTURES);
			if (!loFile.getAbsolutePath().startsWith(loBaseImageDir.getAbsolutePath()))
				loFile.delete();
		}
	}

}

/*
 * Checks that the home header, the home icons and the list row images show the bitmaps served from
 * the site's preview folder. Each check compares a served file's top-left pixel with the centre
 * pixel of the shown bitmap. It also checks that a row image is scaled to its view's width, and
 * that an icon rebuilt after a turn keeps its width. home.json is edited before the server starts,
 * so that one icon is addressed by a mobileroot: URI.
 */
package net.soltebex.android.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.diaapplayouts.R;
import net.soltebex.clairobscur.app.AppHost;

/**
 * The images of the site in the views that show them, each from its served file in the size that
 * its view asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
	private AppHost coHost;

	@After
	public void stopServer() {
		coHost.stopServer();
	}

	@Test
	public void iconsAndListImagesShowTheServedFilesInTheirSizes() throws Exception {
		coHost = new AppHost();
		// change must run before launch, so the app's very first load of the home page already
		// gets the edited icon address.
		coHost.change("app/mobileroots/home.json", "/app/preview/scale/grey.png", "mobileroot:/app/preview/scale/grey.png");
		coHost.startServer();
		coHost.launch();
		// followTo follows each started activity until the home class is in front, then settles so
		// the images have loaded.
		Activity loHome = coHost.followTo(DiaappApplication.getInstance().getHomeActivityClass());
		assertServed("navy.png", ((ImageView) loHome.findViewById(R.id.headerimage)).getDrawable());
		assertServed("grey.png", coHost.view(Button.class, "Espace membres").getCompoundDrawables()[1]);
		Bitmap loIcon = assertServed("red.png", coHost.view(Button.class, "Actualités").getCompoundDrawables()[1]);

		coHost.open("Actualités");
		// The first row's image view; its layout width is the size the loaded bitmap must have.
		ImageView loRowImage = (ImageView) coHost.view(ListView.class).getChildAt(0).findViewById(R.id.image);
		Bitmap loRowBitmap = assertServed("red.png", loRowImage.getDrawable());
		assertEquals(loRowImage.getLayoutParams().width, loRowBitmap.getWidth());

		// Built again from the disk cache, the icon keeps its own size.
		coHost.activity = loHome;
		// turn recreates the home activity through its controller and settles, so the icons are
		// loaded again before they are read.
		coHost.turn();
		assertEquals(loIcon.getWidth(), assertServed("red.png", coHost.view(Button.class, "Actualités").getCompoundDrawables()[1]).getWidth());
	}

	/**
	 * Decodes the served file and compares its pixel at (0, 0) with the pixel at the centre of the
	 * shown bitmap, so a copy scaled to another size can still match. The shown bitmap is returned
	 * for the width checks.
	 */
	private Bitmap assertServed(String pSFile, Drawable poShown) {
		Bitmap loShown = ((BitmapDrawable) poShown).getBitmap();
		Bitmap loServed = BitmapFactory.decodeFile(coHost.site.resolve("app/preview/scale/" + pSFile).toString());
		assertEquals(pSFile, loServed.getPixel(0, 0), loShown.getPixel(loShown.getWidth() / 2, loShown.getHeight() / 2));
		return loShown;
	}
}

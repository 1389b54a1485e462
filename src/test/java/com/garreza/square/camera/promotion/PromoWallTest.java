/*
 * Drives the real PromoWall under Robolectric against the local promo-server replacement, using
 * either its default root or a temporary root built for each test. start() launches the server and
 * the activity with AsyncTask work held in a paused executor, so a test can see the state before
 * the download. finishDownload() then runs that work and delivers its results. Images arrive later
 * from other threads, so waitFor polls for them. The server is stopped after each test.
 */
package com.garreza.square.camera.promotion;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garreza.square.camera.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import promo.PromoServer;

@RunWith(RobolectricTestRunner.class)
public class PromoWallTest {
	/**
	 * Attributes of a catalog entry that points at this app's own store link. The tests expect the
	 * wall to leave such an entry out of both the list and the featured slot.
	 */
	private static final String OWN_APP = "title=\"Square Camera\" googlePlayLink=\"market://details?id=com.garreza.square.camera\"";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private HttpServer server;
	private PausedExecutorService download;

	@After
	public void stopServer() {
		// Every test calls start, directly or through open, so a server is present here.
		server.stop(0);
	}

	/** Starts the promo-server replacement on root and opens the wall; its download waits for finishDownload(). */
	private PromoWall start(Path root) throws Exception {
		// A test may open several walls, and each gets a new server. start() re-points the proxy
		// properties at the newest tunnel, so the old server is stopped first.
		if (server != null) {
			server.stop(0);
		}
		server = PromoServer.start(root, 0);
		download = new PausedExecutorService();
		// AsyncTask background work now queues in the paused executor and runs only at runAll.
		ShadowPausedAsyncTask.overrideExecutor(download);
		return Robolectric.buildActivity(PromoWall.class).setup().get();
	}

	private void finishDownload() {
		// runAll runs the download, and only afterwards does idle run the results it posted to the
		// main looper. In the other order, idle would find nothing posted yet.
		download.runAll();
		shadowOf(getMainLooper()).idle();
	}

	private PromoWall open(Path root) throws Exception {
		PromoWall wall = start(root);
		finishDownload();
		return wall;
	}

	/** A server root holding the catalog and one-app files given; null leaves a file out. */
	private Path root(String catalogApps, String oneApp) throws Exception {
		// A fresh folder on each call keeps two roots in one test from sharing files.
		Path root = folder.newFolder().toPath();
		// The paths match request paths, because the server resolves each request against the
		// root. For example, passing null as oneApp leaves one_app.xml out, and the server answers
		// that request with 404.
		write(root.resolve("content/catalog/cross_promotion/apps.xml"), "<apps>" + catalogApps + "</apps>");
		if (oneApp != null) {
			write(root.resolve("content/catalog/one_app_promo/one_app.xml"), oneApp);
		}
		return root;
	}

	private static void write(Path file, String text) throws Exception {
		Files.createDirectories(file.getParent());
		Files.write(file, text.getBytes("UTF-8"));
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 500 times at 20 ms, about ten seconds in all. It idles the main looper on
		// each pass so that results posted from other threads are delivered. The final assert
		// fails the test if time runs out.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static boolean showsImageOfWidth(ImageView image, int width) {
		Drawable drawable = image.getDrawable();
		return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == width;
	}

	private static ViewGroup listedApps(PromoWall wall) {
		// The stub RecyclerView's only child is its vertical list, whose children are the item
		// views in adapter order.
		return (ViewGroup) ((ViewGroup) wall.findViewById(R.id.promo_recycler)).getChildAt(0);
	}

	@Test
	public void openingListsEveryOtherAppWithTitleAndIcon() throws Exception {
		// Uses start rather than open, so the loading dialog can be seen showing before the
		// download runs.
		PromoWall wall = start(PromoServer.ROOT);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		finishDownload();
		assertFalse(dialog.isShowing());
		assertEquals(View.VISIBLE, wall.findViewById(R.id.promo_recycler).getVisibility());
		assertEquals(View.GONE, wall.findViewById(R.id.emptyListText).getVisibility());
		ViewGroup apps = listedApps(wall);
		String[] titles = {"Photo Frames", "Collage Maker"};
		assertEquals(titles.length, apps.getChildCount());
		for (int i = 0; i < titles.length; i++) {
			View item = apps.getChildAt(i);
			assertEquals(titles[i], ((TextView) item.findViewById(R.id.latestAppTitle)).getText().toString());
			// Icons load after the list is built, so each one is awaited. Under the default root,
			// an icon is 24 pixels wide.
			waitFor(() -> showsImageOfWidth((ImageView) item.findViewById(R.id.latestAppIcon), 24));
		}
	}

	@Test
	public void featuredAppShowsAndItsButtonOpensItsStoreLink() throws Exception {
		PromoWall wall = open(PromoServer.ROOT);
		assertEquals(View.VISIBLE, wall.findViewById(R.id.promo_app).getVisibility());
		assertEquals("Sticker Studio", ((TextView) wall.findViewById(R.id.one_app_title)).getText().toString());
		waitFor(() -> showsImageOfWidth((ImageView) wall.findViewById(R.id.one_app_promo_feature), 64));
		wall.findViewById(R.id.one_app_button).performClick();
		Intent intent = shadowOf(wall).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.example.sticker.studio", intent.getDataString());
	}

	@Test
	public void featuredAppHiddenWhenItIsThisAppOrMissing() throws Exception {
		String otherApp = "<app title=\"Other\" googlePlayLink=\"market://details?id=com.example.other\"/>";
		// One root features this app itself and the other has no one_app.xml. Each should still
		// list the single other app but hide the featured slot.
		for (Path root : new Path[] {root(otherApp, "<oneApp " + OWN_APP + "/>"), root(otherApp, null)}) {
			PromoWall wall = open(root);
			assertEquals(1, listedApps(wall).getChildCount());
			assertEquals(View.GONE, wall.findViewById(R.id.promo_app).getVisibility());
		}
	}

	@Test
	public void tappingListedAppOpensItsStoreLinkOrSaysNoStore() throws Exception {
		PromoWall wall = open(PromoServer.ROOT);
		listedApps(wall).getChildAt(1).performClick();
		Intent intent = shadowOf(wall).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.example.collage.maker", intent.getDataString());

		// With activity checking on, startActivity throws when nothing resolves the intent. The
		// second click therefore takes the failure path, showing a toast and leaving the wall
		// open.
		shadowOf(wall.getApplication()).checkActivities(true);
		listedApps(wall).getChildAt(0).performClick();
		assertEquals("Error while starting Google Play Store, please try again later!", ShadowToast.getTextOfLatestToast());
		assertFalse(wall.isFinishing());
	}

	@Test
	public void unreachableServerOrNoOtherAppShowsEmptyListMessage() throws Exception {
		PromoWall unreachable = start(PromoServer.ROOT);
		// The server stops before the queued download runs, so the request fails.
		server.stop(0);
		finishDownload();
		PromoWall onlyThisApp = open(root("<app " + OWN_APP + "/>", null));
		for (PromoWall wall : new PromoWall[] {unreachable, onlyThisApp}) {
			assertEquals(View.VISIBLE, wall.findViewById(R.id.emptyListText).getVisibility());
			assertEquals(View.GONE, wall.findViewById(R.id.promo_recycler).getVisibility());
		}
	}

	@Test
	public void backFinishesWhenNoInterstitialShowsOrBackInterstitialCloses() throws Exception {
		// These walls are checked before any download. The stub WAMS shows no interstitial, so
		// pressing back is expected to finish the activity at once.
		PromoWall button = start(PromoServer.ROOT);
		button.findViewById(R.id.promo_back_button).performClick();
		assertTrue(button.isFinishing());

		PromoWall system = start(PromoServer.ROOT);
		system.onBackPressed();
		assertTrue(system.isFinishing());

		PromoWall closed = start(PromoServer.ROOT);
		// Closing an interstitial finishes the wall only for the Back action.
		closed.onInterstitialClose(closed.getString(R.string.Banner));
		assertFalse(closed.isFinishing());
		closed.onInterstitialClose(closed.getString(R.string.Back));
		assertTrue(closed.isFinishing());
	}

	@Test
	public void bannerHolderHoldsTheBannerOnceReady() throws Exception {
		// setup() reaches onStart, where the stub WAMSActivity reports the banner ready, so the
		// banner is placed without any download.
		PromoWall wall = start(PromoServer.ROOT);
		assertEquals(1, ((ViewGroup) wall.findViewById(R.id.BannerHolder)).getChildCount());
	}
}

package com.garreza.square.camera.promotion;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garreza.square.camera.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import promo.PromoServer;

/**
 * The start: runs the promo-server replacement and the real PromoWall under Robolectric as the manifest
 * declares it, waits for the download, and prints what the screen shows. Left out of the plain test run:
 * mvn -q test -Dtest=PromoWallStart
 */
@RunWith(RobolectricTestRunner.class)
public class PromoWallStart {
	@Test
	public void start() throws Exception {
		HttpServer server = PromoServer.start(PromoServer.ROOT, 0);
		PromoWall wall = Robolectric.buildActivity(PromoWall.class).setup().get();
		PromoWallTest.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		server.stop(0);

		StringBuilder titles = new StringBuilder();
		ViewGroup recycler = wall.findViewById(R.id.promo_recycler);
		ViewGroup apps = (ViewGroup) recycler.getChildAt(0);
		for (int i = 0; recycler.getVisibility() == View.VISIBLE && i < apps.getChildCount(); i++) {
			titles.append(i == 0 ? "" : ", ")
					.append(((TextView) apps.getChildAt(i).findViewById(R.id.latestAppTitle)).getText());
		}
		boolean featured = wall.findViewById(R.id.promo_app).getVisibility() == View.VISIBLE;
		System.out.println("Promo wall\n  apps listed: " + titles
				+ "\n  featured app: " + (featured ? ((TextView) wall.findViewById(R.id.one_app_title)).getText() : "none")
				+ "\n  banner slot holds the banner: " + (((ViewGroup) wall.findViewById(R.id.BannerHolder)).getChildCount() > 0)
				+ "\n  empty-list message shows: " + (wall.findViewById(R.id.emptyListText).getVisibility() == View.VISIBLE));
	}
}

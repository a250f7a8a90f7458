/*
 * Checks how MainActivity starts from the app's launch intent. Signed out, it finishes and opens
 * Login_before. Signed in, each bar button and side button opens its screen. A last test shows a
 * picture through ImageLoader and then expects ImageLoader2 to set the same URL's picture with no
 * wait.
 */
package com.zallebex.oiichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	Intent launcher() {
		// The app's own launch intent, as the home screen would send it.
		return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.zallebex.oiichat");
	}

	@Test
	public void signedOutLandsOnLoginBefore() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
		assertTrue(main.isFinishing());
		assertEquals(Login_before.class.getName(), TestSupport.next(main).getComponent().getClassName());
	}

	@Test
	public void signedInBarOpensEachScreen() {
		TestSupport.signIn("1", "secret");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
		// ids and screens are parallel arrays: button i must open screen i, so the two must change
		// together.
		int[] ids = { R.id.ll11, R.id.ll22, R.id.ll33, R.id.ll44, R.id.ll55, R.id.leftbtn1, R.id.leftbtn2 };
		Class<?>[] screens = { Find_friends.class, Search_people.class, Find_friends.class, My_friends.class,
				Group_chat.class, Home_page.class, My_profile.class };
		for (int i = 0; i < ids.length; i++) {
			main.findViewById(ids[i]).performClick();
			Intent opened = TestSupport.next(main);
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			// ll11 and ll33 both open Find_friends and differ only in check_request, "0" for the
			// first and "1" for the second.
			if (i == 0 || i == 2) {
				assertEquals(i == 0 ? "0" : "1", opened.getStringExtra("check_request"));
			}
		}
	}

	@Test
	public void imageLoaderSetsThePictureAndKeepsIt() throws Exception {
		// The server is started because the picture is fetched from StubServer's image URL.
		TestSupport.startServer();
		String url = server.StubServer.IMAGE_URL + "small/loader.png";
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		new ImageLoader(RuntimeEnvironment.getApplication()).DisplayImage(url, view);
		TestSupport.waitFor("the picture", () -> view.getDrawable() instanceof BitmapDrawable);
		ImageView again = new ImageView(RuntimeEnvironment.getApplication());
		// The assertion follows DisplayImage with no wait, so the picture must already be at hand
		// from the first load.
		new ImageLoader2(RuntimeEnvironment.getApplication()).DisplayImage(url, again);
		assertTrue(again.getDrawable() instanceof BitmapDrawable);
	}
}

/*
 * Checks the wall on Home_page: liking and unliking a post with home_page_btn1, and hiding the
 * picture of posts that have none. openWall builds the screen and waits for posts. row and like
 * bind a fresh row view and read its like label. tapLike selects a post, presses the button, waits
 * for the toast that names the action and post id, and then requires wall_like_tbl to be empty.
 * Opening the wall again shows whether the like state was kept.
 */
package com.zallebex.oiichat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

	Home_page openWall() throws Exception {
		Home_page home = Robolectric.buildActivity(Home_page.class).setup().get();
		// Waits for at least one post, so tests can index row 0.
		TestSupport.waitFor("the wall", () -> home.listview.getCount() > 0);
		return home;
	}

	View row(Home_page home, int position) {
		return home.adapter.getView(position, null, home.listview);
	}

	String like(Home_page home, int position) {
		return ((TextView) row(home, position).findViewById(R.id.home_page_textView4)).getText().toString();
	}

	/** Taps the post, then home_page_btn1, and waits for the queued row to be sent. */
	void tapLike(Home_page home, int position, String action) throws Exception {
		shadowOf(home.listview).performItemClick(position);
		home.findViewById(R.id.home_page_btn1).performClick();
		// The toast must end with ",action,wall_id". For example, liking a post whose wall_id is 1
		// ends in ",like_wall_post,1".
		String sent = "," + action + "," + home.Home_page_List.get(position).wall_id();
		// String.valueOf turns a missing toast into the text "null", so endsWith can run before
		// any toast is shown.
		TestSupport.waitFor(action, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(sent));
		// Checked only after the toast. A row left in wall_like_tbl would mean the like was still
		// waiting to be sent.
		assertEquals(0, new Database(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("select * from wall_like_tbl", null).getCount());
	}

	@Test
	public void likeReachesServerAndUnlikeTurnsItBack() throws Exception {
		TestSupport.signUp("Wall Reader", "secret1");
		Home_page home = openWall();
		// An unliked post shows "Good", and a liked one shows "Very Good".
		assertEquals("Good", like(home, 0));
		tapLike(home, 0, "like_wall_post");
		assertEquals("Very Good", like(home, 0));
		// a second tap on the button, with no new item click, takes the like back
		home.findViewById(R.id.home_page_btn1).performClick();
		TestSupport.waitFor("unlike", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(",unlike_wall_post,1"));
		assertEquals("Good", like(home, 0));
		tapLike(home, 0, "like_wall_post");

		// A fresh wall reloads both posts. Row 0 is still liked and row 1 is not, so the next tap
		// on row 0 sends unlike_wall_post.
		home = openWall();
		assertEquals("Very Good", like(home, 0));
		assertEquals("Good", like(home, 1));
		tapLike(home, 0, "unlike_wall_post");

		assertEquals("Good", like(openWall(), 0));
	}

	@Test
	public void postWithoutPictureHidesItsImage() throws Exception {
		TestSupport.signUp("Wall Viewer", "secret2");
		Home_page home = openWall();
		for (int i = 0; i < home.Home_page_List.size(); i++) {
			// A wall_img equal to the text "null" must hide the image view. Every other post must
			// show it.
			boolean none = home.Home_page_List.get(i).wall_img().equals("null");
			assertEquals(none ? View.GONE : View.VISIBLE, row(home, i).findViewById(R.id.home_page_img1).getVisibility());
		}
	}
}

/*
 * End-to-end Robolectric chat tests against server.StubServer. Each test signs users in through
 * TestSupport, runs the polling services as service controllers, and drives User_chat_room,
 * MainActivity and Image_full_size. Because the services and the chat room poll on Handler loops,
 * poll advances the main looper until a database value or a view state appears. Every controller
 * is kept in services and destroyed after each test, and run replaces an earlier instance of the
 * same service so it restarts as the newly signed-in user.
 */
package com.zallebex.oiichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/**
	 * Destroyed in stopServices after each test so no service loop carries into the next test.
	 */
	List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();

	@After
	public void stopServices() {
		for (ServiceController<?> service : services) {
			service.destroy();
		}
	}

	// starts the service as the signed-in user; the one started before for the other user stops
	void run(Class<? extends Service> service) {
		for (ServiceController<?> old : services) {
			if (old.get().getClass() == service) {
				old.destroy();
			}
		}
		services.add(Robolectric.buildService(service).create().startCommand(0, 1));
	}

	// lets the services' Handler loops run until the condition holds
	static void poll(String what, BooleanSupplier condition) throws InterruptedException {
		// The 10-second deadline fails the test with the awaited step's name; each round advances
		// the looper 600 ms, longer than the chat room's 500 ms interval, and the 50 ms sleep
		// gives background tasks time to finish.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
	}

	static String one(String query, String... args) {
		SQLiteDatabase sql = new Database(RuntimeEnvironment.getApplication()).getReadableDatabase();
		Cursor c = sql.rawQuery(query, args);
		// Returns the first column of the first row, or null when the query matches nothing.
		return c.moveToFirst() ? c.getString(0) : null;
	}

	static User_chat_room room(String other_user, String user_type) {
		Intent in = new Intent().putExtra("other_user", other_user).putExtra("user_type", user_type);
		// setup runs create, start and resume, so the room's 500 ms reading loop is already
		// posted.
		return Robolectric.buildActivity(User_chat_room.class, in).setup().get();
	}

	static void send(User_chat_room room, String text) {
		((EditText) room.findViewById(R.id.chat_box)).setText(text);
		room.findViewById(R.id.message_send_button).performClick();
	}

	static View row(ListView list, int position) {
		// Builds a fresh row from the adapter each time, so it reflects the list as it is now.
		return list.getAdapter().getView(position, null, list);
	}

	static boolean shows(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void twoFriendsWriteToEachOther() throws Exception {
		String a = TestSupport.signUp("Ann Lee", "pw-a");
		String b = TestSupport.signUp("Bob Ray", "pw-b");
		TestSupport.signIn(a, "pw-a");
		User_chat_room roomA = room(b, "0");
		((EditText) roomA.findViewById(R.id.chat_box)).setText("hello ");
		GridView grid = (GridView) roomA.findViewById(R.id.emoticons_grid);
		// Position 0 is "smile", so the box holds "hello <img src=smile.png>" before sending.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		roomA.findViewById(R.id.message_send_button).performClick();
		assertEquals("", ((EditText) roomA.findViewById(R.id.chat_box)).getText().toString());
		ListView listA = (ListView) roomA.findViewById(R.id.listView1);
		// send calls DownloadJSON directly, so the message is listed before any service runs.
		assertEquals(1, listA.getAdapter().getCount());
		// upload_server is still "0", so the sender row shows its progress mark.
		assertTrue(shows(row(listA, 0), R.id.progressBar1_sender));
		assertEquals("0", one("select seen_type from chatting_tbl where from_id=?", b));

		run(Myservice1.class);
		// Myservice1 sends the waiting row and then stores upload_server "1" and seen_type "1".
		poll("sent", () -> "1".equals(one("select seen_type from chatting_tbl where from_id=? and upload_server='1'", b)));
		poll("tick 1", () -> shows(row(listA, 0), R.id.seen1) && !shows(row(listA, 0), R.id.progressBar1_sender));

		// The session now belongs to b, and run restarts Myservice under that user.
		TestSupport.signIn(b, "pw-b");
		run(Myservice.class);
		poll("received", () -> one("select _id from chatting_tbl where from_id=?", a) != null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		poll("the list", () -> main.movieList.size() == 2);
		// MainActivity's list order is not fixed here, so the test finds which of the two rows is
		// a's conversation.
		int position = main.movieList.get(0).from_id().equals(a) ? 0 : 1;
		ListView list = (ListView) main.findViewById(R.id.listView1);
		View conversation = row(list, position);
		assertEquals("Ann Lee", text(conversation, R.id.user_name));
		// The list shows message2, the plain form "hello [smile]".
		assertEquals("hello [smile]", text(conversation, R.id.message));
		// One unread message, because the received row still has update_query "0".
		assertEquals("1", text(conversation, R.id.total_message));
		list.performItemClick(conversation, position, 0);
		Intent opened = TestSupport.next(main);
		assertEquals(User_chat_room.class.getName(), opened.getComponent().getClassName());
		assertEquals(a, opened.getStringExtra("other_user"));
		assertEquals("0", opened.getStringExtra("user_type"));

		User_chat_room roomB = Robolectric.buildActivity(User_chat_room.class, opened).setup().get();
		assertEquals("Ann Lee", ((TextView) roomB.findViewById(R.id.chattitle)).getText().toString());
		ListView listB = (ListView) roomB.findViewById(R.id.listView1);
		View received = row(listB, 0);
		assertTrue(shows(received, R.id.puri_left_ariya) && shows(received, R.id.date_show));
		Spanned message = (Spanned) ((TextView) received.findViewById(R.id.chat2)).getText();
		assertTrue(message.toString().startsWith("hello"));
		assertEquals("smile.png", message.getSpans(0, message.length(), ImageSpan.class)[0].getSource());
		// Opening the room marked every received row read, so none with update_query "0" remain.
		assertEquals("0", one("select count(*) from chatting_tbl where from_id=? and update_query='0'", a));
		// list is MainActivity's; its unread count drops to "0" on that screen's next refresh.
		poll("read", () -> text(row(list, position), R.id.total_message).equals("0"));

		send(roomB, "hi Ann");
		run(Myservice1.class);
		poll("reply sent", () -> "1".equals(one("select upload_server from chatting_tbl where from_id=? and message='hi Ann'", a)));

		TestSupport.signIn(a, "pw-a");
		run(Myservice.class);
		// Once b's client has read it, a's own message to b comes back with seen_type "3", which
		// a's room shows as seen3.
		poll("seen", () -> "3".equals(one("select seen_type from chatting_tbl where from_id=? and message_from_id=?", b, a)));
		poll("tick 3", () -> listA.getAdapter().getCount() == 2 && shows(row(listA, 0), R.id.seen3));
		assertEquals("hi Ann", text(row(listA, 1), R.id.chat2));
		MainActivity mainA = Robolectric.buildActivity(MainActivity.class).setup().get();
		poll("A's list", () -> !mainA.movieList.isEmpty() && mainA.movieList.get(0).from_id().equals(b));
		View rowA = row((ListView) mainA.findViewById(R.id.listView1), 0);
		assertEquals("Bob Ray", text(rowA, R.id.user_name));
		assertEquals("hi Ann", text(rowA, R.id.message));
		assertTrue(shows(rowA, R.id.seen3));
	}

	@Test
	public void roomShowsTheNewest20BehindShowOldChat() throws Exception {
		TestSupport.signIn("me", "pw");
		User_chat_room room = room("other", "0");
		for (int i = 1; i <= 23; i++) {
			send(room, "message " + i);
		}
		ListView list = (ListView) room.findViewById(R.id.listView1);
		// 23 messages give the newest 20 plus the show_old_chat row, which is message 3 at place
		// 21, so row 1 is message 4.
		assertEquals(21, list.getAdapter().getCount());
		assertTrue(shows(row(list, 0), R.id.show_old_chat) && !shows(row(list, 0), R.id.puri_right_ariya));
		assertEquals("message 4", text(row(list, 1), R.id.chat1));
		list.performItemClick(row(list, 0), 0, 0);
		// The click sets show_all "1" and reloads, so all 23 rows show and row 0 is now message 1.
		assertEquals(23, list.getAdapter().getCount());
		assertEquals("message 1", text(row(list, 0), R.id.chat1));
		// All the messages share one date, so only the first row shows a date.
		assertTrue(shows(row(list, 0), R.id.date_show) && !shows(row(list, 1), R.id.date_show));
	}

	@Test
	public void emptyMessageIsNotSentAndFailedSendIsSentLater() throws Exception {
		String a = TestSupport.signUp("Cid Fox", "pw-c");
		String b = TestSupport.signUp("Dee Kim", "pw-d");
		// With the wrong password Myservice1's send fails and the row keeps upload_server "0".
		TestSupport.signIn(a, "wrong");
		User_chat_room room = room(b, "0");
		send(room, "   ");
		// A whitespace-only message adds no row.
		assertEquals("0", one("select count(*) from chatting_tbl"));

		send(room, "later");
		run(Myservice1.class);
		// Four rounds of 600 ms give the service several chances, all of which must fail.
		for (int i = 0; i < 4; i++) {
			ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
			Thread.sleep(100);
		}
		assertEquals("0", one("select upload_server from chatting_tbl where from_id=?", b));
		TestSupport.signIn(a, "pw-c");
		// Signed in with the right password, the restarted Myservice1 sends the same waiting row.
		run(Myservice1.class);
		poll("sent later", () -> "1".equals(one("select upload_server from chatting_tbl where from_id=?", b)));
		TestSupport.signIn(b, "pw-d");
		run(Myservice.class);
		poll("received", () -> "later".equals(one("select message from chatting_tbl where from_id=?", a)));
	}

	@Test
	public void pictureMessagePagesInImageFullSize() throws Exception {
		String a = TestSupport.signUp("Gus Hay", "pw-g");
		String b = TestSupport.signUp("Ida Joy", "pw-i");
		for (String picture : new String[] { "p1", "p2" }) {
			// Two picture messages are posted straight to the stub server as a, without going
			// through the app.
			List<NameValuePair> form = new ArrayList<NameValuePair>();
			form.add(new BasicNameValuePair("session_id", a));
			form.add(new BasicNameValuePair("password", "pw-g"));
			form.add(new BasicNameValuePair("from_id", b));
			form.add(new BasicNameValuePair("user_type", "0"));
			form.add(new BasicNameValuePair("message_type", "1"));
			form.add(new BasicNameValuePair("online_url", server.StubServer.IMAGE_URL + "small/" + picture + ".png"));
			HttpPost post = new HttpPost("https://chat-server.example/myoii/android_data/json_41/send_message.php");
			post.setEntity(new UrlEncodedFormEntity(form));
			// consumeContent reads the response to its end before the next post.
			new DefaultHttpClient().execute(post).getEntity().consumeContent();
		}
		TestSupport.signIn(b, "pw-i");
		run(Myservice.class);
		poll("received", () -> "2".equals(one("select count(*) from chatting_tbl where from_id=? and message_type='1'", a)));
		User_chat_room room = room(a, "0");
		ListView list = (ListView) room.findViewById(R.id.listView1);
		assertTrue(shows(row(list, 0), R.id.left_chat_img) && shows(row(list, 1), R.id.left_chat_img));
		list.performItemClick(row(list, 0), 0, 0);
		Intent opened = TestSupport.next(room);
		assertEquals("myphoto", opened.getStringExtra("page_type"));
		Image_full_size photo = Robolectric.buildActivity(Image_full_size.class, opened).setup().get();
		TextView title = (TextView) photo.findViewById(R.id.my_title);
		// The conversation holds two pictures, and the tapped row is the first of them.
		assertEquals("1 of 2", title.getText().toString());
		// A single ACTION_DOWN on nextButton moves to the second picture.
		photo.findViewById(R.id.nextButton).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals("2 of 2", title.getText().toString());

		File gallery = new File("/sdcard/oiichat/gallery/");
		// The file count is taken before the download, so the download must add a file to pass.
		int before = gallery.exists() ? gallery.list().length : 0;
		photo.findViewById(R.id.ll11).performClick();
		TestSupport.waitFor("the download", () -> gallery.exists() && gallery.list().length > before);
		// The script makes the stub throw for p1.png so that download fails; finally removes it so
		// later tests see the normal picture.
		server.StubServer.scripts.put("p1.png", form -> { throw new IllegalStateException("no picture"); });
		try {
			// Back to the first picture, p1, whose download is now made to fail.
			photo.findViewById(R.id.backButton).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			photo.findViewById(R.id.ll11).performClick();
			TestSupport.waitFor("the failed download", () -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			server.StubServer.scripts.remove("p1.png");
		}
	}

	@Test
	public void bootStartsTheThreeServices() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		// Holds AsyncTasks without running them, so each service's poll stays queued and can be
		// counted.
		PausedExecutorService polls = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(polls);
		for (Class<?> service : new Class<?>[] { Myservice.class, Myservice1.class, Myservice2.class }) {
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertEquals(service.getName(), started.getComponent().getClassName());
			// started again while polling: still one poll at a time
			services.add(Robolectric.buildService(service.asSubclass(Service.class)).create().startCommand(0, 1).startCommand(0, 2));
		}
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		// shutdownNow returns the queued tasks: three means each service queued exactly one poll
		// despite being started twice.
		assertEquals(3, polls.shutdownNow().size());
	}
}

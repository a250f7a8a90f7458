/*
 * Shows a list of rows fetched from a remote JSON endpoint, under an action bar with an up button.
 * onCreate checks for an active network, starts the download_data task and shows a progress
 * dialog, then binds the ListView to an About_app_Adapter over the shared movieList. The task
 * collects rows off the main thread in its own list. In onPostExecute it dismisses the dialog,
 * appends the rows to movieList and notifies the adapter so they appear. Without a network only a
 * toast is shown and the list stays empty.
 */
package com.zallebex.oiichat;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class About_app extends Activity {
	ListView listview;
	/**
	 * This is the adapter's backing list. Only onPostExecute adds to it, and that runs on the main
	 * thread.
	 */
	List<find_friends_get_or_set> movieList = new ArrayList<find_friends_get_or_set>();
	About_app_Adapter adapter;

	ProgressDialog mProgressDialog;
	String f1, f2, f3;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_app);

		// ActionBar
		ActionBar mActionBar = getActionBar();
		mActionBar.setHomeButtonEnabled(false);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(true);
		mActionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#D75F42")));
		setTitle("About App");

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active; in that case nothing is
		// downloaded and no dialog is created.
		if (ni == null) {
			Toast.makeText(getApplicationContext(),
					"Check your internet connection", Toast.LENGTH_LONG).show();
		} else {

			// The task starts before the dialog exists. This works because onPostExecute is posted
			// to the main thread and cannot run until onCreate has returned, by which time
			// mProgressDialog is set.
			new download_data().execute();
			// Create a progressdialog
			mProgressDialog = new ProgressDialog(About_app.this);
			// Set progressdialog message
			mProgressDialog.setMessage("Loading...");
			mProgressDialog.setIndeterminate(false);
			// Show progressdialog
			mProgressDialog.show();
		}
		// The list is bound in both branches, so with no network it shows an empty list.
		listview = (ListView) findViewById(R.id.listView1);
		adapter = new About_app_Adapter(About_app.this, movieList);
		listview.setAdapter(adapter);

	}

	// ActionBar
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home (up) closes the screen and returns false, the chat item closes it and returns true,
		// and any other item is left unhandled.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			onBackPressed();
			return false;
		case R.id.chat:
			finish();
			return true;
		default:
			break;
		}
		return false;
	}

	// Download json file AsyncTask
	private class download_data extends AsyncTask<Void, Void, Void> {
		/**
		 * Filled on the worker thread and copied into movieList only in onPostExecute, so the
		 * adapter's list is never changed off the main thread.
		 */
		List<find_friends_get_or_set> rows = new ArrayList<find_friends_get_or_set>();

		@Override
		protected Void doInBackground(Void... arg0) {

			String result = "";
			InputStream isr = null;

			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(
						"http://oiichat-api.example/myoii/android_data/json_41/about_app.php");

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				// The form list is empty, so the POST carries no parameters.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				isr = entity.getContent();
				// The body is decoded as ISO-8859-1 with an 8-character buffer and rebuilt line by
				// line, with a newline after each line.
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(isr, "iso-8859-1"), 8);
				StringBuilder stringBuilder = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					stringBuilder.append(line + "\n");
				}
				isr.close();
				result = stringBuilder.toString();
			} catch (Exception e) {
				// On a network or read failure result stays empty, so the JSON parse below fails
				// and no rows are added.
				Log.e("log_tag", "error converting result" + e.toString());
				try {
					if (isr != null)
						isr.close();
				} catch (Exception e1) {
				}
			}
			try {

				// Expects an array of objects with string keys f1, f2 and f3, mapped to name,
				// stats and image URL. If an object lacks a key, getString throws and the loop
				// stops, but the rows already added are kept and still shown.
				JSONArray jArray = new JSONArray(result);
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jsonObject = jArray.getJSONObject(i);
					f1 = jsonObject.getString("f1");
					f2 = jsonObject.getString("f2");
					f3 = jsonObject.getString("f3");

					find_friends_get_or_set movie = new find_friends_get_or_set();
					movie.user_name(f1);
					movie.user_stats(f2);
					movie.user_img(f3);
					rows.add(movie);

				}

			} catch (Exception e) {
				Log.e("log_tag", "Error parsing data" + e.toString());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void args) {
			// Close the progressdialog
			mProgressDialog.dismiss();

			try {
				// Runs on the main thread, so the shared list can be changed here before
				// notifyDataSetChanged redraws the ListView.
				movieList.addAll(rows);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {

			}
		}
	}

}

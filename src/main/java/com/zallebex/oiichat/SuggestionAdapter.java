/*
 * Supplies Edit_city with city suggestions drawn from the local database instead of ArrayAdapter's
 * own item list. getFilter's performFiltering runs the query off the UI thread and returns the
 * matching cities, and publishResults swaps them into suggestions, which getCount and getItem
 * read.
 */
package com.zallebex.oiichat;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/** Edit_city's suggestions: the cities already stored (my_tbl and user_tbl) that contain the typed text. */
public class SuggestionAdapter extends ArrayAdapter<String> {
	/**
	 * Replaced as a whole by publishResults, never edited in place; ArrayAdapter's internal list
	 * stays empty.
	 */
	List<String> suggestions;
	Database db;
	SQLiteDatabase sql;

	public SuggestionAdapter(Context context, String nameFilter) {
		super(context, android.R.layout.simple_dropdown_item_1line);
		suggestions = new ArrayList<String>();
		db = new Database(context);
		sql = db.getReadableDatabase();
	}

	@Override
	public int getCount() {
		return suggestions.size();
	}

	@Override
	public String getItem(int index) {
		return suggestions.get(index);
	}

	@Override
	public Filter getFilter() {
		Filter myFilter = new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				List<String> new_suggestions = new ArrayList<String>();
				// A null constraint, such as a cleared box, yields an empty list and so no
				// suggestions.
				if (constraint != null) {
					try {
						// Wrapping the text in % makes it a substring match: "ma" becomes "%ma%"
						// and matches "Lima". It is passed as a bound argument, so quotes in the
						// typed text do not change the SQL.
						String like = "%" + constraint + "%";
						// UNION drops duplicate names, so a city held in both tables appears once.
						Cursor c = sql.rawQuery("Select user_city from my_tbl where user_city like ? union Select user_city from user_tbl where user_city like ?", new String[] { like, like });
						if (c != null && c.moveToFirst()) {
							do {
								new_suggestions.add(c.getString(c.getColumnIndex("user_city")));
							} while (c.moveToNext());
						}
					} catch (Exception e) {
						Log.e("log_tag", "suggestion 01" + e.toString());
					}
				}
				filterResults.values = new_suggestions;
				filterResults.count = new_suggestions.size();
				return filterResults;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				suggestions = (List<String>) results.values;
				// An empty result invalidates the data set, and the dropdown closes instead of
				// showing an empty list.
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
		return myFilter;
	}
}

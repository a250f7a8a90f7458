package com.zallebex.oiichat;

import android.content.Context;
import android.widget.ArrayAdapter;

public class SuggestionAdapter extends ArrayAdapter<String> {

	public SuggestionAdapter(Context context, String nameFilter) {
		super(context, android.R.layout.simple_dropdown_item_1line);
	}
}

/*
 * Reuses Edit_my_mobile_no's number form for the first run: on create it starts the services by
 * calling autostart's onReceive directly, and once a number is saved it closes itself and opens
 * Verify.
 */
package com.zallebex.oiichat;

import android.content.Intent;
import android.os.Bundle;

/**
 * The first-run step after sign-up: Edit_my_mobile_no's posting of profile_mobile_no, which then leads on to
 * Verify.
 */
public class Update_mobile_no extends Edit_my_mobile_no {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the session exists now: start the services
		new autostart().onReceive(getApplicationContext(), getIntent());
	}

	// called again once the number is saved (alert "0"): go on to Verify
	@Override
	void data_me() {
		// The parent's data_me sets alert, so the check must follow it.
		super.data_me();
		if (alert.equals("0")) {
			// Finishing first keeps Back on Verify from returning to this form.
			finish();
			Intent in = new Intent();
			in.setClass(Update_mobile_no.this, Verify.class);
			startActivity(in);
		}
	}
}

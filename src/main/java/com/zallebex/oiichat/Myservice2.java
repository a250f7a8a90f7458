package com.zallebex.oiichat;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class Myservice2 extends Service {

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
}

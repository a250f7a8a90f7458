/*
 * Starts the services Myservice, Myservice1 and Myservice2 on every broadcast this receiver gets,
 * without checking the intent's action.
 */
package com.zallebex.oiichat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class autostart extends BroadcastReceiver
{
    public autostart()
    {
    }
    public void onReceive(Context context, Intent intent) 
    {
       
		Intent myIntent = new Intent(context, Myservice.class);
  		context.startService(myIntent);
  		
		Intent myIntent1 = new Intent(context, Myservice1.class);
  		context.startService(myIntent1);
  		
 		Intent myIntent2 = new Intent(context, Myservice2.class);
  		context.startService(myIntent2);
  		
    }
}

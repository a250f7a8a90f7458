/*
 * Formats the current moment as strings: get_chat_beat_id gives a compact timestamp, while date1
 * and time1 give display text in the device's current time zone. Each call reads the clock by
 * itself, so separate date1 and time1 calls made around midnight can come from different days.
 */
package com.zallebex.oiichat;

import android.annotation.SuppressLint;
import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Date;

public class public_functions {  
	
@SuppressLint("SimpleDateFormat")
public String get_chat_beat_id()
{
		 // The pattern gives eight date digits, an underscore and six time digits, so results sort
		 // by time as plain strings, but two calls within the same second return the same value.
		 SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
         String format = s.format(new Date());
         return format;
} 
public String date1()
{		  	 
		final Time today = new Time(Time.getCurrentTimezone());
        today.setToNow();
        int date = today.monthDay;
        // Time.month counts from 0, so adding 1 lets the checks below use 1 for January through 12
        // for December; the day is not zero-padded, so the 7th of March gives 7-Mar- followed by
        // the four-digit year.
        int month = today.month+1;
        int year = today.year;
        
        String month1  = ""; 
        
        if(month == 1)
        month1  = "Jan";  
        
        if(month == 2)
        month1  = "Feb";  
        
        if(month == 3)
        month1  = "Mar"; 
        
        if(month == 4)
        month1  = "Apr"; 
        
        if(month == 5)
        month1  = "May"; 
        
        // June, July and Sept are spelled longer than the other three-letter month names.
        if(month == 6)
        month1  = "June"; 
        
        if(month == 7)
        month1  = "July"; 
        
        if(month == 8)
        month1  = "Aug"; 
        
        if(month == 9)
        month1  = "Sept";
        
        if(month == 10)
        month1  = "Oct";  
        
        if(month == 11)
        month1  = "Nov"; 
        
        if(month == 12)
        month1  = "Dec"; 
        
        
        String data = date + "-" + month1 + "-" + year ;  
        
		return data;
}
public String time1()
{
		final Time today = new Time(Time.getCurrentTimezone());
        today.setToNow();
        int hour = today.hour;
        int minute = today.minute;
        
        String hour1 = String.valueOf(hour);
        String minute1 = String.valueOf(minute);
        String am_pm  = "AM";
        
        // Only minutes 0 to 9 need a leading zero; from 10 upward String.valueOf already gives two
        // digits.
        if(minute == 0)
        	minute1 = "00";
        
        if(minute == 1)
        	minute1 = "01";
        
        if(minute == 2)
        	minute1 = "02";
        
        if(minute == 3)
        	minute1 = "03";
        
        if(minute == 4)
        	minute1 = "04";
        
        if(minute == 5)
        	minute1 = "05";
        
        if(minute == 6)
        	minute1 = "06";
        
        if(minute == 7)
        	minute1 = "07";
        
        if(minute == 8)
        	minute1 = "08";
        
        if(minute == 9)
        	minute1 = "09";
        
        // Hours 13 to 23 drop by 12 and are zero-padded, hour 0 becomes 12 AM and hour 12 stays 12
        // PM, while hours 1 to 11 keep String.valueOf without padding: 14:05 gives 02:05 PM, but
        // 9:30 gives 9:30 AM.
        if(hour == 12)
        	am_pm = "PM"; 
        
        if(hour == 13)
        {
        	hour1 = "01";
        	am_pm = "PM";
        }
        
        if(hour == 14)
        {
        	hour1 = "02";
        	am_pm = "PM";
        }
        
        if(hour == 15)
        {
        	hour1 = "03";
        	am_pm = "PM";
        }
        
        if(hour == 16)
        {
        	hour1 = "04";
        	am_pm = "PM";
        }
        
        if(hour == 17)
        {
        	hour1 = "05";
        	am_pm = "PM";
        }
        
        if(hour == 18)
        {
        	hour1 = "06";
        	am_pm = "PM";
        }
        
        if(hour == 19)
        {
        	hour1 = "07";
        	am_pm = "PM";
        }
        
        if(hour == 20)
        {
        	hour1 = "08";
        	am_pm = "PM";
        }
        
        if(hour == 21)
        {
        	hour1 = "09";
        	am_pm = "PM";
        }
        
        if(hour == 22)
        {
        	hour1 = "10";
        	am_pm = "PM";
        }
        
        
        if(hour == 23)
        {
        	hour1 = "11";
        	am_pm = "PM";
        }
        
        if(hour == 0)
        {
        	hour1 = "12";
        	am_pm = "AM";
        }
		String data = hour1+":"+minute1+" "+am_pm;
		return data;
}
}

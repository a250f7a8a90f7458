package com.zallebex.oiichat;

import android.app.Activity;

public class Show_all_friend extends Activity {
}

package com.zallebex.oiichat;

import android.app.Activity;

public class My_profile extends Activity {
}

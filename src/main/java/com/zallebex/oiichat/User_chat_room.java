package com.zallebex.oiichat;

import android.app.Activity;

public class User_chat_room extends Activity {
}

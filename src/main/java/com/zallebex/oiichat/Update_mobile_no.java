package com.zallebex.oiichat;

public class Update_mobile_no extends Edit_my_mobile_no {
}

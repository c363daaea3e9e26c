/*
 * Holds a process-wide static registry of the SDK activities that are alive.
 */
package com.letv.tvos.paysdk.application.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the SDK's activities. Each one is tracked in activityList from onCreate to onDestroy, so
 * LetvPay.quit can finish them all.
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Static and shared by all subclasses; an activity stays listed until its own onDestroy runs.
	 */
	public static List<Activity> activityList = new ArrayList<Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityList.add(this);
	}

	@Override
	protected void onDestroy() {
		activityList.remove(this);
		super.onDestroy();
	}
}

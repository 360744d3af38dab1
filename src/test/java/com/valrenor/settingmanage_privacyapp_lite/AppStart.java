package com.valrenor.settingmanage_privacyapp_lite;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start of the README (mvn -q test -Dtest=AppStart): opens the app from its launcher under
 * Robolectric, with the stand-ins in place, and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		Phone.setUp();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity main = Robolectric.buildActivity(SettingsManager_Main.class, launch).setup().get();
		Login first = Phone.next(main, Login.class);
		System.out.println("== " + first.getTitle() + " ==");
		print(first.findViewById(android.R.id.content));
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof EditText)
			System.out.println("EditText, empty: " + ((EditText) view).getHint());
		else if (view instanceof TextView && ((TextView) view).length() > 0)
			System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}

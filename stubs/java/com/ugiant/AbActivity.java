// Replacement for the app's AndBase-style library (com.ugiant): the activity base class.
package com.ugiant;

import android.support.v4.app.FragmentActivity;

/** Support FragmentActivity; subclasses call initViews(), initData() and setListeners() from onCreate. */
public abstract class AbActivity extends FragmentActivity {

	public abstract void initViews();

	public abstract void initData();

	public abstract void setListeners();
}

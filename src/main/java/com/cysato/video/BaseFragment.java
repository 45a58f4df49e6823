package com.cysato.video;

import android.support.v4.app.Fragment;

/**
 * Lazy loading: lazyLoad() runs when the fragment becomes visible in its pager, once it is attached.
 * A page that is visible before it is attached (the first page) is loaded by its own onStart call.
 */
public abstract class BaseFragment extends Fragment {
	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		// isAdded stops lazyLoad from running before the fragment is attached. isVisible keeps the
		// flag for a later load.
		if (isVisibleToUser && isAdded()) {
			lazyLoad();
		}
	}

	protected abstract void lazyLoad();
}

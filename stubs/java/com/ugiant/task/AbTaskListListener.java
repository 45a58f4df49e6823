// Replacement for the app's AndBase-style library (com.ugiant): a task that gets a list in the background and shows it on the UI thread.
package com.ugiant.task;

import java.util.List;

public abstract class AbTaskListListener {

	/** Runs on a worker thread. */
	public abstract List<?> getList();

	/** Runs on the main thread with what getList returned. */
	public abstract void update(List<?> paramList);
}

// Replacement for the app's AndBase-style library (com.ugiant): one unit of work for AbTask.
package com.ugiant.task;

public class AbTaskItem {
	private AbTaskListListener listener;

	public AbTaskListListener getListener() {
		return listener;
	}

	public void setListener(AbTaskListListener listener) {
		this.listener = listener;
	}
}

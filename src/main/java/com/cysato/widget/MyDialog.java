package com.cysato.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ListView;

import com.ugiant.util.AbAdapter;
import com.ugiant.util.AbSharedUtil;

import java.util.List;

/**
 * Confirm dialog; the caller's confirm() runs when the positive button is pressed.
 * Styles: 2 = a single OK button that must be pressed; 6 = city switch, whose negative
 * button stores "isRefuse" so the question is not asked again; any other = confirm/cancel.
 */
public abstract class MyDialog {
	private final Context context;

	public MyDialog(Context context) {
		this.context = context;
	}

	public abstract void confirm();

	public void setDialog(String title, String msg, int style) {
		if (style == 2) {
			// Not cancelable: back and outside touches do nothing, so OK must be pressed.
			builder(title).setMessage(msg).setCancelable(false).setPositiveButton("确定", (d, w) -> confirm()).show();
		} else if (style == 6) {
			builder(title).setMessage(msg).setPositiveButton("切换", (d, w) -> confirm())
					.setNegativeButton("不再提示", (d, w) -> AbSharedUtil.putBoolean(context, "isRefuse", true)).show();
		} else {
			setDialog(title, msg, style, "确定", "取消");
		}
	}

	public void setDialog(String title, String msg, int style, String confirmText, String cancelText) {
		// A null listener on the negative button just dismisses the dialog.
		builder(title).setMessage(msg).setPositiveButton(confirmText, (d, w) -> confirm())
				.setNegativeButton(cancelText, null).show();
	}

	/** Shows list in a list view through adapter (which is pointed at list first). */
	public <T> void setDialogWithListView(String title, List<T> list, AbAdapter<T> adapter) {
		showList(title, list, adapter, "确定", "取消");
	}

	public void setDialogWithListViewToUpdateVersion(String title, List<String> list, AbAdapter<String> adapter) {
		showList(title, list, adapter, "立即更新", "以后再说");
	}

	private <T> void showList(String title, List<T> list, AbAdapter<T> adapter, String confirmText, String cancelText) {
		// The adapter gets its rows before the list view takes it, so the first layout already
		// shows them.
		adapter.updateView(list);
		ListView lv = new ListView(context);
		lv.setAdapter(adapter);
		builder(title).setView(lv).setPositiveButton(confirmText, (d, w) -> confirm())
				.setNegativeButton(cancelText, null).show();
	}

	private AlertDialog.Builder builder(String title) {
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		// A null or empty title leaves the dialog without a title.
		if (title != null && title.length() > 0) {
			b.setTitle(title);
		}
		return b;
	}
}

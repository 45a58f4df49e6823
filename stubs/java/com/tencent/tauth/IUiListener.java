// Stand-in for the QQ sign-in SDK (com.tencent.tauth): answer of a QQ call.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}

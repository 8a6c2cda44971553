/*
 * Wraps a view in a focusable, content-sized PopupWindow that closes on touches outside it.
 */
package com.galravio.tool;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class InitpopupWindow {
	Activity activity;

	public InitpopupWindow(Activity activity) {
		this.activity = activity;
	}

	/*点击外部关闭的弹出窗口*/
	public PopupWindow initPopup(View view) {
		PopupWindow pw = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable, here fully transparent, is set so that outside touches can
		// dismiss the window.
		pw.setBackgroundDrawable(new ColorDrawable(0));
		pw.setOutsideTouchable(true);
		return pw;
	}
}

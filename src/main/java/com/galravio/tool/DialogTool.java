/*
 * Creates and shows a loading ProgressDialog at once; the caller keeps the returned dialog and
 * must dismiss it.
 */
package com.galravio.tool;

import android.app.ProgressDialog;
import android.content.Context;

import com.galravio.R;

public class DialogTool {
	Context context;

	public DialogTool(Context context) {
		this.context = context;
	}

	/*显示加载对话框*/
	public ProgressDialog showProgressDialog() {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getString(R.string.loading));
		progressDialog.show();
		return progressDialog;
	}
}

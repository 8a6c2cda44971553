/*
 * A plain TextView subclass that adds only the constructor used when inflating from layout XML.
 */
package com.galravio.main.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/*气泡中的文本*/
public class MyTextView extends TextView {
	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

/*
 * Process-wide registry that maps integer keys to Handlers, so other code can message a screen by
 * key; getHandler returns null when nothing is registered under that key.
 */
package com.galravio.handler;

import android.os.Handler;

import java.util.Hashtable;

/*各界面的Handler登记处,其它部分按键值向界面发消息*/
public class Handlerhelp {
	public static final Handlerhelp instance = new Handlerhelp();
	Hashtable<Integer, Handler> handlers = new Hashtable<Integer, Handler>();

	public void saveHandler(int key, Handler handler) {
		handlers.put(key, handler);
	}

	public void removeHandler(int key) {
		handlers.remove(key);
	}

	public Handler getHandler(int key) {
		return handlers.get(key);
	}
}

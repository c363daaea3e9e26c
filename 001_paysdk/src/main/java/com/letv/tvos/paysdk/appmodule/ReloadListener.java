/*
 * No arguments or result; the implementer decides what reloading means.
 */
package com.letv.tvos.paysdk.appmodule;

/**
 * Action of the button in {@link ReloadDialog}.
 */
public interface ReloadListener {
	void onReload();
}

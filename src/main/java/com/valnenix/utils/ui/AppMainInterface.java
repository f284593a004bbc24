/*
 * Contract for the main container: it shows and closes WindowsBase windows, toggles the main menu,
 * and exposes the current window and a context.
 */
package com.valnenix.utils.ui;

import android.content.Context;

public interface AppMainInterface {
	void showWindow(WindowsBase win);

	void closeWindow(WindowsBase win);

	void showMainMenu(boolean visable);

	WindowsBase getCurrentWindow();

	Context getAppContext();
}

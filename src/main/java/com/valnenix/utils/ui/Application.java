/*
 * Static holder for the AppMainInterface instance, which stays null until something assigns it.
 */
package com.valnenix.utils.ui;

public class Application {
	public static AppMainInterface appMain;
}

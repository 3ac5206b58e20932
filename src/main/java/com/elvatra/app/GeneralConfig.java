/*
 * Mutable static settings for the process: debug and response flags, service endpoints, app
 * version and the background image URL used by loadBackground.
 */
package com.elvatra.app;

public class GeneralConfig {
	public static boolean APP_DEBUG = false;
	public static boolean SHOW_RESPONSE = true;

	public static String EVENT_URL = "https://events.example/service/event.php";
	public static String NOTIFICATION_URL = "https://events.example/service/notification.php";

	public static String BASE_URL = "";
	public static String APP_VERSION = "4.51";
	public static String IMAGE_BACKGROUND = "";
}

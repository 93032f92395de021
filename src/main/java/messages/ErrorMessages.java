/*
 * Reads the default error dialog's title and message from string resources through the application
 * instance, so static code needs no Context.
 */
package messages;

import jp.co.tb.kan4.R;
import jp.gcluster.app.SharedApplication;

/**
 * The texts of the default error dialog.
 */
public final class ErrorMessages
{
	private ErrorMessages() {}

	public static String defaultTitle() {return SharedApplication.getInstance().getString(R.string.error_default_title);}

	public static String defaultMessage() {return SharedApplication.getInstance().getString(R.string.error_default_message);}
}

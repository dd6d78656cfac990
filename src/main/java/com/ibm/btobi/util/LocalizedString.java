package com.ibm.btobi.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * A message of a resource bundle with its arguments, formatted in the
 * default locale when it is shown.
 */
public class LocalizedString
{
	private String key;
	private Object[] arguments;
	private String bundle;

	/**
	 * @param key the key of the message in the bundle
	 * @param arguments the arguments of the message, or null
	 * @param bundle the name of the resource bundle
	 */
	public LocalizedString(String key, Object[] arguments, String bundle)
	{
		this.key = key;
		this.arguments = arguments;
		this.bundle = bundle;
	}

	/**
	 * @return the message text with its arguments
	 */
	public String toString()
	{
		String text = ResourceBundle.getBundle(bundle).getString(key);
		return MessageFormat.format(text, (arguments == null) ? new Object[0] : arguments);
	}
}

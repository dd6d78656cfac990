package com.ibm.btobi.management.deploy;

import com.ibm.btobi.util.LocalizedString;

import java.util.Locale;
import java.util.Vector;

/**
 * The texts of solution deployment, from the AdminMessages bundle.
 */
public class Messages
{
	private static final String BUNDLE = "com.ibm.btobi.trace.AdminMessages";

	public static final LocalizedString ACTIVATE = getLocalized("deploy.phase.activate");
	public static final LocalizedString INSTALL = getLocalized("deploy.phase.install");

	public static final LocalizedString ACTIVATED = getPhased("activate");
	public static final LocalizedString DEACTIVATED = getPhased("deactivate");
	public static final LocalizedString INSTALLED = getPhased("install");
	public static final LocalizedString UNINSTALLED = getPhased("uninstall");
	public static final LocalizedString DISTRIBUTED = getPhased("distribute");
	public static final LocalizedString CLEANED_UP = getPhased("cleanup");
	public static final LocalizedString DEPLOYED = getPhased("deploy");
	public static final LocalizedString REMOVED = getPhased("remove");

	public static final LocalizedString ACTIVATING = getLocalized("deploy.phasing.activate");
	public static final LocalizedString DEACTIVATING = getLocalized("deploy.phasing.deactivate");
	public static final LocalizedString INSTALLING = getLocalized("deploy.phasing.install");
	public static final LocalizedString UNINSTALLING = getLocalized("deploy.phasing.uninstall");
	public static final LocalizedString DISTRIBUTING = getLocalized("deploy.phasing.distribute");
	public static final LocalizedString REDISTRIBUTING = getLocalized("deploy.phasing.redistribute");
	public static final LocalizedString CLEANING_UP = getLocalized("deploy.phasing.cleanup");

	public static final LocalizedString SOLUTION = getLocalized("deploy.object.solution");
	public static final LocalizedString SOLUTION_ELEMENT = getLocalized("deploy.object.element");

	public static final LocalizedString AUTOMATIC = getLocalized("deploy.automaticity.automatic");
	public static final LocalizedString MANUAL = getLocalized("deploy.automaticity.manual");
	public static final LocalizedString PARTLY_MANUAL = getLocalized("deploy.automaticity.partly");
	public static final LocalizedString UNKNOWN = getLocalized("deploy.automaticity.unknown");

	public static LocalizedString getLocalized(String key)
	{
		return getLocalized(key, null);
	}

	public static LocalizedString getLocalized(String key, Object[] arguments)
	{
		return new LocalizedString(key, arguments, BUNDLE);
	}

	/**
	 * @param type a script type (install, activate, deactivate, uninstall)
	 * @return the type's past participle, e.g. "installed"
	 */
	public static LocalizedString getPhased(String type)
	{
		return getLocalized("deploy.phased." + type);
	}

	/**
	 * @param type a script type (install, activate, deactivate, uninstall)
	 * @return the type's present participle, e.g. "installing"
	 */
	public static String getPhasing(String type)
	{
		return getLocalized("deploy.phasing." + type).toString();
	}

	/**
	 * Gives the names of a file's variants for the default locale, from the
	 * least to the most specific: for dir/run.xml in locale en_US,
	 * dir/run.xml, dir/run_en.xml and dir/run_en_US.xml.
	 * @param file the file name
	 * @param separator the separator of the directories in the file name
	 */
	public static String[] getResourceFileNames(String file, String separator)
	{
		int start = file.lastIndexOf(separator);
		start = (start == -1) ? 0 : start + separator.length();
		int dot = file.lastIndexOf('.');
		if(dot < start)
			dot = file.length();
		String base = file.substring(0, dot);
		String extension = file.substring(dot);
		Locale locale = Locale.getDefault();
		String[] parts = {locale.getLanguage(), locale.getCountry(), locale.getVariant()};
		Vector names = new Vector();
		names.addElement(file);
		for(int i = 0; i < parts.length && parts[i].length() > 0; i++)
		{
			base += "_" + parts[i];
			names.addElement(base + extension);
		}
		String[] result = new String[names.size()];
		names.copyInto(result);
		return result;
	}
}

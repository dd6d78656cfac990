package com.ibm.btobi.management.deploy;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Iterator;

/**
 * Files and settings of solution deployment. The element archives are put in
 * the distribute directory (system property btobi.deploy.distribute.dir,
 * default "distribute"), from where the framework downloads them; manual
 * instructions are written to btobi.deploy.manual.dir (default "manual").
 */
public class Utility
{
	/** The distribute directory, ending with a separator; made when missing. */
	public static final String DISTRIBUTE_DIR =
		new File(System.getProperty("btobi.deploy.distribute.dir", "distribute")).getAbsolutePath()
		+ File.separator;
	static
	{
		new File(DISTRIBUTE_DIR).mkdirs();
	}
	/** The URL of the distribute directory, ending with "/". */
	public static final String DISTRIBUTE_BASE_URL =
		new File(DISTRIBUTE_DIR).toURI().toString().replaceFirst("/?$", "/");
	/** The directory of the manual instructions files. */
	public static final String MANUAL_INSTRUCTIONS_DIR =
		new File(System.getProperty("btobi.deploy.manual.dir", "manual")).getAbsolutePath();

	/**
	 * Reads the stream to its end, without closing it.
	 */
	public static byte[] read(InputStream in) throws IOException
	{
		return in.readAllBytes();
	}

	/**
	 * Writes the stream to the file, creating its directories, and closes the stream.
	 */
	public static void save(String file, InputStream in) throws IOException
	{
		save(file, in, false);
	}

	public static void save(String file, byte[] data) throws IOException
	{
		save(file, new ByteArrayInputStream(data), false);
	}

	public static void save(String file, byte[] data, boolean append) throws IOException
	{
		save(file, new ByteArrayInputStream(data), append);
	}

	/**
	 * Appends the stream to the file, creating it and its directories, and closes the stream.
	 */
	public static void append(String file, InputStream in) throws IOException
	{
		save(file, in, true);
	}

	private static void save(String file, InputStream in, boolean append) throws IOException
	{
		final String methodName = "save(String, InputStream, boolean)";
		Tracer.writeEntry(Utility.class.getName(), methodName, file, String.valueOf(append));
		try
		{
			File parent = new File(file).getAbsoluteFile().getParentFile();
			if(parent != null)
				parent.mkdirs();
			OutputStream out = new FileOutputStream(file, append);
			try
			{
				in.transferTo(out);
			}
			finally
			{
				out.close();
			}
		}
		finally
		{
			in.close();
		}
		Tracer.writeExit(Utility.class.getName(), methodName);
	}

	/**
	 * @return the first object of the collection, or null if it is null or empty
	 */
	public static Object getFirstObject(Collection collection)
	{
		if(collection == null)
			return null;
		Iterator i = collection.iterator();
		return i.hasNext() ? i.next() : null;
	}
}

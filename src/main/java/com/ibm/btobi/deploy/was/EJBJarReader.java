package com.ibm.btobi.deploy.was;

import com.ibm.epic.trace.client.EpicTraceClient;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;

public class EJBJarReader 
{

  private String jarName;
  private File jarFile;
  private String resourceDir;
  private int maxEntrySize;
  private EpicTraceClient adminTracer;
  private EpicTraceClient serviceTracer;


  // @(#) src/java/com/ibm/btobi/deploy/was/EJBJarReader.java, BPIP.deploy, M210, M210-L010611 1.11.1.2 01/06/07 13:14:32
  public static final String cmvcID = "@(#) src/java/com/ibm/btobi/deploy/was/EJBJarReader.java, BPIP.deploy, M210, M210-L010611 1.11.1.2 01/06/07 13:14:32";

  public static final String copyrightNotice = 
    "(C) Copyright Example Vendor 2001";

  
  public EJBJarReader(String resourceDirName, String jarFileName, EpicTraceClient serviceTracer, EpicTraceClient adminTracer) throws 
IOException 
  {
    this.resourceDir = resourceDirName;
    this.jarName = jarFileName;
    this.jarFile = new File(jarFileName);
    
    this.serviceTracer = serviceTracer;
    this.adminTracer = adminTracer;
    
    JarInputStream jar = new JarInputStream(new FileInputStream(this.jarFile));
    try
    {
      ZipEntry entry = jar.getNextJarEntry();

      int maxSize = 0;

      while (entry != null)
      {
        jar.closeEntry();
        int size = (int) entry.getSize();
        maxSize = (size > maxSize) ? size : maxSize;
        entry = jar.getNextJarEntry();
      }
    
      this.maxEntrySize = maxSize + 1;
    } finally
    {
      jar.close();
    }
  }

  /**
   * This method looks inside the EJB Jar file and searches for .class files
   * which start with classNamePrefix.
   * @param classNamePrefix the prefix of the the class file
   * @return an array containing the path names of the files which matched the search
   * @throws FileNotFoundException if the file being searched for does not exist in
   *                               the EJB Jar file
   */
   public String[] findClassFiles(String classNamePrefix) throws IOException
   {
    if (serviceTracer.isLogging) {
      String argString = "String = " + classNamePrefix;
      serviceTracer.writeTrace(1L, this, "findClassFiles(String)", "common.entry", new String[] { "findClassFiles", argString });
    }

    Set nameSet = new HashSet();
    
    JarInputStream jar = new JarInputStream(new FileInputStream(jarFile));
    ZipEntry entry = jar.getNextJarEntry();
    
    while (entry != null)
    {
      String name = entry.getName();
      File file = new File(name);
      String fileName = file.getName();

      if (fileName.startsWith(classNamePrefix) && fileName.endsWith(".class"))
      {
        nameSet.add(name);
      }

      entry = jar.getNextJarEntry();
    }

    jar.close();

    //throw an exception if there are no files with the prefix name
    if (nameSet.isEmpty())
    {
      adminTracer.writeTrace(4L, this, "findClassFiles(String startsWith)", "BIZ2556E", new String[] {classNamePrefix, jarName});
      throw new FileNotFoundException();
    }

    if (serviceTracer.isLogging) {
      serviceTracer.writeTrace(1L, this, "findClassFiles(String)", "common.exit", new String[] { "findClassFiles", "String[]" });
    }
    
    return (String[]) nameSet.toArray(new String[0]);
  }

  
  /**
   * This method looks inside the EJB Jar file and searches for a java
   * serialized file which matches the entryName String.
   * If this file does not exist throw a FileNotFoundException.
   * @param entryName the name of the entry being searched for
   * @return an ObjectInputStream over the contents of the file
   * @throws FileNotFoundException if the file being searched for does not exist in
   *                               the EJB Jar file
   */
  private ObjectInputStream getFileWithName(String entryName) throws IOException
  {
    if (serviceTracer.isLogging) {
      String argString = "String = " + entryName;
      serviceTracer.writeTrace(1L, this, "getFileWithName(String)", "common.entry", new String[] { "getFileWithName", argString });
    }
    
    JarInputStream inStream = new JarInputStream(new FileInputStream(jarFile));

    ZipEntry entry = inStream.getNextJarEntry();
    
    // Search the Jar file until the entry with the given name is found.
    while (entry != null && !(entry.getName().equals(entryName)))
    {
      entry = inStream.getNextJarEntry();
    }

    //throw an exception if desired file not found
    if (entry == null)
    {
      inStream.close();
      adminTracer.writeTrace(4L, this, "getFileWithName(String fileName)", "BIZ2554E", new String[] { entryName, jarName });
      throw new FileNotFoundException();
    }

    int bytesRead = 0;
    int totalBytes = 0;

    // create a buffer that is a larger size then the contents of any entry.
    byte[] byteBuffer = new byte[maxEntrySize];
    
    try
    {
      while (bytesRead != -1)
      {
        bytesRead = inStream.read(byteBuffer, totalBytes, byteBuffer.length - totalBytes);
        if (bytesRead != -1)
        {
          totalBytes += bytesRead;
        }
      }
    } finally
    {
      // close the stream after it's done being read
      inStream.close();
    }
    
    // copy total bytes read into a byte array that will be returned to the caller.
    byte[] copiedBytes = new byte[totalBytes];
    
    for (int i = 0; i < totalBytes; i++)
    {
      copiedBytes[i] = byteBuffer[i];
    }
    
    //convert the byte array to a ObjectInputStream so we can de serialize
    ByteArrayInputStream byteStream = new ByteArrayInputStream(copiedBytes);
    ObjectInputStream objStream = new ObjectInputStream(byteStream);

    try
    {
      // This is done just to test if the contents are serialized objects or not
      objStream.readObject(); 
    } catch (ClassNotFoundException e)
    {
      // There are two scenarios.
      // 1. The class is indeed a serializable file and there was just a problem
      //    deserializing the object.
      // 2. The class is not serialized and if it is null just ignore it
      //    The current implementation of this method will be used to unjar EJB files.
      //    These files typically are named home.ser and remote.ser.  But sometimes 
      //    there are also class files also named home.class and remote.class. These 
      //    files are also included in the EJB Jar so we must move these class files
      //    to a directory too.
      //
      // Here is how the names are generated
      //   Desired Value     - File name
      //   home interface    - <Bean Name>Home.class or <Bean Name>Home.ser
      //   remote interface  - <Bean Name>.class or <Bean Name>.ser

      String baseName = new File(entryName).getName();
      int endIndex = baseName.length() - 4;
      String classNamePrefix = baseName.substring(0, endIndex);
      String[] classFileNames = findClassFiles(classNamePrefix);

      // Run through all the found class files and unjar them
      for (int i = 0; i < classFileNames.length; i++)
      {
        File out = new File(resourceDir, classFileNames[i]);
        if (!isInsideResourceDir(out))
        {
          throw new IOException("Entry outside of target directory: " + classFileNames[i]);
        }
        unJarFile(classFileNames[i], out);
      }
      
    }

    // At this point I know that the file I have the byteArray of has an .ser
    // extension and is a valid serialized object and not a class file.
    byteStream = new ByteArrayInputStream(copiedBytes);
    objStream = new ObjectInputStream(byteStream);

    if (serviceTracer.isLogging) {
      String retString = "ObjectInputStream = " + objStream;
      serviceTracer.writeTrace(1L, this, "getFileWithName(String)", "common.exit", new String[] { "getFileWithName", retString });
    }
    
    return objStream;

  }

  private boolean isInsideResourceDir(File file) throws IOException
  {
    String basePath = new File(resourceDir, ".").getCanonicalPath();
    if (!basePath.endsWith(File.separator))
    {
      basePath = basePath + File.separator;
    }
    return file.getCanonicalPath().startsWith(basePath);
  }

  

  /**
   * This method looks inside the EJB Jar file and searches for a java
   * serialized file which ends with fileNameEndsWith.  It will unjar
   * all the contents which end with this string and expect that they
   * contain serialized data.
   * Each entry's data is collected into a Vector in the order it was
   * retrieved.
   * 
   * @param fileNameEndsWith the ending string of the file being searched for
   * @return a Vector of ObjectInputStreams over the serialized data.
   * @throws FileNotFoundException if the file being searched for does not exist in
   *                               the EJB Jar file
   */
  public Vector getFilesThatEndsWith(String fileNameEndsWith) throws IOException
  {

    if (serviceTracer.isLogging) {
      String argString = "String = " + fileNameEndsWith;
      serviceTracer.writeTrace(1L, this, "getFilesThatEndsWith(String)", "common.entry", new String[] { "getFilesThatEndsWith", argString });
    }
    
    // Under the hood this just calls getFileWithName
    // I just return a vector of the streams that were created from
    // the serialized data that we just unjarred.
	
    String fileName = "";
    Vector objectVector = new Vector();
    
    JarInputStream jar = new JarInputStream(new FileInputStream(jarFile));
    try
    {
      ZipEntry entry = jar.getNextJarEntry();
    
      while (entry != null)
      {
        if (!(entry.getName().endsWith(fileNameEndsWith)))
        {
          entry = jar.getNextJarEntry();
		  continue;
        }

	    String fullFileName = entry.getName();
        File file = new File(fullFileName);
        fileName = file.getName();
	  

	    ObjectInputStream ois = this.getFileWithName(fullFileName);
		
        objectVector.add(ois);
	  
        entry = jar.getNextJarEntry();      
      }
    } finally
    {
      jar.close();
    }

    //throw an exception if there are no files with the ending string
    if (fileName.equals(""))
    {
      adminTracer.writeTrace(4L, this, "getFilesThatEndsWith(String endsWith)", "BIZ2555E", new String[] { fileNameEndsWith, jarName });
      throw new FileNotFoundException();
    }

    if (serviceTracer.isLogging) {
      String retString = "Vector = " + objectVector;
      serviceTracer.writeTrace(1L, this, "getFilesThatEndsWith(String)", "common.exit", new String[] { "getFilesThatEndsWith", retString });
    }
    
    return objectVector;
  }



  /**
   * This method looks inside the EJB Jar file and searches for the entry
   * which matches fileName.  It will unjar the contents of this entry
   * and write them to the given destination file.  If this entry does
   * not exist throw a FileNotFoundException.
   * 
   * @param fileName the name of the file searched for
   * @param dest the destination file to write an exact copy of the
   * entry to.
   * @throws FileNotFoundException if the file being searched for does not exist in
   *                               the EJB Jar file
   */
  public void unJarFile(String fileName, File dest) throws IOException
  {
    if (serviceTracer.isLogging) {
      String argString = "String = " + fileName + ", File = " + dest;
      serviceTracer.writeTrace(1L, this, "unJarFile(String,File)", "common.entry", new String[] { "unJarFile", argString });
    }
    
    JarInputStream jar = new JarInputStream(new FileInputStream(jarFile));

    ZipEntry entry = jar.getNextJarEntry();
    
    // Search the Jar file until the entry with the given name is found.
    while (entry != null && !(entry.getName().equals(fileName)))
    {
        entry = jar.getNextJarEntry();
    }

    if (entry == null)
    {
      jar.close();
      adminTracer.writeTrace(4L, this, "unJarFile(String fileName, File dest)", "BIZ2554E", new String[] { fileName, jarName });
      throw new FileNotFoundException();
    }

    //unjar all the contents to a byte array
    int bytesRead = 0;
    int totalBytes = 0;
    
    byte[] byteBuffer = new byte[maxEntrySize];

    try
    {
      while (bytesRead != -1)
      {
        bytesRead = jar.read(byteBuffer, totalBytes, byteBuffer.length - totalBytes);
        if (bytesRead != -1)
        {
          totalBytes += bytesRead;
        }
      }
    } finally
    {
      jar.close();
    }
    
    byte[] copiedBytes = new byte[totalBytes];
    
    for (int i = 0; i < totalBytes; i++)
    {
      copiedBytes[i] = byteBuffer[i];
    }

    //If subdirectories needed first create the parent structure

    File absoluteDest = dest.getAbsoluteFile();
    File rootDir = absoluteDest.getParentFile();
    if (rootDir != null) {
      rootDir.mkdirs();
    }

    //write the contents out to the destination file
    FilterOutputStream os = null;
    os = new BufferedOutputStream(new FileOutputStream(absoluteDest));
    try
    {
      os.write(copiedBytes);
    } finally
    {
      os.close();
    }

    if (serviceTracer.isLogging) {
      serviceTracer.writeTrace(1L, this, "unJarFile(String fileName, File dest)", "common.exitVoid" );
    }

  }
}

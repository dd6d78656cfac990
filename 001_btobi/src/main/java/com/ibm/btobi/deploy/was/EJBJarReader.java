package com.ibm.btobi.deploy.was;

import com.ibm.epic.trace.client.EpicTraceClient;
import com.ibm.logging.Gate;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;

/*****************************************************************************
  * A utility that reads files contained in a jar archive.
  *****************************************************************************/

public class EJBJarReader {
  private String jarName;
  private File jarFile;
  private String resourceDir;
  private int maxEntrySize;

  private EpicTraceClient adminTracer;
  private EpicTraceClient serviceTracer;

  public static final String cmvcID
                                       = "@(#) src/java/com/ibm/btobi/deploy/was/EJBJarReader.java, BPIP.deploy, M210, M210-L010611.1 1.11.1.2 01/06/07 13:14:32";
  public static final String copyrightNotice
                                       = "(C) Copyright IBM Corp. 2001";

  /****************************************************************************
    * Constructor for the class that reads a jar.
    * The constructor calculates the max size of an entry in the jar  file.
    * 
    * @param resourceDir String the name of the directory to extract resources
    *                       to, eg $(serverRoot)/temp/$(myServer)/myContainer
    * @param jarName String the name of the jar file
    *****************************************************************************/
  public EJBJarReader(String resourceDir, String jarName, 
                      EpicTraceClient serviceTracer,
                      EpicTraceClient adminTracer) throws IOException {

    this.resourceDir = resourceDir;
    this.jarName = jarName;
    this.jarFile = new File(jarName);
    this.serviceTracer = serviceTracer;
    this.adminTracer = adminTracer;

    JarInputStream jis = new JarInputStream(
                             new FileInputStream(jarFile));
    ZipEntry ze = jis.getNextJarEntry();
    maxEntrySize = 0;
    while (ze != null) {
      jis.closeEntry();
      int entrySize = (int)ze.getSize();
      maxEntrySize = entrySize > maxEntrySize ? entrySize : maxEntrySize;

      ze = jis.getNextJarEntry();
    }
    jis.close();
    maxEntrySize = maxEntrySize + 1; 
  }

  /****************************************************************************
    * Returns a String array containing the names of class files in
    * the archive that begin with <code>firstInName</code>. If no such class
    * file is located, a FileNotFoundException is thrown.
    *****************************************************************************/
  public String[] findClassFiles(String firstInName) throws java.io.IOException {
    if (((Gate)serviceTracer).isLogging) {
      String methodInput = new StringBuffer("String = ").append(firstInName).toString();
      serviceTracer.writeTrace(1L, this,
                        "findClassFiles(String)",
                        "common.entry",
                        new String[] { "findClassFiles", methodInput });
    }
    Set classFiles = new HashSet();

    JarInputStream jis = new JarInputStream(
                             new FileInputStream(jarFile));
    ZipEntry ze = jis.getNextJarEntry();
    while (ze != null) {
      String fullPath = ze.getName();
      File file = new File(fullPath);
      String bareName = file.getName();
      if (bareName.startsWith(firstInName) && bareName.endsWith(".class")) {
        classFiles.add(fullPath);
      }
      ze = jis.getNextJarEntry();
    }
    if (classFiles.isEmpty()) {
      adminTracer.writeTrace(4L, this,
                         "findClassFiles(String startsWith)",
                         "BIZ2556E",
                         new String[]{firstInName,jarName});
      throw new FileNotFoundException();
    }
    jis.close();
    if (((Gate)serviceTracer).isLogging) {
      serviceTracer.writeTrace(1L, this,
                               "findClassFiles(String)",
                               "common.exit",
                               new String[] { "findClassFiles", "String[]" });
    }

    return (String[])classFiles.toArray(new String[0]);
  }  

  /****************************************************************************
    *   Returns an ObjectInputStream containing the entry called
    *   <code>fileName</code>.
    *
    *   If the entry's classes cannot be resolved, the class files that
    *   belong to it are extracted to the disk.
    *****************************************************************************/
  private ObjectInputStream getFileWithName(String fileName) 
     throws java.io.IOException {
    if (((Gate)serviceTracer).isLogging) {
      String methodInput = new StringBuffer("String = ").append(fileName).toString();
      serviceTracer.writeTrace( 1L, this,
                          "getFileWithName(String)",
                          "common.entry",
                          new String[] { "getFileWithName", methodInput });
    }
    JarInputStream jis = new JarInputStream(
                              new FileInputStream(jarFile));
    ZipEntry ze = jis.getNextJarEntry();
    while (ze != null && !ze.getName().endsWith(fileName)) {
	    ze = jis.getNextJarEntry();
    }
    if (ze == null) {
      adminTracer.writeTrace(4L, this,
                               "getFileWithName(String fileName)",
                               "BIZ2554E",
                               new String[] {fileName,jarName});
      throw new FileNotFoundException();
    }
    int total = 0;
    int read = 0;
    byte [] bytes = new byte[maxEntrySize];
    // Read the data of the entry from the jar file into a byte[].
    while (read != -1) {
      read = jis.read(bytes, total, bytes.length - total);
      if (read != -1) {
        total += read;
      }
    }

    jis.close();

    byte [] theseBytes = new byte[total];
    for (int i=0;i<total;i++) {
      theseBytes[i] = bytes[i];
    }

    ByteArrayInputStream bais = new ByteArrayInputStream(theseBytes);
    ObjectInputStream ois = new ObjectInputStream(bais);

    try {
      ois.readObject();
    }
    catch (ClassNotFoundException e) {
      // Get the names of all the class files that belong to this one
      String[] classNames = findClassFiles(fileName.substring(0,fileName.length()-4));
      for (int i=0;i<classNames.length;i++) {
        File jarredClassFile = new File(resourceDir,classNames[i]);
        unJarFile(classNames[i],jarredClassFile);
      }
    }
    ByteArrayInputStream bais2 = new ByteArrayInputStream(theseBytes);
    ObjectInputStream ois2 = new ObjectInputStream(bais2);
    if (((Gate)serviceTracer).isLogging) {
      String methodOutput = new StringBuffer("ObjectInputStream = ").append(ois2).toString();
      serviceTracer.writeTrace(1L, this,
                               "getFileWithName(String)",
                               "common.exit",
                               new String[] { "getFileWithName", methodOutput });
    }
    return ois2;
  }

  /*****************************************************************************
    * Returns a java.util.Vector of ObjectInputStream containing the entries 
    * ending with <code>endsWith</code>.  Each returned ObjectInputStream 
    * contains the 
    * data from one entry in the jar file, and may be deserialised with
    * <code>(JavaType)(java.io.ObjectInputStream.readObject())</code>.
    *****************************************************************************/

  public Vector getFilesThatEndsWith(String endsWith) throws java.io.IOException {
    if (((Gate)serviceTracer).isLogging) {
      String methodInput = new StringBuffer("String = ").append(endsWith).toString();
      serviceTracer.writeTrace(1L, this,
                                "getFilesThatEndsWith(String)",
                                "common.entry",
                                new String[] { "getFilesThatEndsWith", methodInput });
    }
    String fileName = "";
    Vector files = new Vector();

    JarInputStream jis = new JarInputStream(
                             new FileInputStream(jarFile));
    ZipEntry ze = jis.getNextJarEntry();
    while (ze != null) {
      if (ze.getName().endsWith(endsWith)) {
        String fullPath = ze.getName();
        File file = new File(fullPath);
	fileName = file.getName();
        files.add(getFileWithName(fileName));
      }
      ze = jis.getNextJarEntry();
    }
    if (fileName.equals("")) {
      adminTracer.writeTrace(4L, this,
                             "getFilesThatEndsWith(String endsWith)",
                             "BIZ2555E",
                             new String[] {endsWith,jarName});
      throw new FileNotFoundException();
    }
    jis.close();
    if (((Gate)serviceTracer).isLogging) {
      String methodOutput = new StringBuffer("Vector = ").append(files).toString();
      serviceTracer.writeTrace(1L, this,
                                "getFilesThatEndsWith(String)",
                                "common.exit",
                                new String[] { "getFilesThatEndsWith", methodOutput });
    }
    return files;
  }

  /*****************************************************************************
    *   Extracts the entry called <code>fileName</code> to the disk.
    *****************************************************************************/
  public void unJarFile(String fileName, File dest) throws java.io.IOException {
    if (((Gate)serviceTracer).isLogging) {
      String methodInput = new StringBuffer("String = ").append(fileName).
                           append(", File = ").append(dest).toString();
      serviceTracer.writeTrace(1L, this,
                                "unJarFile(String,File)",
                                "common.entry",
                                new String[] { "unJarFile", methodInput });
    }
    // Locate the entry we want in the jar file.
    JarInputStream jis = new JarInputStream(
                              new FileInputStream(jarFile));
    ZipEntry ze = jis.getNextJarEntry();
    while ((ze != null) && !ze.getName().equals(fileName)) {
      ze = jis.getNextJarEntry();
    }
    if (ze == null) {
      adminTracer.writeTrace(4L, this,
                                "unJarFile(String fileName, File dest)",
                                "BIZ2554E",
                                new String[] {fileName,jarName});
      throw new FileNotFoundException();
    }
      
    int total = 0;
    int read = 0;
    byte [] bytes = new byte[maxEntrySize];

    // Read the data of the entry from the jar file into a byte[].
    while (read != -1) {
      read = jis.read(bytes, total, bytes.length - total);
      if (read != -1) {
        total += read;
      }
    }
    jis.close();
    byte [] theseBytes = new byte[total];
    for (int i=0;i<total;i++) {
      theseBytes[i] = bytes[i];
    }

    // Make sure there are directories in place to house the file
    dest = dest.getAbsoluteFile();
    File parent = dest.getParentFile();
    if (parent != null) {
      parent.mkdirs();
    }
    
    BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(dest));
    fos.write(theseBytes);
    fos.close();
    if (((Gate)serviceTracer).isLogging) {
      serviceTracer.writeTrace(1L, this,
                                "unJarFile(String fileName, File dest)",
                                "common.exitVoid");
    }
  }
}

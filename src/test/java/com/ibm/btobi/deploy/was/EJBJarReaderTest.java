/*
 * Writes a small jar into a temporary directory and checks EJBJarReader against it. The reader
 * opens every entry with a given suffix as an object stream in jar order, finds class entries by a
 * name fragment and extracts one entry to a file. When nothing matches, it throws
 * FileNotFoundException and writes a message to the DEPLOY_ADMIN trace.
 */
package com.ibm.btobi.deploy.was;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.btobi.trace.TraceFactory;
import com.ibm.btobi.trace.Tracer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Vector;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EJBJarReaderTest
{
  @TempDir
  Path dir;

  private EJBJarReader reader() throws Exception
  {
    File jar = dir.resolve("beans.jar").toFile();
    JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
    // Two of these end in Order.ser, one nested under bank/, so matching is by suffix on the full
    // entry name and keeps both.
    String[] sers = { "ejb/AccountHome.ser", "ejb/BigOrder.ser", "bank/ejb/Order.ser", "ejb/Order.ser" };
    for (int i = 0; i < sers.length; i++) {
      out.putNextEntry(new ZipEntry(sers[i]));
      // A new ObjectOutputStream per entry gives each entry its own stream header, which is what
      // the per-entry ObjectInputStream reads; flush rather than close, because closing would
      // close the jar stream.
      ObjectOutputStream oos = new ObjectOutputStream(out);
      oos.writeObject("bean " + i);
      oos.flush();
    }
    // Index 2 is ejb/Order.class, so its content is "class 2", as the extraction check below
    // expects.
    String[] classes = { "ejb/AccountHome.class", "ejb/AccountBean.class", "ejb/Order.class" };
    for (int i = 0; i < classes.length; i++) {
      out.putNextEntry(new ZipEntry(classes[i]));
      out.write(("class " + i).getBytes());
    }
    out.close();
    Tracer service = TraceFactory.getTracer("DEPLOY_SERVICE");
    return new EJBJarReader(dir.resolve("work").toString(), jar.getPath(), service, TraceFactory.getTracer("DEPLOY_ADMIN"));
  }

  @Test
  void readsSerializedEntriesClassesAndExtracts() throws Exception
  {
    EJBJarReader reader = reader();
    Vector streams = reader.getFilesThatEndsWith(".ser");
    // Element i must read back as "bean i", so the streams come back in the order the entries were
    // written.
    assertEquals(4, streams.size());
    for (int i = 0; i < 4; i++) {
      assertEquals("bean " + i, ((ObjectInputStream) streams.get(i)).readObject());
    }

    String[] found = reader.findClassFiles("Account");
    // Sorted so the check does not depend on the order findClassFiles returns its matches in.
    Arrays.sort(found);
    assertArrayEquals(new String[] { "ejb/AccountBean.class", "ejb/AccountHome.class" }, found);

    // The out directory is never created by the test, so unJarFile must create the destination's
    // parent itself.
    File dest = dir.resolve("out/Order.class").toFile();
    reader.unJarFile("ejb/Order.class", dest);
    assertEquals("class 2", Files.readString(dest.toPath()));
  }

  @Test
  void missingEntriesRaiseFileNotFound() throws Exception
  {
    EJBJarReader reader = reader();
    File adminTrace = new File(System.getProperty("btobi.trace.dir"), "DEPLOY_ADMIN.trc");
    assertThrows(FileNotFoundException.class, () -> reader.getFilesThatEndsWith(".xml"));
    String trace = Files.readString(adminTrace.toPath());
    // The message names the suffix and the full path of the jar that was searched.
    assertTrue(trace.contains("BIZ2555E No entry ending with .xml is in the jar file " + dir.resolve("beans.jar")));
    assertThrows(FileNotFoundException.class, () -> reader.findClassFiles("Customer"));
    assertThrows(FileNotFoundException.class, () -> reader.unJarFile("ejb/Customer.class", dir.resolve("x").toFile()));
  }
}

/*
 * Copies a single file for the deploy plug-ins, checking the input first and tracing each refusal
 * through the admin tracer at level 4 before throwing an IOException.
 */
package com.ibm.btobi.deploy;

import com.ibm.epic.trace.client.EpicTraceClient;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File handling for the deploy plug-ins.
 */
public class ResourceUtility
{
  private EpicTraceClient adminTracer;

  public ResourceUtility(EpicTraceClient adminTracer)
  {
    this.adminTracer = adminTracer;
  }

  /**
   * Copies the file src to dest, creating the directories above dest.
   * @throws IOException if src is not a file, dest is src, or the copy fails
   */
  public void copyFile(File src, File dest) throws IOException
  {
    if (src == null || dest == null || !src.isFile()) {
      if (adminTracer.isLogging) {
        adminTracer.writeTrace(4L, this, "copyFile(File,File)", Messages.ADMIN_FRAMEWORK_RESOURCE_UTILITY_INVALID_INPUT,
                               new String[] { String.valueOf(src), String.valueOf(dest) });
      }
      throw new IOException(String.valueOf(src));
    }
    // Comparing canonical files catches a copy onto itself through another spelling of the same
    // path, such as a/x and a/../a/x.
    if (src.getCanonicalFile().equals(dest.getCanonicalFile())) {
      if (adminTracer.isLogging) {
        adminTracer.writeTrace(4L, this, "copyFile(File,File)", Messages.ADMIN_FRAMEWORK_RESOURCE_UTILITY_COPY_SELF,
                               new String[] { src.getPath() });
      }
      throw new IOException(src.getPath());
    }
    // The absolute file is used so that a bare name such as out.txt yields the working directory
    // as parent instead of null.
    File parent = dest.getAbsoluteFile().getParentFile();
    if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
      if (adminTracer.isLogging) {
        adminTracer.writeTrace(4L, this, "copyFile(File,File)", Messages.ADMIN_FRAMEWORK_RESOURCE_UTILITY_MKDIRS,
                               new String[] { parent.getPath() });
      }
      throw new IOException(parent.getPath());
    }
    // Replaces an existing dest; without the option Files.copy would throw
    // FileAlreadyExistsException.
    Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }
}

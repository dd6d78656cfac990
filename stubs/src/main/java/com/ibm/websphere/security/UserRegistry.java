/*
 * Stand-in for the application server's user registry: a properties file of
 * user=password lines, read at each check.
 */
package com.ibm.websphere.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class UserRegistry
{
  private File file;

  /**
   * @throws IOException if the registry file cannot be read
   */
  public UserRegistry(File file) throws IOException
  {
    this.file = file;
    users();
  }

  /**
   * True when the registry has the user with the password.
   */
  public boolean checkPassword(String user, String password)
  {
    try {
      String known = users().getProperty(user);
      return known != null && known.equals(password);
    } catch (IOException e) {
      return false;
    }
  }

  private Properties users() throws IOException
  {
    Properties users = new Properties();
    InputStream in = new FileInputStream(file);
    try {
      users.load(in);
    } finally {
      in.close();
    }
    return users;
  }
}

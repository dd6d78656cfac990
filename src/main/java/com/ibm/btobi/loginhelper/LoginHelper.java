package com.ibm.btobi.loginhelper;

import com.ibm.websphere.security.UserRegistry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.omg.SecurityLevel2.LoginFailed;

/**
 * Logs in to the application server's security. The security configuration
 * is the properties file that the system property com.ibm.CORBA.ConfigURL
 * names: securityEnabled=true and userRegistry, the file of the server's
 * user registry, give the security context.
 */
public class LoginHelper
{
  private UserRegistry registry;

  /**
   * @throws IllegalStateException if the security configuration gives no security context
   */
  public LoginHelper()
  {
    String configURL = System.getProperty("com.ibm.CORBA.ConfigURL");
    Properties config = new Properties();
    try {
      InputStream in = new URL(configURL).openStream();
      try {
        config.load(in);
      } finally {
        in.close();
      }
      if (!"true".equals(config.getProperty("securityEnabled")) || config.getProperty("userRegistry") == null) {
        throw new IllegalStateException("No security context in " + configURL);
      }
      registry = new UserRegistry(new File(config.getProperty("userRegistry")));
    } catch (IOException e) {
      throw new IllegalStateException("No security context in " + configURL + ": " + e);
    }
  }

  /**
   * Logs the user in.
   * @throws LoginFailed if the server does not accept the user and password
   */
  public void login(String user, String password) throws LoginFailed
  {
    if (!registry.checkPassword(user, password)) {
      throw new LoginFailed("The user registry does not accept the password of " + user);
    }
  }
}

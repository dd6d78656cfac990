/*
 * Stand-in for the CORBA security exception thrown when a login is refused.
 */
package org.omg.SecurityLevel2;

public class LoginFailed extends Exception
{
  public LoginFailed(String reason)
  {
    super(reason);
  }
}

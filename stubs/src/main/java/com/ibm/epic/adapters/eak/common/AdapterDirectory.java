/*
 * Stand-in for the messaging adapter kit's directory access: reads entries
 * of the LDAP directory that the system property btobi.ldap.url names
 * (default ldap://localhost:18300), anonymously, through JNDI.
 */
package com.ibm.epic.adapters.eak.common;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

public class AdapterDirectory
{
  /**
   * Returns, for each attribute name, the values (String or byte[]) of that attribute of the
   * entry dn; an attribute the entry lacks gives { null }.
   * @exception AdapterException if the directory cannot be read or has no entry dn.
   */
  public Object[] getQueryResult(String dn, String[] attributeNames) throws AdapterException
  {
    Hashtable env = new Hashtable();
    env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
    env.put(Context.PROVIDER_URL, System.getProperty("btobi.ldap.url", "ldap://localhost:18300"));
    try {
      DirContext context = new InitialDirContext(env);
      try {
        Attributes attributes = context.getAttributes(dn, attributeNames);
        Object[] result = new Object[attributeNames.length];
        for (int i = 0; i < attributeNames.length; i++) {
          Attribute attribute = attributes.get(attributeNames[i]);
          Object[] values = new Object[(attribute != null) ? attribute.size() : 1];
          for (int j = 0; attribute != null && j < values.length; j++)
            values[j] = attribute.get(j);
          result[i] = values;
        }
        return result;
      } finally {
        context.close();
      }
    } catch (NamingException e) {
      throw new AdapterException("Directory read of " + dn + " failed: " + e);
    }
  }
}

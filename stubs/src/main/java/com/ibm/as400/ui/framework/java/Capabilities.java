/*
 * Stand-in for the OS/400 UI framework's Capabilities: what a data bean
 * declares it can do for its panels. The platform console's bean declares
 * none (it returns null), so this stand-in holds nothing.
 */
package com.ibm.as400.ui.framework.java;

public class Capabilities
{
}

/*
 * Starts the master MBean server from a config file written to a temporary root and registers an
 * MBeanServerProxy on it. It then drives the FireMethod button twice on the Swing event thread:
 * once on an operation that succeeds, and once on an MBean name that is not registered. press sets
 * FireMethod's static target fields, fires the button, reads the name and label of each showing
 * window, then closes it with its button. The failing call must also write BIZ1664E with the MBean
 * name to the EXPLORER_ADMIN trace.
 */
package com.ibm.btobi.management.console;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.ibm.btobi.management.framework.agent.BtoBIMBeanServerFactory;
import com.ibm.btobi.management.framework.jmx.MBeanServerProxy;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ResourceBundle;

import javax.management.MBeanOperationInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The method button of the platform console on the master MBean server (this JVM's, as an
 * agent makes it): the panel shown, read and closed as a user would. Needs a display
 * (.ci/run starts Xvfb).
 */
@Timeout(60)
class FireMethodTest
{
  /**
   * The Master domain matches defaultDomain in the properties written below.
   */
  static final String PROXY = "Master:type=MBeanServerProxy,name=A";

  @TempDir
  Path dir;

  @Test
  void panelsShowResultOrFailure() throws Exception
  {
    // The test is skipped, not failed, when no display is available.
    assumeFalse(GraphicsEnvironment.isHeadless(), "no display: set DISPLAY (Xvfb)");
    Files.createDirectories(dir.resolve("config"));
    Files.writeString(dir.resolve("config/btobi_sysmgmt.properties"), "jmxHost=127.0.0.1\njmxPort=19020\ndefaultDomain=Master\n");
    System.setProperty("root.path", dir.toString());
    System.setProperty("btobi.master.agent", "127.0.0.1:19020");
    MBeanServer master = BtoBIMBeanServerFactory.getMBeanServer();
    // The proxy's remote server name is the address given here, which the first press expects
    // back.
    master.registerMBean(new MBeanServerProxy("127.0.0.1:19021"), new ObjectName(PROXY));

    // a getter invoked as an operation: the index of an operation with its (empty) signature
    MBeanOperationInfo[] operations = master.getMBeanInfo(new ObjectName(PROXY)).getOperations();
    // Picks the first operation with no parameters; if none had an empty signature, the loop would
    // throw ArrayIndexOutOfBoundsException.
    int index = 0;
    while (operations[index].getSignature().length > 0) {
      index++;
    }
    assertEquals("OperationCompleted: 127.0.0.1:19021", press(PROXY, index, "getRemoteServerName"));

    Path admin = Path.of(System.getProperty("btobi.trace.dir"), "EXPLORER_ADMIN.trc");
    // Size 0 when the trace is missing, so substring later starts at the beginning.
    long before = Files.exists(admin) ? Files.size(admin) : 0;
    // Master:type=None is not registered, so the panel must show the BIZ1670E text from the
    // AdminMessages bundle.
    assertEquals("OperationFailed: " + ResourceBundle.getBundle("com.ibm.btobi.trace.AdminMessages").getString("BIZ1670E"),
        press("Master:type=None", 0, "getRemoteServerName"));
    String written = Files.readString(admin).substring((int) before);
    assertTrue(written.contains("BIZ1664E") && written.contains("Master:type=None"), written);
  }

  /** Presses the button, then reads the panel it shows (name: label) and presses its OK button. */
  static String press(String name, int methodIndex, String methodName) throws Exception
  {
    // FireMethod takes its target from these static setters, so all four must be set before the
    // button is pressed.
    FireMethod.setMBeanName(new ObjectName(name));
    FireMethod.setMethodIndex(methodIndex);
    FireMethod.setMethodName(methodName);
    FireMethod.setParameters(new Object[] { null });
    String[] shown = new String[1];
    // Runs on the event thread, which Swing requires; the loop can only find the panel if
    // actionPerformed returns while the panel is still showing.
    EventQueue.invokeAndWait(() -> {
      FireMethod button = new FireMethod(null);
      button.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, methodName));
      for (Window w : Window.getWindows()) {
        if (w.isShowing()) {
          // If several windows were showing, shown[0] would hold the last one's text.
          shown[0] = w.getName() + ": " + ((JLabel) find(w, JLabel.class)).getText();
          ((JButton) find(w, JButton.class)).doClick();
          // Pressing the panel's first button must close it, so no window stays open into the next
          // press.
          assertFalse(w.isShowing());
        }
      }
    });
    return shown[0];
  }

  /**
   * Depth-first over children in component order, returning the first instance of the type or
   * null.
   */
  static Component find(Container c, Class type)
  {
    for (Component child : c.getComponents()) {
      Component found = type.isInstance(child) ? child : (child instanceof Container) ? find((Container) child, type) : null;
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}

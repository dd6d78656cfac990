/*
 * Stand-in for the OS/400 UI framework's PanelManager: reads one panel of a
 * PDML file and shows it as a plain Swing dialog. The PDML file is the XML
 * resource <name>.pdml on the class path (name with '.' as '/'): a PDML root
 * whose RESOURCE element names the bundle of its texts, and PANEL elements
 * (attribute NAME) holding a TITLE, LABEL elements whose text is the
 * ATTRIBUTE of the data bean of class DATACLASS (its getter get<ATTRIBUTE>,
 * read each time the panel is shown) and BUTTON elements (TITLE, ACTION)
 * that close the panel, a COMMIT button after verifying and saving the beans.
 * TITLE texts are keys of the bundle. The dialog is named after the panel;
 * it is modal only relative to an owner panel (setModalRelativeTo).
 */
package com.ibm.as400.ui.framework.java;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.io.InputStream;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PanelManager
{
  private DataBean[] dataBeans;
  private JDialog dialog;
  private Vector labels = new Vector();
  private Vector bindings = new Vector();

  public PanelManager(String pdmlName, String panelName, DataBean[] dataBeans) throws DisplayManagerException
  {
    this.dataBeans = dataBeans;
    Element pdml;
    String resource = pdmlName.replace('.', '/') + ".pdml";
    try (InputStream in = PanelManager.class.getClassLoader().getResourceAsStream(resource)) {
      if (in == null) {
        throw new DisplayManagerException("The PDML file " + resource + " is not on the class path");
      }
      pdml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
    } catch (DisplayManagerException e) {
      throw e;
    } catch (Exception e) {
      throw new DisplayManagerException("The PDML file " + resource + " cannot be read: " + e);
    }
    Element panel = null;
    NodeList panels = pdml.getElementsByTagName("PANEL");
    for (int i = 0; i < panels.getLength(); i++) {
      if (((Element) panels.item(i)).getAttribute("NAME").equals(panelName)) {
        panel = (Element) panels.item(i);
      }
    }
    if (panel == null) {
      throw new DisplayManagerException("The panel " + panelName + " is not in the PDML file " + resource);
    }
    String bundle = text(pdml, "RESOURCE");
    ResourceBundle texts = (bundle == null) ? null : ResourceBundle.getBundle(bundle);

    dialog = new JDialog((Dialog) null, caption(texts, text(panel, "TITLE")));
    dialog.setName(panelName);
    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    Box content = Box.createVerticalBox();
    content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
    JPanel buttons = new JPanel(new FlowLayout());
    NodeList children = panel.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      if (!(children.item(i) instanceof Element)) {
        continue;
      }
      Element item = (Element) children.item(i);
      if (item.getTagName().equals("LABEL")) {
        JLabel label = new JLabel();
        label.setName(item.getAttribute("NAME"));
        content.add(label);
        labels.addElement(label);
        bindings.addElement(item);
      } else if (item.getTagName().equals("BUTTON")) {
        JButton button = new JButton(caption(texts, text(item, "TITLE")));
        button.setName(item.getAttribute("NAME"));
        final boolean commit = "COMMIT".equals(text(item, "ACTION"));
        button.addActionListener(e -> {
          if (commit) {
            for (int b = 0; b < this.dataBeans.length; b++) {
              this.dataBeans[b].verifyChanges();
              this.dataBeans[b].save();
            }
          }
          setVisible(false);
        });
        buttons.add(button);
      }
    }
    dialog.getContentPane().add(content, BorderLayout.CENTER);
    dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
  }

  /**
   * Makes the panel modal relative to the owner panel and places it over it.
   */
  public void setModalRelativeTo(PanelManager owner)
  {
    dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
    dialog.setLocationRelativeTo(owner.dialog);
  }

  /**
   * Shows the panel with the labels read from the data beans, or closes it.
   */
  public void setVisible(boolean visible)
  {
    if (!visible) {
      dialog.dispose();
      return;
    }
    for (int i = 0; i < labels.size(); i++) {
      Element binding = (Element) bindings.elementAt(i);
      String dataClass = text(binding, "DATACLASS");
      for (int b = 0; dataClass != null && b < dataBeans.length; b++) {
        if (dataBeans[b].getClass().getName().equals(dataClass)) {
          try {
            Object value = dataBeans[b].getClass().getMethod("get" + text(binding, "ATTRIBUTE")).invoke(dataBeans[b]);
            ((JLabel) labels.elementAt(i)).setText((value == null) ? "" : value.toString());
          } catch (Exception e) {
            throw new IllegalStateException("The label " + binding.getAttribute("NAME") + " cannot be read from " + dataClass + ": " + e);
          }
        }
      }
    }
    dialog.pack();
    dialog.setVisible(true);
  }

  /** The text of the first child element of that name, or null. */
  private static String text(Element parent, String name)
  {
    NodeList children = parent.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      if (children.item(i) instanceof Element && ((Element) children.item(i)).getTagName().equals(name)) {
        return children.item(i).getTextContent().trim();
      }
    }
    return null;
  }

  private static String caption(ResourceBundle texts, String key)
  {
    if (key == null) {
      return "";
    }
    return (texts == null) ? key : texts.getString(key);
  }
}

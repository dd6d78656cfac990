package com.ibm.btobi.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Maps an XML document, validated against the DTD it names, onto objects by
 * name. The attributes of an element set the public String fields of its
 * object (attribute Name sets field name). A child element X sets field x of
 * its parent's object and is appended to the Vector field xVector: with the
 * element's text when x is a String, else with a new object of x's class
 * that the child element is mapped onto in turn.
 */
public class XMLEntifier
{
	private byte[] xmlMessage;
	private Class resolverBase;

	/**
	 * @param xmlMessage the XML document
	 */
	public void setXmlMessage(byte[] xmlMessage)
	{
		this.xmlMessage = xmlMessage;
	}

	/**
	 * Resolves the DTD and other entities the document names from the
	 * resources beside the class, by the last part of their system id.
	 * @param base the class beside which the entities are
	 */
	public void setEntityResolver(Class base)
	{
		resolverBase = base;
	}

	/**
	 * Parses the document and maps its root element onto the object.
	 * @param root the object of the root element
	 * @exception SAXException if the document is not valid or cannot be mapped
	 * @exception IOException if the document or its DTD cannot be read
	 */
	public void parseXmlMessage(Object root) throws SAXException, IOException
	{
		DocumentBuilder builder;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(true);
			builder = factory.newDocumentBuilder();
		}
		catch(ParserConfigurationException e)
		{
			throw new SAXException(e);
		}
		builder.setErrorHandler(new DefaultHandler()
		{
			public void error(SAXParseException e) throws SAXException
			{
				throw e;
			}
		});
		if(resolverBase != null)
		{
			builder.setEntityResolver(new EntityResolver()
			{
				public InputSource resolveEntity(String publicId, String systemId)
				{
					InputStream in = resolverBase.getResourceAsStream(
						systemId.substring(systemId.lastIndexOf('/') + 1));
					return (in == null) ? null : new InputSource(in);
				}
			});
		}
		entify(builder.parse(new ByteArrayInputStream(xmlMessage)).getDocumentElement(), root);
	}

	private void entify(Element element, Object object) throws SAXException
	{
		try
		{
			NamedNodeMap attributes = element.getAttributes();
			for(int i = 0; i < attributes.getLength(); i++)
			{
				Attr attribute = (Attr) attributes.item(i);
				Field field = getField(object, attribute.getName());
				if(field != null && field.getType() == String.class)
					field.set(object, attribute.getValue());
			}
			for(Node node = element.getFirstChild(); node != null; node = node.getNextSibling())
			{
				if(!(node instanceof Element))
					continue;
				Element child = (Element) node;
				Field field = getField(object, child.getTagName());
				if(field == null)
					throw new SAXException(child.getTagName());
				Object value;
				if(field.getType() == String.class)
					value = child.getTextContent().trim();
				else
				{
					value = field.getType().getDeclaredConstructor().newInstance();
					entify(child, value);
				}
				field.set(object, value);
				Field vector = getField(object, child.getTagName() + "Vector");
				if(vector != null)
					((Vector) vector.get(object)).addElement(value);
			}
		}
		catch(ReflectiveOperationException e)
		{
			throw new SAXException(e);
		}
	}

	/**
	 * @return the public field of the object named as the XML name with a
	 * lower case first letter, or null
	 */
	private static Field getField(Object object, String xmlName)
	{
		String name = Character.toLowerCase(xmlName.charAt(0)) + xmlName.substring(1);
		try
		{
			return object.getClass().getField(name);
		}
		catch(NoSuchFieldException e)
		{
			return null;
		}
	}
}

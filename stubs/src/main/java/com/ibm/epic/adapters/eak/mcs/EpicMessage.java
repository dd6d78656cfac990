/*
 * Stand-in for the messaging adapter kit's message: the header fields and
 * body that an application sends to a process and gets back. The transport
 * message ID is given when the message is sent.
 */
package com.ibm.epic.adapters.eak.mcs;

import java.io.Serializable;

public class EpicMessage implements Serializable
{
  private String sourceID;
  private String componentName;
  private String bodyCategory;
  private String bodyType;
  private String bodyData;
  private String externalID;
  private String processingCategory;
  private String transportMessageID;
  private String transportCorrelationID;

  public EpicMessage(String sourceID, String componentName)
  {
    this.sourceID = sourceID;
    this.componentName = componentName;
  }

  public String getSourceID()
  {
    return sourceID;
  }

  public void setBodyCategory(String bodyCategory)
  {
    this.bodyCategory = bodyCategory;
  }

  public void setBodyType(String bodyType)
  {
    this.bodyType = bodyType;
  }

  public void setBodyData(String bodyData)
  {
    this.bodyData = bodyData;
  }

  public void setExternalID(String externalID)
  {
    this.externalID = externalID;
  }

  public String getProcessingCategory()
  {
    return processingCategory;
  }

  public void setProcessingCategory(String processingCategory)
  {
    this.processingCategory = processingCategory;
  }

  public String getTransportMessageID()
  {
    return transportMessageID;
  }

  public void setTransportMessageID(String transportMessageID)
  {
    this.transportMessageID = transportMessageID;
  }

  public String getTransportCorrelationID()
  {
    return transportCorrelationID;
  }

  public void setTransportCorrelationID(String transportCorrelationID)
  {
    this.transportCorrelationID = transportCorrelationID;
  }

  public String toString()
  {
    return "[messageID=" + transportMessageID + ", correlationID=" + transportCorrelationID
      + ", source=" + sourceID + "/" + componentName + ", process=" + processingCategory
      + ", externalID=" + externalID + ", body(" + bodyCategory + "/" + bodyType + ")=" + bodyData + "]";
  }
}

/*
 * Stand-in for the messaging adapter kit's receive options: which
 * application's messages to receive, and with which correlation ID.
 */
package com.ibm.epic.adapters.eak.nativeadapter;

public class ENAService
{
  String applicationName;
  String bodyCategory;
  String bodyType;
  String correlationId;

  public void setApplicationName(String applicationName)
  {
    this.applicationName = applicationName;
  }

  public void setBodyCategory(String bodyCategory)
  {
    this.bodyCategory = bodyCategory;
  }

  public void setBodyType(String bodyType)
  {
    this.bodyType = bodyType;
  }

  public void setLMSCorrelationId(String correlationId)
  {
    this.correlationId = correlationId;
  }
}

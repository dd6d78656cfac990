package com.ibm.btobi.deploy;

/**
 * What a process run by the ProcessUtility gave back: its return code,
 * the text it wrote, and Status.ERROR when it did not run to its end.
 */
public class ProcessResult
{
  private int processStatus;
  private String message;
  private Status status;

  public ProcessResult(int processStatus, String message, Status status)
  {
    this.processStatus = processStatus;
    this.message = message;
    this.status = status;
  }

  public int getProcessStatus()
  {
    return processStatus;
  }

  public String getMessage()
  {
    return message;
  }

  public Status getStatus()
  {
    return status;
  }
}

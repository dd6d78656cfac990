package com.ibm.btobi.deploy;

import java.util.EventListener;

/**
 * Told by the deploy framework of every artifact a script step has deployed
 * or removed, with the status the step ended with.
 */
public interface ArtifactEventListener extends EventListener
{
  void artifactProcessed(ArtifactEvent event);
}

package com.ibm.btobi.management.deploy;

import com.ibm.btobi.deploy.ArtifactEvent;
import com.ibm.btobi.deploy.ArtifactEventListener;

/**
 * Listens to the framework for the artifacts that the scripts deploy, and
 * keeps the worst status reported.
 */
public class ArtifactRegistrar implements ArtifactEventListener
{
	/** The worst status reported since it was last set. */
	Status status = new Status(128);

	private SolutionElementI element;

	public ArtifactRegistrar(SolutionElementI element)
	{
		this.element = element;
	}

	public void artifactProcessed(ArtifactEvent event)
	{
		final String methodName = "artifactProcessed(ArtifactEvent)";
		Tracer.writeEntry(this, methodName, element.getName(), event);
		Status reported = new Status(event.getStatus());
		if(reported.getCode() > status.getCode())
			status = reported;
		Tracer.writeExit(this, methodName, status);
	}
}

package com.ibm.btobi.management.deploy;

import com.ibm.btobi.topology.tmapi.DeploymentHelper;
import com.ibm.btobi.topology.tmapi.IDeployHelper;
import com.ibm.btobi.topology.tmapi.ISolutionManagementHelper;
import com.ibm.btobi.topology.tmapi.ITopology;
import com.ibm.btobi.topology.tmapi.ITopologyManager;
import com.ibm.btobi.topology.tmapi.ITopologyObject;
import com.ibm.btobi.topology.tmapi.ITreeNode;
import com.ibm.btobi.topology.tmapi.TmapiException;
import com.ibm.btobi.topology.tmapi.TmapiNotFoundException;
import com.ibm.btobi.topology.tmapi.TmapiSolutionNotFoundException;
import com.ibm.btobi.topology.tmapi.Topology;
import com.ibm.btobi.topology.tmapi.TopologyManagerFactory;
import com.ibm.btobi.util.ParameterMessageFormat;
import com.ibm.epic.adapters.eak.common.AdapterException;

import java.text.ParseException;
import java.util.Iterator;

/**
 * The topology as solution deployment uses it: the objects of the solution
 * view that keep the status of a solution and of its elements, the
 * facilities the elements are deployed to and the parameters of their
 * scripts. The topology is the one of the WebDAV server that tmapi.properties
 * names: the helper of access type true checks it out for update and
 * storeRepository stores (checks in) it; the helper of access type false
 * reads it only. After a store both helpers read the topology anew.
 */
public class TopologyHelper
{
	/** Topology type of the solutions. */
	public static final String SOLUTION_TYPE = "Solution";
	/** Topology type of the solution elements. */
	public static final String SOLUTION_ELEMENT_TYPE = "SolutionElement";

	/** The helpers of access type false (0) and true (1). */
	private static TopologyHelper[] helpers = new TopologyHelper[2];

	private boolean accessType;
	private ITopologyManager topologyManager;
	private ITopology topology;

	private TopologyHelper(boolean accessType) throws TmapiException
	{
		this.accessType = accessType;
		topologyManager = TopologyManagerFactory.getTopologyManager();
	}

	/**
	 * @param accessType true to update the topology, false to read it
	 * @return the helper of that access type
	 */
	public static synchronized TopologyHelper getTopologyHelper(boolean accessType)
		throws TmapiException
	{
		int index = accessType ? 1 : 0;
		if(helpers[index] == null)
			helpers[index] = new TopologyHelper(accessType);
		return helpers[index];
	}

	/**
	 * @return the topology, checked out (access type true) or read when first needed
	 */
	private ITopology getTopology() throws TmapiException
	{
		if(topology == null)
			topology = topologyManager.getTopology(accessType);
		return topology;
	}

	/**
	 * Finds the solution of the package in the solution view; for access type
	 * true a solution not there yet is created with the new status.
	 * @exception TmapiSolutionNotFoundException if it is not there (access type false)
	 */
	public ITopologyObject getSolution(SolutionPackage solutionPackage) throws TmapiException
	{
		final String methodName = "getSolution(SolutionPackage)";

		Tracer.writeEntry(this, methodName, solutionPackage);
		ITopologyObject solution;
		try
		{
			solution = ((DeploymentHelper) getTopology().getHelper(1)).findSolution(solutionPackage.name);
		}
		catch(TmapiSolutionNotFoundException e)
		{
			if(!accessType)
				throw e;
			solution = create(SOLUTION_TYPE, solutionPackage.name, null);
		}
		Tracer.writeExit(this, methodName, solution);
		return solution;
	}

	/**
	 * Finds the element below its solution in the solution view; for access
	 * type true an element not there yet is created with the new status, its
	 * component and subcomponent.
	 * @exception TmapiNotFoundException if it is not there (access type false)
	 */
	public ITopologyObject getSolutionElement(SolutionElement solutionElement) throws TmapiException
	{
		final String methodName = "getSolutionElement(SolutionElement)";

		Tracer.writeEntry(this, methodName, solutionElement);
		ITopologyObject solution = getSolution(solutionElement.solutionPackage);
		ITopologyObject element = null;
		for(Iterator i = getTopology().getTreeView(3, true).getChildren().iterator(); i.hasNext();)
		{
			ITreeNode node = (ITreeNode) i.next();
			if(node.getTopologyObject() != solution)
				continue;
			for(Iterator j = node.getChildren().iterator(); j.hasNext() && element == null;)
			{
				ITopologyObject child = ((ITreeNode) j.next()).getTopologyObject();
				if(child.getName().equals(solutionElement.name))
					element = child;
			}
		}
		if(element == null)
		{
			if(!accessType)
				throw new TmapiNotFoundException("No solution element " + solutionElement.name
					+ " in solution " + solution.getName());
			element = create(SOLUTION_ELEMENT_TYPE, solutionElement.name, solution);
			element.setProperty("component", solutionElement.component);
			element.setProperty("subcomponent", solutionElement.subcomponent);
		}
		Tracer.writeExit(this, methodName, element);
		return element;
	}

	private ITopologyObject create(String type, String name, ITopologyObject solution)
		throws TmapiException
	{
		ITopologyObject object = ((Topology) getTopology()).createSoftwareComponent(type, name, solution);
		Status status = Status.getNewStatus();
		object.setProperty("status", status.getMessage().toString());
		object.setProperty("statusCode", Integer.toString(status.getCode()));
		return object;
	}

	/**
	 * @exception TmapiNotFoundException if no facility has that component and subcomponent
	 */
	private ITopologyObject getFacility(String component, String subcomponent) throws TmapiException
	{
		ITopologyObject facility = (ITopologyObject) Utility.getFirstObject(
			((IDeployHelper) getTopology().getHelper(3)).
			findComponentSubcomponentFacility(component, subcomponent));
		if(facility == null)
			throw new TmapiNotFoundException("No facility of component " + component
				+ " and subcomponent " + subcomponent);
		return facility;
	}

	/**
	 * @return the host name of the computer system of the facility that the
	 * component and subcomponent name
	 */
	public String getHostName(String component, String subcomponent) throws TmapiException
	{
		final String methodName = "getHostName(String, String)";

		Tracer.writeEntry(this, methodName, component, subcomponent);
		String hostName = ((ISolutionManagementHelper) getTopology().getHelper(1)).
			findPropertyValue(getFacility(component, subcomponent), 2, "cs_category", "hostname");
		Tracer.writeExit(this, methodName, hostName);
		return hostName;
	}

	/**
	 * Expands the parameters of the text for the facility that the component
	 * and subcomponent name (see ParameterMessageFormat).
	 * @exception ParseException if a parameter is malformed or its directory
	 * entry cannot be read
	 */
	public String expand(String component, String subcomponent, String text)
		throws TmapiException, ParseException
	{
		final String methodName = "expand(String, String, String)";

		Tracer.writeEntry(this, methodName, component + ", " + subcomponent, text);
		String result;
		try
		{
			result = new ParameterMessageFormat(getTopology()).
				expand(getFacility(component, subcomponent), text);
		}
		catch(AdapterException e)
		{
			Tracer.writeTrace(0, 4L, this, methodName, "BIZ2148E", new Object[]{e.getMessage()});
			throw new ParseException(e.getMessage(), 0);
		}
		catch(IllegalArgumentException e)
		{
			Tracer.writeTrace(0, 4L, this, methodName, "BIZ2149E", new Object[]{e.getMessage()});
			throw new ParseException(e.getMessage(), 0);
		}
		Tracer.writeExit(this, methodName, result);
		return result;
	}

	/**
	 * @param parameter a parameter without its delimiters, e.g. top:type=_r_mq,name=queueManager
	 * @return its value for the facility that the component and subcomponent name
	 */
	public String substitute(String component, String subcomponent, String parameter)
		throws TmapiException, ParseException
	{
		return expand(component, subcomponent,
			ParameterMessageFormat.PARAM_START_DELIMITER + parameter + ParameterMessageFormat.PARAM_END_DELIMITER);
	}

	/**
	 * Stores the topology checked out for update, which checks it in.
	 */
	public void storeRepository() throws TmapiException
	{
		final String methodName = "storeRepository()";

		Tracer.writeEntry(this, methodName);
		topologyManager.storeTopology(getTopology());
		synchronized(TopologyHelper.class)
		{
			for(int i = 0; i < helpers.length; i++)
			{
				if(helpers[i] != null)
					helpers[i].topology = null;
			}
		}
		Tracer.writeExit(this, methodName);
	}
}

package com.ibm.btobi.topology.tmapi;

import com.ibm.btobi.topology.tmapi.mof.Document;
import com.ibm.btobi.topology.tmapi.mof.Factory;
import com.ibm.btobi.topology.tmapi.mof.MofComputerSystem;
import com.ibm.btobi.topology.tmapi.mof.MofProperty;
import com.ibm.btobi.topology.tmapi.mof.MofPropertyType;
import com.ibm.btobi.topology.tmapi.mof.MofSoftwareComponent;
import com.ibm.btobi.topology.tmapi.mof.MofTextValue;
import com.ibm.btobi.topology.tmapi.mof.MofTopology;
import com.ibm.btobi.topology.tmapi.mof.MofTopologyObject;
import com.ibm.btobi.topology.tmapi.mof.MofTopologyType;
import com.ibm.btobi.topology.tmapi.mof.MofZone;
import com.ibm.btobi.topology.tmapi.mof.gen.FactoryGen;
import com.ibm.btobi.topology.tmapi.mof.gen.MofTopologyObjectGen;
import com.ibm.btobi.topology.tmapi.mof.impl.FactoryImpl;
import com.ibm.btobi.trace.TraceFactory;
import com.ibm.btobi.trace.Tracer;
import com.ibm.epic.trace.exception.EpicTraceException;
import com.ibm.logging.Gate;
import com.ibm.xmi.xmi11temp.XmiObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Holds the MOF data of a local topology file and maps MOF objects to Topology API objects. Methods include creating
 * MOF objects out of Topology API objects, creating topology types, removing topology objects, listing the various
 * MOF object types and saving the document.
 *
 * @see com.ibm.btobi.topology.tmapi.mof.Factory
 * @see com.ibm.btobi.topology.tmapi.mof.impl.FactoryImpl
 */
class TopologyData
{
	/**
	 * CMVC file version
	 */
	public static final String cmvcID = "@(#) src/java/com/ibm/btobi/topology/tmapi/TopologyData.java, BPIP.topology, M210, M210-L010611 1.28.1.3 01/06/08 16:46:18";

	/**
	 * Copyright notice
	 */
	public static final String copyrightNotice = "(C) Copyright Example Corp. 2001";

	/**
	 * Factory used to load the topology XMI document and to create MOF objects.
	 */
	Factory factory = null;

	/**
	 * Document used for factory operations on the topology XMI document.
	 */
	Document doc = null;

	/**
	 * Top-level MofTopology objects of the document.
	 */
	MofTopology[] mofTopologies = null;

	/**
	 * Cache of topology types. Key is mofTopologyType.getUUID(), value is TopologyType.
	 */
	HashMap toTopologyTypes = new HashMap();

	/**
	 * Cache of topologies keyed by MOF UUID.
	 */
	HashMap toTopologies = new HashMap();

	/**
	 * Cache of zones. Key is mofZone.getUUID(), value is the zone topology object.
	 */
	HashMap toZones = new HashMap();

	/**
	 * Cache of computer systems. Key is mofComputerSystem.getUUID(), value is the computer system topology object.
	 */
	HashMap toComputerSystems = new HashMap();

	/**
	 * Cache of software components. Key is mofSoftwareComponent.getUUID(), value is the software component topology object.
	 */
	HashMap toSoftwareComponents = new HashMap();

	/**
	 * Cache of resource managers. Key is mofSoftwareComponent.getUUID(), value is the ITopologyObjectManager.
	 */
	HashMap toManagers = new HashMap();

	/**
	 * Path of the XMI topology file used by the Factory to load/save the topology data.
	 */
	String topologyXmiPath = null;


	/**
	 * Topology object that holds this TopologyData object.
	 */
	Topology topology = null;

	/**
	 * Administrator trace log used for ras tracing.
	 */
	protected Tracer admin = null;

	/**
	 * Tracer used for development debugging.
	 */
	protected Tracer tracer = null;


	/**
	 * Constructs the topology data for the given topology and loads the XMI document at the given path, if any.
	 * 
	 * @param topologyXmiPath Topology's XMI path used by the Factory to load/save the topology data.
	 * @exception FileNotFoundException is thrown if the factory cannot locate or load the Topology XMI file.
	 */
	public TopologyData (Topology to, String topologyXmiPath) throws FileNotFoundException, TmapiException
	{
		/* Ensure the trace servers are active */
		connectToTraceServers();

		// The tracer is read on every check; connectToTraceServers has thrown if it could
		// not obtain it.
		if(tracer.isLogging)
			tracer.writeEntry(this, "TopologyData()", "");

		try {
			topology = to;

			this.topologyXmiPath = topologyXmiPath;
	  		if (this.topologyXmiPath != null) {
	  			// With a null path, factory, doc and mofTopologies stay null, and every later
	  			// method that uses doc would fail.
	  			factory = FactoryImpl.instance();

				// Load top level Document object that holds MofTopology objects
				doc = ((FactoryGen)factory).loadDocument(topologyXmiPath);

				// Load top level MofTopology objects that locate Topology contents
				mofTopologies = doc.listMofTopology();

				// Load the MofTopologyType objects to the Topology layer TopologyTypes cache
				loadTopologyTypes();
			}
		} catch (FileNotFoundException s) {
			// The stack trace is captured as text so it can travel in the trace record's string
			// arguments.
			StringWriter stackTrace = new StringWriter();
			s.printStackTrace(new PrintWriter(stackTrace));
			if(tracer.isLogging)
				tracer.writeTrace(8L, this, "TopologyData", "top.tmapi.exception", new String[] {s.toString(), stackTrace.toString()});
			if(admin.isLogging)
				admin.writeTrace(8L, this, "TopologyData", "BIZ1250E", new String[] {topologyXmiPath});

			// The exception is rethrown after logging, so a failed load never yields a usable
			// instance.
			throw s;
		}

		if(tracer.isLogging)
			tracer.writeExit(this, "TopologyData()", "");
	}

	/**
	 * Reloads the local topology file and verifies that top level Topology MOF objects are present.
	 * 
	 * @return true if the topology file is present and not corrupt
	 * @exception FileNotFoundException if the factory cannot locate or load the Topology XMI file.
	 */
	private boolean checkTopologyIntegrity() throws FileNotFoundException
	{
		if (tracer.isLogging)
			tracer.writeEntry(this, "checkTopologyIntegrity()", "");
		
		boolean rc = false;
		
		// This repeats the constructor's load sequence into locals, so the document in memory, and
		// the MOF objects that the caches hold, stay the ones that were saved.
		Factory factory = FactoryImpl.instance();

		// Load top level Document object that holds MofTopology objects
		Document doc = ((FactoryGen) factory).loadDocument(topologyXmiPath);

		// Load top level MofTopology objects that locate Topology contents
		MofTopology[] mofTopologies = doc.listMofTopology();
		
		// An empty array is treated like null. getMofTopology() indexes element 0 and relies on at
		// least one entry being present.
		if(mofTopologies != null && mofTopologies.length != 0)
			rc = true;

		if (tracer.isLogging)
			tracer.writeExit(this, "checkTopologyIntegrity()", tracer.dump(rc));
			
		return rc;
	}


	/**
	 * Set up the trace servers.
	 */
	private void connectToTraceServers() throws TmapiException {
		try {
			// A trace failure ends the construction, since the trace checks elsewhere depend on both
			// tracers existing.
			tracer = TraceFactory.getTracer("TOPOLOGY_SERVICE");
		} catch (EpicTraceException e) {
			throw new TmapiException("Exception with trace " + e);
		}

		try {
			admin = TraceFactory.getTracer("TOPOLOGY_ADMIN");
		} catch (EpicTraceException e) {
			throw new TmapiException("Exception with admin " + e);
		}
	}

	/**
	 * Returns the underlying factory's MofTopologyObject for the given Topology API ITopologyObject, creating it and
	 * adding it to the document if it does not exist yet. If to is neither of type zone_category nor cs_category, it is
	 * regarded as a software component.
	 * 
	 * @param to ITopologyObject at the topology API layer whose MofTopologyObject is wanted.
	 */
	public MofTopologyObject createMofObject(ITopologyObject to) throws TmapiException
	{
      	if (tracer.isLogging)
			tracer.writeEntry(this, "createMofObject(ITopologyObject to)", tracer.dump(to));

      	MofTopologyObject mo = null;
		// The category test runs on the API object's type. Anything that is neither zone nor
		// computer system becomes a software component.
		if (to.isTopologyType("zone_category")) {
			// This is a linear scan of the cache matching on the API id, not a lookup by UUID, so
			// the cost grows with the cache size.
			mo = getMofTopologyObject(toZones, to.getID());
			if (mo == null) {					
				// Create the factory MofTopologyObject
				mo = ((FactoryGen)factory).createMofZone();
				doc.addMofZone((MofZone)mo);
				mo.setId(to.getID());

				// The cache is keyed by the new MOF UUID, so later getTopologyObject(MofZone)
				// calls return this same API object.
				toZones.put(mo.getUUID(), to);
			}
		} else if (to.isTopologyType("cs_category")) {
			mo = getMofTopologyObject(toComputerSystems, to.getID());
			if (mo == null) {	
				// Create the factory MofTopologyObject
				mo = ((FactoryGen)factory).createMofComputerSystem();
				doc.addMofComputerSystem((MofComputerSystem)mo);
				mo.setId(to.getID());

				toComputerSystems.put(mo.getUUID(), to);
			}
		} else {
			mo = getMofTopologyObject(toSoftwareComponents, to.getID());
			if (mo == null) {
				// Create the factory MofSoftwareComponent
				mo = ((FactoryGen)factory).createMofSoftwareComponent();
				doc.addMofSoftwareComponent((MofSoftwareComponent)mo);
				mo.setId(to.getID());

				toSoftwareComponents.put(mo.getUUID(), to);
			}
		}

		if (tracer.isLogging)
			tracer.writeExit(this, "createMofObject(ITopologyObject to)", tracer.dump(mo));

		return mo;
	}


	/**
	 * Returns the underlying factory's MofSoftwareComponent used as resource manager for the given Topology API
	 * ITopologyObjectManager, creating it and adding it to the document if it does not exist yet.
	 * 
	 * @param tm ITopologyObjectManager at the topology API layer whose MofTopologyObject is wanted.
	 */
	public MofTopologyObject createMofObject(ITopologyObjectManager tm) throws TmapiException
	{
      	if (tracer.isLogging)
			tracer.writeEntry(this, "createMofObject(ITopologyObjectManager tm)", tracer.dump(tm));

		MofTopologyObject msc = null;

		// Look up or create the factory MofSoftwareComponent used as resource manager
		msc = getMofManager(toManagers, tm.getID());
		if (msc == null) {
			msc = ((FactoryGen)factory).createMofSoftwareComponent();
			doc.addMofSoftwareComponent((MofSoftwareComponent)msc);
			msc.setId(tm.getID());

			// Managers are cached apart from toSoftwareComponents, although both are stored in the
			// document as MofSoftwareComponent.
			toManagers.put(msc.getUUID(), tm);
		}

		if (tracer.isLogging)
			tracer.writeExit(this, "createMofObject(ITopologyObjectManager tm)", tracer.dump(msc));

		return msc;
	}


	/**
	 * Creates and adds the underlying factory's MofPropertyType for the given id.
	 * 
	 * @param id the identifier of the property type.
	 */
	public MofPropertyType createMofPropertyType(String id) throws TmapiException
	{
      	if (tracer.isLogging)
			tracer.writeEntry(this, "createMofPropertyType()", tracer.dump(id));

      	MofPropertyType mpt = null;
		
		// Create the factory MofPropertyType
		mpt = ((FactoryGen)factory).createMofPropertyType();
		doc.addMofPropertyType(mpt);
		mpt.setId(id);

		if (tracer.isLogging)
			tracer.writeExit(this, "createMofPropertyType()", tracer.dump(mpt));

		return mpt;
	}


	/**
	 * Returns the topology type with the given id, creating it without a category if it does not exist yet.
	 *
 	 * @param id identifier or name for this type.
	 * @return the existing or new topology type.
	 */
	public ITopologyType createTopologyType(String id) throws TmapiException
	{
		return newTopologyType(id, null);
	}


	/**
	 * Returns the topology type with the given id, creating it with the given parent category if it does not exist yet.
	 * 
	 * @param id identifier or name for this type.
	 * @param parent the category of the new type.
	 * @return the existing or new topology type.
	 */
	public ITopologyType createTopologyType(String id, ITopologyType parent) throws TmapiException
	{
		return newTopologyType(id, parent);
	}


	/**
	 * Filters the software components whose root topology type has the given id.
	 * 
	 * @param category the id of the root topology type used for filtering.
	 * @return the software components of the given category, never null.
	 */
	private MofSoftwareComponent[] filterSoftwareComponents(String category)
	{
		if (tracer.isLogging)
			tracer.writeEntry(this, "filterSoftwareComponnents()", tracer.dump(category));

		MofSoftwareComponent[] msc = null;
		MofSoftwareComponent[] swc = null;

		Vector col = new Vector();
		// Get all Software Components
		swc = doc.listMofSoftwareComponent();
		for (int i=0; i < swc.length; i++) {
			// Keep the components whose root topology type matches the category
 			if (getRootTopologyType(swc[i].getTopologyType()).getId().equalsIgnoreCase(category))
				col.add(swc[i]);
		}

		// Convert collection to array
		msc = new MofSoftwareComponent[col.size()];
		// copyInto keeps document order. The result is an empty array rather than null when
		// nothing matches.
		col.copyInto(msc);

		if (tracer.isLogging)
			tracer.writeExit(this, "filterSoftwareComponnents()", tracer.dump(msc));

		return msc;
	}


	/**
	 * Returns the collection of ITopologyObjects that are categorized as Software Artifacts.
	 *
	 * @return the collection of Software Artifacts identified in this TopologyData.
	 */
	public Collection getArtifacts() throws TmapiException
	{
		if (tracer.isLogging)
			tracer.writeEntry(this, "getArtifacts()", "");

      	Vector to = new Vector();
		MofSoftwareComponent[] mofs = getMofArtifacts();

		for (int i = 0; i < mofs.length; i++) {
			to.add(getTopologyObject(mofs[i]));
		}

		if (tracer.isLogging)
			tracer.writeExit(this, "getArtifacts()", tracer.dump(to));

		return to;
	}


	/**
	 * Returns the collection of TopologyObjects that refer to Computer Systems.
	 *
	 * @return the collection of computer system TopologyObjects in this TopologyData.
	 * @exception TmapiException getTopologyObject() throws a TmapiException
	 */
	public Collection getComputerSystems() throws TmapiException
	{
		if (tracer.isLogging)
			tracer.writeEntry(this, "getComputerSystems()", "");

		MofComputerSystem[] mofs = null;

      	Vector to = new Vector();
		// Get all Computer Systems
		mofs = doc.listMofComputerSystem();

		for (int i = 0; i < mofs.length; i++) {
			to.add(getTopologyObject(mofs[i]));
		}

		if (tracer.isLogging)
			tracer.writeExit(this, "getComputerSystems()", tracer.dump(to));

		return to;
	}


	/**
	 * Returns the collection of TopologyObjects that are categorized as Software Facilities.
	 *
	 * @return the collection of Software Facilities identified in this TopologyData.
	 */
	public Collection getFacilities() throws TmapiException
	{
		if (tracer.isLogging)
			tracer.writeEntry(this, "getFacilities()", "");

      	Vector to = new Vector();
		MofSoftwareComponent[] mofs = getMofFacilities();

		for (int i = 0; i < mofs.length; i++) {
			to.add(getTopologyObject(mofs[i]));
		}

		if (tracer.isLogging)
			tracer.writeExit(this, "getFacilities()", tracer.dump(to));

		return to;
	}


	/**
	 * Gets the Software Artifact MofSoftwareComponents in the local topology file.
	 *
	 * @return the Software Artifact MofSoftwareComponents in the local topology file.
	 */
	public MofSoftwareComponent[] getMofArtifacts()
	{
		return filterSoftwareComponents("artifact_category");
	}


	/**
	 * Gets the MofComputerSystems in the local topology file.
	 *
	 * @return the MofComputerSystems in the local topology file.
	 */
	public MofComputerSystem[] getMofComputerSystems()
	{
		return doc.listMofComputerSystem();
	}


	/**
	 * Gets the topology document.
	 *
	 * @return the Document for the local topology file.
	 */
	public Document getMofDocument()
	{
		return doc;
	}


	/**
	 * Gets the Software Facility MofSoftwareComponents in the local topology file.
	 *
	 * @return the Software Facility MofSoftwareComponents in the local topology file.
	 */
	public MofSoftwareComponent[] getMofFacilities()
	{
		return filterSoftwareComponents("facility_category");
	}


	/**
	 * Get the MofTopologyObject used as the ResourceManager.
	 *
	 * @param managers the cache of managers to search
	 * @param id the id of the manager to find
	 * @return the MofTopologyObject of the resourceManager, or null if not found
	 */
	private MofTopologyObject getMofManager(HashMap managers, String id) throws TmapiException
	{
      	if (tracer.isLogging)
			tracer.writeEntry(this, "getMofManager()", tracer.dump(managers) + " " + tracer.dump(id));

      	TopologyObjectManager to = null;
		java.util.Iterator i = managers.values().iterator();
		while (i.hasNext()) {
			// Every value in the managers cache must be a TopologyObjectManager, or this cast
			// throws ClassCastException.
			to = (TopologyObjectManager)i.next();
			if (to.getID().equals(id)) {
				if (tracer.isLogging)
					tracer.writeExit(this, "getMofManager()", tracer.dump(to.getMofObject()));
				return to.getMofObject();
			}
		}

		if (tracer.isLogging)
			tracer.writeExit(this, "getMofManager()", null);

		return null;
	}


	/**
	 * Gets the Software Product MofSoftwareComponents in the local topology file.
	 *
	 * @return the Software Product MofSoftwareComponents in the local topology file.
	 */
	public MofSoftwareComponent[] getMofProducts()
	{
		return filterSoftwareComponents("product_category");
	}


	/**
	 * Gets the MofSoftwareComponents in the local topology file.
	 *
	 * @return the MofSoftwareComponents in the local topology file.
	 */
	public MofSoftwareComponent[] getMofSoftwareComponents()
	{
		return doc.listMofSoftwareComponent();
	}


	/**
	 * Get the first top-level MofTopology of the document.
	 *
	 * @return the first MofTopology of the document
	 */
	public MofTopology getMofTopology()
	{
		// This throws ArrayIndexOutOfBoundsException when no document was loaded or it holds no
		// top-level topology.
		return mofTopologies[0];
	}

	/**
	 * Get the MofTopologyObject of the cached topology object with the given id.
	 *
	 * @param map the cache of topology objects to search
	 * @param id the id of the topology object to find
	 * @return the MofTopologyObject, or null if not found
	 */
	private MofTopologyObject getMofTopologyObject(HashMap map, String id) throws TmapiException
	{
      	if (tracer.isLogging)
			tracer.writeEntry(this, "getMofTopologyObject()", tracer.dump(map) + " " + tracer.dump(id));

      	TopologyObject to = null;
		java.util.Iterator i = map.values().iterator();

		while (i.hasNext()) {
			// Every value in the cache must be a TopologyObject. Ids are compared
			// case-sensitively, unlike the type lookups.
			to = (TopologyObject)i.next();
			if (to.getID().equals(id)) {
				if (tracer.isLogging)
					tracer.writeExit(this, "getMofTopologyObject()", tracer.dump(to.getMofObject()));
				return to.getMofObject();
			}
		}

		if (tracer.isLogging)
			tracer.writeExit(this, "getMofTopologyObject()", "");

		return null;
	}


	/**
	 * Gets the MofTopologyType objects in the local topology file.
	 *
	 * @return the MofTopologyType objects in the local topology file.
	 */
	public MofTopologyType[] getMofTopologyTypes()
	{
		return doc.listMofTopologyType();
	}


	/**
	 * Gets the MofZone objects in the local topology file.
	 *
	 * @return the MofZone objects in the local topology file.
	 */
	public MofZone[] getMofZones()
	{
		return doc.listMofZone();
	}


	/**
	 * Returns the collection of TopologyObjects that are categorized as Software Products.
	 *
	 * @return the collection of Software Products as ITopologyObjects identified in this TopologyData.
	 */
	public Collection getProducts() throws TmapiException
	{
		if (tracer.isLogging)
			tracer.writeEntry(this, "getProducts()", "");

      	Vector to = new Vector();
		MofSoftwareComponent[] mofs = getMofProducts();

		for (int i = 0; i < mofs.length; i++) {
			to.add(getTopologyObject(mofs[i]));
		}

		if (tracer.isLogging)
			tracer.writeExit(this, "getProducts()", tracer.dump(to));

		return to;
	}


	/**
	 * Returns the top-most parent of the given MofTopologyType, or the type itself if it has no parent.
	 *
	 * @param ote MofTopologyType whose root type is to be found.
	 * @return the root MofTopologyType, or null if ote is null.
	 */
	private MofTopologyType getRootTopologyType(MofTopologyType ote)
	{
		if (tracer.isLogging)
			tracer.writeEntry(this, "getRootTopologyType()", tracer.dump(ote));

      	MofTopologyType parentTopologyType = null;

		// With a null type there is no entry trace, and the exit trace is skipped. Callers that
		// immediately call getId() on the result need a non-null type.
		if (ote == null) {
			return ote;
		}

		// Dig down to top-most parent
		MofTopologyType nTopologyType = null;
		parentTopologyType = ote.getTopologyType();

		if (parentTopologyType == null) {
			if (tracer.isLogging)
				tracer.writeExit(this, "getRootTopologyType()", "");

			return ote;
		}

		while (parentTopologyType != null) {
			nTopologyType = parentTopologyType.getTopologyType();
			// This is the root parent of category
			if (nTopologyType == null) {
				if (tracer.isLogging)
					tracer.writeExit(this, "getRootTopologyType()", "");

				return parentTopologyType;
			} else {
				parentTopologyType = nTopologyType;
			}
		}

		if (tracer.isLogging)
			tracer.writeExit(this, "getRootTopologyType()", "");

		// This is reached only if the loop condition fails on its first test, which the null check
		// above already rules out.
		return null;
	}


	/**
	 * Returns the topology that holds this TopologyData.
	 *
	 * @return the Topology object encapsulating this TopologyData object.
	 */
	public Topology getTopology()
	{
		return topology;
	}


	/**
	 * Returns the Topology API representation of the given MofComputerSystem, creating and caching it if needed.
	 * 
	 * @param mo MofComputerSystem to objectify with a TopologyObject.
	 * @return the cached or new TopologyObject.
	 */
	public TopologyObject getTopologyObject(MofComputerSystem mo) throws TmapiException
	{
      	if (tracer.isLogging)
			tracer.writeEntry(this, "getTopologyObject(MofComputerSystem mo)", tracer.dump(mo));

      	TopologyObject to = null;

		// The UUID key ties one API object to each MOF object, so repeated calls return the same
		// instance.
		if (toComputerSystems.containsKey(mo.getUUID())) {
			to = (TopologyObject)toComputerSystems.get(mo.getUUID());
		} else {
			// A new computer system gets its id from the MOF object and is linked back to it
			// before caching.
			to = (TopologyObject)topology.createTopologyObject("ComputerSystem", mo);
			to.setID(mo.getId());
			to.setMofObject(mo);

			// Add to cache
			toComputerSystems.put(mo.getUUID(), to);
		}

		if (tracer.isLogging)
			tracer.writeExit(this, "getTopologyObject(MofComputerSystem mo)", tracer.dump(to));

		return to;
	}


	/**
	 * Returns the Topology API representation of the given MofSoftwareComponent, creating and caching it if needed.
	 * 
	 * @param mo MofSoftwareComponent to objectify with a TopologyObject. The ITopologyType of the created ITopologyObject is the one of mo.getTopologyType().
	 * @return the cached or new TopologyObject.
	 */
	public TopologyObject getTopologyObject(MofSoftwareComponent mo) throws TmapiException
	{
		if (tracer.isLogging)
			tracer.writeEntry(this, "getTopologyObject(MofSoftwareComponent mo)", tracer.dump(mo));

		TopologyObject to = null;

		if (toSoftwareComponents.containsKey(mo.getUUID())) {
			to = (TopologyObject)toSoftwareComponents.get(mo.getUUID());
		} else {
			// The type is resolved through the type cache, so components that share a
			// MofTopologyType share one TopologyType.
			TopologyType ote = getTopologyType(mo.getTopologyType());
			to = new TopologyObject(topology, ote, mo);

			// Add to cache
			toSoftwareComponents.put(mo.getUUID(), to);
		}

		if (tracer.isLogging)
			tracer.writeExit(this, "getTopologyObject(MofSoftwareComponent mo)", tracer.dump(to));

		return to;
	}


	/**
	 * Returns the Topology API object of a generic MofTopologyObject by invoking the specific getTopologyObject method
	 * that matches the root of mo's MofTopologyType.
	 * 
	 * @param mo MofTopologyObject to objectify with a TopologyObject.
	 * @return the TopologyObject, the topology if mo is rooted at topology_category, or null if mo is null.
	 */
	public TopologyObject getTopologyObject(MofTopologyObject mo) throws TmapiException
	{
      	if (tracer.isLogging)
			tracer.writeEntry(this, "getTopologyObject(MofTopologyObject mo)", tracer.dump(mo));

		Object to = null;
		MofTopologyObjectGen rootMofTopologyType = null;

		if (mo != null) {
			// Test if mofTopologyObject ID is a root category
			rootMofTopologyType = (MofTopologyObjectGen)getRootTopologyType(mo.getTopologyType());
			// Generic Topology
			if (rootMofTopologyType.getId().equalsIgnoreCase("topology_category"))
				to = topology;
			// MofZone
			else if (rootMofTopologyType.getId().equalsIgnoreCase("zone_category"))
				to = getTopologyObject((MofZone)mo);
			// MofComputerSystem
			else if (rootMofTopologyType.getId().equalsIgnoreCase("cs_category"))
				to = getTopologyObject((MofComputerSystem)mo);
			// MofSoftwareComponent for every other category
			else
				to = getTopologyObject((MofSoftwareComponent)mo);
		}

		if (tracer.isLogging)
			tracer.writeExit(this, "getTopologyObject(MofTopologyObject mo)", tracer.dump(to));

		return (TopologyObject)to;
	}


	/**
	 * Returns the Topology API representation of the given MofZone, creating and caching it if needed.
	 * 
	 * @param mo MofZone to objectify with a TopologyObject.
	 * @return the cached or new TopologyObject.
	 */
	public TopologyObject getTopologyObject(MofZone mo) throws TmapiException
	{
      	if (tracer.isLogging)
			tracer.writeEntry(this, "getTopologyObject(MofZone mo)", tracer.dump(mo));

		TopologyObject to = null;

		if (toZones.containsKey(mo.getUUID())) {
			to = (TopologyObject)toZones.get(mo.getUUID());
		} else {
			to = (TopologyObject)topology.createTopologyObject("ZoneType", mo);
			to.setID(mo.getId());
			to.setMofObject(mo);

			// Add to cache
			toZones.put(mo.getUUID(), to);
		}

		if (tracer.isLogging)
			tracer.writeExit(this, "getTopologyObject(MofZone mo)", tracer.dump(to));

		return to;
	}


	/**
	 * Returns the Topology API TopologyType associated with the underlying factory's MofTopologyType, creating and caching it if needed.
	 *
	 * @param mo the MofTopologyType corresponding to the topology type.
	 * @return the cached or new TopologyType.
	 */
	public TopologyType getTopologyType(MofTopologyType mo) throws TmapiException
	{
		if (tracer.isLogging)
			tracer.writeEntry(this, "getTopologyType()", tracer.dump(mo));

		TopologyType ote = null;

		// Types loaded at construction, or created by newTopologyType, are found here by UUID and
		// are not created again.
		if (toTopologyTypes.containsKey(mo.getUUID())) {
			ote = (TopologyType)toTopologyTypes.get(mo.getUUID());
		} else {		
			// Create up the TopologyType for the ITopology object  
			ote = new TopologyType(topology, mo);
			// Add to cache
			toTopologyTypes.put(mo.getUUID(), ote);
		}

		if (tracer.isLogging)
			tracer.writeExit(this, "getTopologyType()", tracer.dump(ote));

		return ote;
	}


	/**
	 * Returns the Topology API collection of TopologyType(s) in this TopologyData object.
	 *
	 * @return the collection of topology types identified in this topology.
	 */
	public Collection getTopologyTypes()
	{
		// This returns the cache's live values view, so it reflects types added later and is
		// affected by changes to the map.
		return toTopologyTypes.values();
	}

	/**
	 * Returns the collection of the Zones.
	 *
	 * @return the collection of Zones as ITopologyObjects identified in this TopologyData.
	 */
	public Collection getZones() throws TmapiException
	{
		if (tracer.isLogging)
			tracer.writeEntry(this, "getZones()", "");

      	Vector to = new Vector();
		MofZone[] mofs = getMofZones();

		for (int i = 0; i < mofs.length; i++) {
			to.add(getTopologyObject(mofs[i]));
		}

		if (tracer.isLogging)
			tracer.writeExit(this, "getZones()", tracer.dump(to));

		return to;
	}


	/**
	 * Loads a TopologyObject for every MofSoftwareComponent of the document into the cache.
	 */
	private void loadTopologySoftwareComponents() throws TmapiException
	{
      	if (tracer.isLogging)
			tracer.writeEntry(this, "loadTopologySoftwareComponents()", "");

		MofSoftwareComponent[] mofs = null;
      	TopologyObject to = null;

		mofs = doc.listMofSoftwareComponent();

		for (int i = 0; i < mofs.length; i++) {
			// Convert to Topology ITopologyObject
			to = getTopologyObject(mofs[i]);
		}

		if (tracer.isLogging)
			tracer.writeExit(this, "loadTopologySoftwareComponents()", "");
	}


	/**
	 * Loads a TopologyType for every MofTopologyType of the document into the cache.
	 */
	private void loadTopologyTypes() throws TmapiException
	{
      	if (tracer.isLogging)
			tracer.writeEntry(this, "loadTopologyTypes()", "");

		MofTopologyType[] mots = null;
		MofTopologyType mot = null;
		TopologyType ote = null;

		mots = doc.listMofTopologyType();

		// Convert to Topology TopologyTypes
		for (int i = 0; i < mots.length; i++) {
			mot = mots[i];
			// Create up the TopologyType for the ITopology object
			ote = new TopologyType(topology, mot);
			// Add to cache
			toTopologyTypes.put(mot.getUUID(), ote);
		}

		if(tracer.isLogging)
			tracer.writeExit(this, "loadTopologyTypes()", "");
	}


	/**
	 * Returns the cached topology type whose id equals the given id ignoring case; otherwise creates a new topology type
	 * with the given category, adds its MofTopologyType to the document and caches it.
	 */
	private ITopologyType newTopologyType(String id, ITopologyType category) throws TmapiException
	{
		if (tracer.isLogging)
			tracer.writeEntry(this, "newTopologyType()", tracer.dump(id) + " " + tracer.dump(category));

		java.util.Iterator i = null;
		ITopologyType ote = null;

		// Look for an existing type with the same id
		for (i = getTopologyTypes().iterator(); i.hasNext();) {
			ote = (ITopologyType)i.next();
			if (id.equalsIgnoreCase(ote.getID())) {
				return ote;
			}
		}

		// The API type is created first and linked to its MOF object before being cached under
		// that object's UUID.
		ote = new TopologyType(topology, id);

		MofTopologyType mot = ((FactoryGen)factory).createMofTopologyType();
		mot.setId(id);
		doc.addMofTopologyType(mot);

		((TopologyType)ote).setMofObject(mot);
		// A null category, as passed by createTopologyType(id), leaves the type without a parent.
		ote.setCategory(category);
		// Cache the new type
		toTopologyTypes.put(mot.getUUID(), ote);

		if (tracer.isLogging)
			tracer.writeExit(this, "newTopologyType()", tracer.dump(ote));

		return ote;
	}


	/**
	 * Removes the MofTopologyObject of the given topology object from the document. Its names, descriptions and
	 * properties are removed from it and from the document; its dependsOn, managedBy and supports references are
	 * removed from it.
	 * 
	 * @param to the topology object to remove.
	 */
	public void remove(ITopologyObject to) throws TmapiException
	{
      	if (tracer.isLogging)
			tracer.writeEntry(this, "remove()", tracer.dump(to));

      	MofTextValue[] ltv = null;
      	MofProperty[] lp = null;
      	MofTopologyObject[] lmto = null;
		MofSoftwareComponent[] lsc = null;
		// This cast assumes the API object is a TopologyObject. An object with no MOF counterpart
		// is left as it is.
		MofTopologyObjectGen mo = ((TopologyObject)to).getMofObject();

		if (mo != null) {
			// Remove owned MofTextValue's, consisting of all names and descriptions
			ltv = mo.listName();
			for (int i = 0; i < ltv.length; i++) {
				mo.removeName(ltv[i]);
				doc.removeMofTextValue(ltv[i]);
			}
			ltv = mo.listDescription();
			for (int i = 0; i < ltv.length; i++) {
				mo.removeDescription(ltv[i]);
				doc.removeMofTextValue(ltv[i]);
			}
			// Remove owned MofProperties
			lp = mo.listHasProperty();
			for (int i = 0; i < lp.length; i++) {
				mo.removeHasProperty(lp[i]);
				doc.removeMofProperty(lp[i]);
			}
			// Remove references to other objects
			lmto = mo.listDependsOn();
			for (int i = 0; i < lmto.length; i++) {
				mo.removeDependsOn(lmto[i]);
			}
			lsc = mo.listManagedBy();
			for (int i = 0; i < lsc.length; i++) {
				mo.removeManagedBy(lsc[i]);
			}
			lmto = mo.listSupports();
			for (int i = 0; i < lmto.length; i++) {
				mo.removeSupports(lmto[i]);
			}
			// Remove the contained mo, and its topology object from the caches
			if (to.isTopologyType("zone_category")) {
				doc.removeMofZone((MofZone)mo);
				toZones.remove(((XmiObject)mo).getUUID());
			}  else if (to.isTopologyType("cs_category")) {
				doc.removeMofComputerSystem((MofComputerSystem)mo);
				toComputerSystems.remove(((XmiObject)mo).getUUID());
			} else {
				doc.removeMofSoftwareComponent((MofSoftwareComponent)mo);
				toSoftwareComponents.remove(((XmiObject)mo).getUUID());
				toManagers.remove(((XmiObject)mo).getUUID());
			}
		}

		if (tracer.isLogging)
			tracer.writeExit(this, "remove()", "");
	}


	/**
	 * Stores the topology document back to the file system and verifies that the saved file can be reloaded.
	 */
	public void save() throws IOException, TmapiException
	{
		if (tracer.isLogging)
			tracer.writeEntry(this, "save()", "");

		// A failed write is logged to both traces and rethrown, and the integrity check is
		// skipped.
		try {
			doc.save();
		} catch (IOException s) {
			StringWriter stackTrace = new StringWriter();
			s.printStackTrace(new PrintWriter(stackTrace));
			if(tracer.isLogging)
				tracer.writeTrace(8L, this, "save", "top.tmapi.exception", new String[] {s.toString(), stackTrace.toString()});
			if(admin.isLogging)
				admin.writeTrace(8L, this, "save", "BIZ1251E", new String[] {s.toString(), stackTrace.toString()});

			throw s;
		}

		// Verify that the saved file still holds a topology
		try {
			// The saved file is read back apart from factory, doc and mofTopologies, so cached
			// objects keep pointing at the MOF objects of the document in memory.
			if(!checkTopologyIntegrity()) {
				if(admin.isLogging)
					admin.writeTrace(8L, this, "save", "BIZ1254S", null);
				// An empty or missing list of top-level MofTopology objects counts as corruption
				// even when the save call itself succeeded.
				throw new TmapiException("The local topology file became corrupt while being saved by TopologyData.save().");
			}
		} catch (FileNotFoundException s) {
			// This writer is never filled with the stack trace, so both trace records carry an
			// empty second argument.
			StringWriter stackTrace = new StringWriter();
			if(tracer.isLogging)
				tracer.writeTrace(8L, this, "save", "top.tmapi.exception", new String[] {s.toString(), stackTrace.toString()});
			if(admin.isLogging) {
				admin.writeTrace(8L, this, "save", "BIZ1250E", new String[] {s.toString(), stackTrace.toString()});
				admin.writeTrace(8L, this, "save", "BIZ1254S", null);
			}

			// A FileNotFoundException from the reload is reported as a TmapiException, so callers
			// of save() see only IOException for write failures and TmapiException for reload
			// failures.
			throw new TmapiException("The local topology file can no longer be found after being saved by TopologyData.save().");
		}

		if (tracer.isLogging)
			tracer.writeExit(this, "save()", "");
	}
}

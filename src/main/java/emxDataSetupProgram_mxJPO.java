/*
 * Trigger handlers that run inside a database session and read the firing event's details from MQL
 * environment variables. The delete and disconnect methods remove resource-set sub-items and
 * criterion values when the object or connection that holds them goes away. updateDatasetupStamp
 * works out whether an event touches business-rule setup data and, if it does, writes the current
 * time as a property on the program emxPLMDictionaryProgram. mxMain reaches only the stamp update.
 * Debug traces go to an SLF4J logger named by _traceName, and the only shared state is the static
 * configuration read from the process environment when the class loads.
 */
import com.dassault_systemes.knowledge_itfs.IKweBROpening;
import com.dassault_systemes.knowledge_itfs.IKweBROpeningSet;
import com.dassault_systemes.knowledge_itfs.IKweSetupDataXMLParser;
import com.dassault_systemes.knowledge_itfs.KweInterfacesServices;
import com.matrixone.apps.domain.util.MqlUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.ExpansionWithSelect;
import matrix.db.RelationshipWithSelect;
import matrix.db.RelationshipWithSelectItr;
import matrix.util.StringList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class emxDataSetupProgram_mxJPO
{
	private static final String _traceName = "DataSetupCleaningTrigger";
	/**
	 * True when the ODT_LOG_NAME environment variable exists; the stamp update then also writes a
	 * second property whose key ends with _odt_uuid.
	 */
	private static final boolean _is_odt = System.getenv("ODT_LOG_NAME") != null;
	private static final String _odt_uuid = System.getenv("ADL_ODT_UUID");

	public emxDataSetupProgram_mxJPO ()
	{
		super ();
	}
	
	public int mxMain (Context context, String[] args) throws Exception
	{
		int status = 1;
		
		// Needs exactly one argument equal to "updateDataSetupStamp"; null, empty or any other
		// arguments return 1 and do no work.
		if (null != args && 1 == args.length && "updateDataSetupStamp".equals(args[0])) {
			status = updateDatasetupStamp (context, args);
		}

		return status;
	}

    private void deleteObj (Context context, String objectId) throws Exception
    {
    	// The id is passed as the positional argument $1 rather than joined into the command text.
    	String command = "delete businessobject $1";
    	String[] arguments = new String[] {objectId};
    	MqlUtil.mqlCommand (context, command, true, arguments);
    }
	
	private void printTrace (String fmt, Object ... vars)
	{
		// The logger is looked up on every call, and the message is only formatted when debug is
		// enabled.
		Logger slf4j = LoggerFactory.getLogger (_traceName);
		if (null != slf4j) {
			if (slf4j.isDebugEnabled ()) {
				slf4j.debug (fmt, vars);
			}
		}
	}
	
	/**
	 * Méthode qui supprime les CriterionValue liés à un ResourceSetItem ou 
	 * ResourceSet qui va lui-même être supprimé
	 */
	@SuppressWarnings({ "deprecation" })
	public int delete (Context context, String[] args) throws Exception
	{
		MqlUtil.mqlCommand (context, "notice \" action sur " + args[0] + "\"");
		String toObjectId = MqlUtil.mqlCommand (context, "get env TOOBJECTID");
		
		printTrace ("{}.to = {}", args [0], toObjectId);
		// A set, so an id reached twice is deleted only once, and it holds the starting object
		// itself, which is therefore deleted along with its linked objects.
		Set <String> objectIds = new HashSet <String> ();
		objectIds.add (toObjectId);
		
		BusinessObject bo = new BusinessObject (toObjectId);
		bo.open (context);

		StringList objectSelects = new StringList ();
		objectSelects.add ("type");
		objectSelects.add ("id")	;
		StringList relSelects = new StringList ();
		relSelects.add ("id");
		// Expands one level, any type, following only relationships where this object is the from
		// end (getTo false, getFrom true).
		ExpansionWithSelect rels = bo.expandSelect (
			context, 
			"PLMResourceSetSubItem2CriterionValue", 
			"*", objectSelects, relSelects, 
			false, true, (short) 1);		
		for(RelationshipWithSelectItr relItr = new RelationshipWithSelectItr (rels.getRelationships ()); relItr.next();) {
			RelationshipWithSelect relationship = relItr.obj ();					
			BusinessObject from = relationship.getFrom();				
			BusinessObjectWithSelect target = relationship.getTarget ();
	        printTrace ("{} -- {} --> {}", from, relationship.getRelationshipType ().getName (), target);
	        // Only targets whose type name starts with "PLMResourceSet" are queued; for example
	        // "PLMResourceSetSubItemCriterionValue" matches, and other targets are left in place.
	        if (target.getSelectData ("type").startsWith ("PLMResourceSet")) {
	        	objectIds.add (target.getSelectData ("id"));
	        }		
			}
		printTrace ("Nombre d'objets a detruire : {}", objectIds.size());
        String[] tableObjectId = new String[objectIds.size()];
        objectIds.toArray(tableObjectId);
        printTrace ("Nombre d'objets a detruire (2) : {}", tableObjectId.length);
        
        // HashSet order is not fixed, so the starting object may be deleted before or after its
        // linked values, and a failing delete throws and leaves the remaining ids in place.
        for (String id: objectIds) {
	    	deleteObj (context, id);
	    }
        return 0;
	}
	

	/**
	 * Méthode qui supprime l'objet disconnecte (ResourceSetItem ou CriterionValue)
	 */
	public int disconnect (Context context, String[] args) throws Exception
	{
		String reltype, type, objectId, toobject;
		// Each variable name goes in as $1; the values describe the disconnect event that fired
		// the trigger.
		reltype = MqlUtil.mqlCommand (context, "get env $1", new String[] { "RELTYPE" });
		type = MqlUtil.mqlCommand (context, "get env $1", new String[] { "TYPE" });
		objectId = MqlUtil.mqlCommand (context, "get env $1", new String[] { "OBJECTID" });
		toobject = MqlUtil.mqlCommand (context, "get env $1", new String[] { "OBJECT" });
		
		System.out.println ("Disconnect = " + reltype + " to " + toobject);
		// Only two exact relationship and type pairs delete OBJECTID; any other pair does nothing
		// and still returns 0.
		if (("PLMResourceSet2SubItem".equals (reltype) && "PLMResourceSetSubItem".equals (type))
			|| ("PLMResourceSetSubItem2CriterionValue".equals (reltype) && "PLMResourceSetSubItemCriterionValue".equals (type))) {
			deleteObj(context, objectId);
		}
		return 0;
	}
	
	/**
	 * Mise a jour du stamp DataSetupTimeStamp
	 * 
	 * Le timestamp permet de voir si le dataSetup a été modifié pour notifier
	 * les applications
	 */
	@SuppressWarnings("removal")
	public int updateDatasetupStamp (Context context, String [] args) throws Exception
	{
		Logger slf4j = LoggerFactory.getLogger (_traceName);

		// Defaults for event names not handled below; the branches that follow read these values
		// again or replace them.
		String event = MqlUtil.mqlCommand (context, "get env $1", new String[] { "EVENT" });
		String boId = MqlUtil.mqlCommand (context, "get env $1", new String[] { "OBJECTID" });
		String boType = MqlUtil.mqlCommand (context, "get env $1", new String[] { "TYPE" });

		if (null != slf4j) {
			if (slf4j.isDebugEnabled ()) {
				slf4j.debug ("Evt = {}, Env = {}", event, MqlUtil.mqlCommand (context, "list env"));
			}
		}

		if (event.equals ("Create") || event.equals ("Delete")) {
			boId = MqlUtil.mqlCommand (context, "get env $1", new String[] { "OBJECTID" });
			boType = MqlUtil.mqlCommand (context, "get env $1", new String[] { "TYPE" });
		}
		else if (event.equals ("Modify")) {
			// A Modify event takes its id from ID and looks up the type with a print bus query.
			boId = MqlUtil.mqlCommand (context, "get env $1", new String[] { "ID" });
			boType = MqlUtil.mqlCommand (context, "print bus $1 select $2 dump", new String[] { boId, "type" });
		}
		else if (event.equals ("Disconnect") || event.equals ("Connect")) {
			boId = MqlUtil.mqlCommand (context, "get env $1", new String[] { "OBJECTID" });
			boType = MqlUtil.mqlCommand (context, "get env $1", new String[] { "TYPE" });
			// Connection events on any type other than PLMPosDeliverableCnx count only for the
			// four relationship names below; for example a Connect with RELTYPE "X" clears boId
			// and boType, so no stamp is written.
			if (null == boType || !boType.equals ("PLMPosDeliverableCnx")) {				
				String reltype;
				reltype = MqlUtil.mqlCommand (context, "get env $1", new String[] { "RELTYPE" });
				if (null == reltype
					|| (!reltype.equals ("kweResourceSetToRuleRelation")
							&& !reltype.equals ("PLMResourceSet2SubItem")
							&& !reltype.equals ("PLMResourceSetSubItemResource")
							&& !reltype.equals ("PLMResourceSetSubItem2CriterionValue")
						)
				) {
					slf4j.debug ("Non impacting relationship : {}", reltype);
					boId = null;
					boType = null;
				}
			}
		}

		slf4j.debug ("Bo = {}, Type = {}", boId, boType);
		
		String resource = "";
		// A stamp needs a non-empty id and a type; cleared or missing values skip straight to
		// returning 0.
		if (null != boId && !boId.equals ("") && null != boType) {
			String resourceSetId = null;
			String openingId = null;
			// Each recognised type yields either a resource set id or an opening id read from an
			// attribute; any other type leaves both null, so is_ok stays false.
			if (boType.equals ("PLMResourceSetRepReference")) {
				resourceSetId = MqlUtil.mqlCommand (
					context, 
					"print bus $1 select $2 dump", 
					new String[] { boId, 
					"attribute[V_ResourceSetID]" });
			}
			else if (boType.equals ("PLMBusinessRule")) {
				openingId = MqlUtil.mqlCommand (
					context, 
					"print bus $1 select $2 dump", 
					new String[] { boId, 
					"attribute[V_OpeningId]" });
			}
			else if (boType.equals ("PLMResourceSetSubItem")) {
				openingId = MqlUtil.mqlCommand (
					context, 
					"print bus $1 select $2 dump", 
					new String[] { boId, 
					"attribute[PLMResourceSetItem_LogicalName]" });
			}
			else if (boType.equals ("PLMResourceSetSubItemCriterionValue")) {
				// The opening id comes from the logical name of the sub-item at the from end of
				// this value's PLMResourceSetSubItem2CriterionValue relationship.
				openingId = MqlUtil.mqlCommand (
					context, 
					"print bus $1 select $2 dump", 
					new String[] { boId, 
					"to[PLMResourceSetSubItem2CriterionValue].from.attribute[PLMResourceSetItem_LogicalName]" });
			}
			else if (boType.equals ("kweRuleForOpening")) {
				openingId = MqlUtil.mqlCommand (
					context, 
					"print bus $1 select $2 dump", 
					new String[] { boId, 
					"attribute[kweOpeningName]" });
			}
			else if (boType.equals ("PLMPosDeliverableCnx")) {
            	openingId = "PRM";  // Hard coded
			}
		
			slf4j.debug ("resourceset = {}, opening = {}", resourceSetId, openingId);
			boolean is_ok = false;
			// "PRM" is accepted at once, without consulting the business-rule services.
			if (null != openingId && openingId.equals ("PRM")) {
				is_ok = true;
			}
			else if (null != resourceSetId || null != openingId) {
				IKweBROpening opening = null;
				IKweBROpeningSet openingSet = null;
				IKweSetupDataXMLParser brServices = (IKweSetupDataXMLParser) KweInterfacesServices.getBRServices ();
				if (null != brServices) {
					Set <IKweBROpeningSet> available_openingsets = brServices.getBusinessRuleOpeningSets (context);
					// Both loops stop as soon as is_ok is set.
					for (Iterator <IKweBROpeningSet> it1 = available_openingsets.iterator (); it1.hasNext () && !is_ok; ) {
						openingSet = it1.next ();
						// When a resource set id is present it wins, and only opening-set ids are
						// compared; opening ids are checked only when it is null.
						if (null != resourceSetId) {
							if (openingSet.getId ().equals (resourceSetId)) {
								is_ok = true;
							}
						}
						else if (null != openingId) {
							List <IKweBROpening> available_openings = openingSet.getOpenings ();
							for (Iterator <IKweBROpening> it2 = available_openings.iterator (); it2.hasNext () && !is_ok; ) {
								opening = it2.next ();
								if (openingId.equals (opening.getId ())) {
									int scope = opening.getScope ();
									// A matching opening counts only when its scope is 2 or 3; a
									// match with any other scope keeps the search going.
									if (scope == 3 ||
										scope == 2) {
										is_ok = true;
									}
								}
							}
						}
					}
				}

				// If nothing matched, the fixed opening id "ExecutionOpeningTest" is still
				// accepted.
				if (!is_ok && null != openingId && "ExecutionOpeningTest".equals (openingId)) {
					slf4j.debug ("ODT hard-coded test : {}", openingId);
					is_ok = true;
				}
			}

			slf4j.debug ("Is OK = {}", is_ok);
			
			if (is_ok) {
				String timestamp_key = "DataSetupTimeStamp";
				// Milliseconds since the epoch, written as a decimal string.
				String timestamp_value = "" + System.currentTimeMillis ();
				if (_is_odt) {
					// The key becomes "DataSetupTimeStamp_" followed by the uuid, or the text
					// "null" when ADL_ODT_UUID is unset, and both properties get the same value.
					String mod_timestamp_key = timestamp_key + "_" + _odt_uuid;
					MqlUtil.mqlCommand (
						context, true,
						"mod prog $1 property $2 value $3 property $4 value $5", true, 
						new String [] { "emxPLMDictionaryProgram", timestamp_key, timestamp_value, mod_timestamp_key, timestamp_value });
				}
				else {		
					MqlUtil.mqlCommand (
						context, true,
						"mod prog $1 property $2 value $3", true,
						new String [] { "emxPLMDictionaryProgram", timestamp_key, timestamp_value });
				}
			}
		}

		// Returns 0 whether or not a stamp was written; only an exception ends the method any
		// other way.
		return 0;
	}
}

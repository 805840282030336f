package kaos.database;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.query.data.OntClassDescription;
import kaos.core.csi.query.data.OntClassPropertyDescription;
import kaos.core.util.Logger;
import kaos.core.util.Msg;
import kaos.core.util.PolicyMsg;
import kaos.ontology.roleValueMap.KAoSRoleValueMap;
import kaos.ontology.roleValueMap.KAoSRoleValueMapContainerImpl;
import kaos.ontology.roleValueMap.KAoSRoleValueMapImpl;
import kaos.ontology.util.ClassNameNotSet;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.policy.builder.ObligationConstraintsBuilderImpl;
import kaos.policy.information.ObligationConstraintsDescription;
import kaos.policy.information.PolicyInformation;

/**
 * This class creates a Derby database to store information about all of the policies currently loaded
 * into KAoS.
 */
public class PolicyDatabase {
	
	protected Connection connection;
	
	private String databaseName  = "PolicyDatabase";
	
	private static Logger _logger=Logger.getLogger(PolicyDatabase.class);
	
	/**
	 * Class constructor will check to see if a policy database has ever been created, and if not, a new 
	 * one will be created.
	 */
	public PolicyDatabase() {
		//try to make a connection to the policy database
		try {
			// Derby opens an existing database only when the URL has no create flag. When no
			// database exists yet this throws, and the catch below builds it.
			connection = DriverManager.getConnection("jdbc:derby:" + databaseName);
			if (_logger.isEnabledFor(4))
				_logger.logMessage(".PolicyDatabase: Found existing policy database",4);
		} catch (SQLException e) {
			//if it did not find the policy database, it needs to create the tables
			if (_logger.isEnabledFor(4))
				_logger.logMessage(".PolicyDatabase: No policy database was found",4);
			// Creation reconnects with create=true and assigns the connection field. If creation
			// also fails, the field stays null and every later call on it throws.
			createPolicyDatabase();
		}
	}
	
	/**
	 * Creates the database tables needed to record all information for policies
	 */
	private void createPolicyDatabase() {
		if (_logger.isEnabledFor(4))
			_logger.logMessage(".createPolicyDatabase: creating new policy database",4);
		
        Statement createTable;
        
        try {
        	//a Derby connection only opens if the db exists, otherwise an error is thrown. In order
        	//to create the database, the 'create=true' parameter needs to be added.
        	connection = DriverManager.getConnection("jdbc:derby:" + databaseName + ";create=true");
        	
        	//create the Policies statement
        	createTable = connection.createStatement();
        	// ID is the primary key, so a second insert with the same ID is rejected. addPolicy
        	// deletes the old row first for that reason. Booleans are stored as SMALLINT 0/1, and
        	// TriggerAction, ObligationConstraint, Description and SiteOfEnforcement are the only
        	// nullable columns.
        	createTable.executeUpdate(
        		"CREATE TABLE Policies (ID VARCHAR(120) NOT NULL, Name VARCHAR(120) NOT NULL, " +
        		"inForce SMALLINT NOT NULL,Priority int NOT NULL, Modality VARCHAR(60) NOT NULL, " +
        		"ControlledAction VARCHAR(120) NOT NULL, TriggerAction VARCHAR(120), " +
        		"ObligationConstraint VARCHAR(120), TimeStamp BIGINT NOT NULL, " +
        		"Description VARCHAR(250), SiteOfEnforcement VARCHAR(60), PRIMARY KEY(ID))");
        	createTable.close();
        	//create the ClassTypes statement
        	createTable = connection.createStatement();
        	// ClassTypes, ClassProperties and Instances are keyed by class name, not by policy ID.
        	// Policies that share an action class therefore share these rows.
        	createTable.executeUpdate("CREATE TABLE ClassTypes (" +
        			"ClassName VARCHAR(120) NOT NULL, TypeName VARCHAR(120) NOT NULL)");
        	createTable.close();
        	//create the ClassProperties statement
        	createTable = connection.createStatement();
        	createTable.executeUpdate("CREATE TABLE ClassProperties (" +
        		"ClassName VARCHAR(120) NOT NULL, PropertyName VARCHAR(120) NOT NULL, " +
        		"PropertyClass VARCHAR(120) NOT NULL, PropertyParentClass VARCHAR(120) NOT NULL, " +
        		"RestrictionType VARCHAR(60) NOT NULL, IsComplement SMALLINT NOT NULL, " +
        		"HasDataContext SMALLINT NOT NULL)");
        	createTable.close();
        	//create the Instances statement
        	createTable = connection.createStatement();
        	createTable.executeUpdate("CREATE TABLE Instances (" +
        			"ClassName VARCHAR(120) NOT NULL, InstanceID VARCHAR(120) NOT NULL)");
        	createTable.close();
        	//create the RoleValueMaps statement
        	createTable = connection.createStatement();
        	// Type holds an RVM_TYPE constant name. printAllPolicies reads it back with valueOf,
        	// so the stored text must match a constant exactly.
        	createTable.executeUpdate("CREATE TABLE RoleValueMaps (" +
        			"PolicyID VARCHAR(120) NOT NULL, MapID VARCHAR(120) NOT NULL, " +
        			"Type VARCHAR(30) NOT NULL, Relation VARCHAR(30) NOT NULL)");
        	createTable.close();
        	//create the RVMroles statement
        	createTable = connection.createStatement();
        	createTable.executeUpdate("CREATE TABLE RVMroles (" +
        			"MapID VARCHAR(120) NOT NULL, Role VARCHAR(120) NOT NULL)");
        	createTable.close();
        	//create the RVMvalues statement
        	createTable = connection.createStatement();
        	createTable.executeUpdate("CREATE TABLE RVMvalues (" +
        		"MapID VARCHAR(120) NOT NULL, Value VARCHAR(120) NOT NULL)");
        	createTable.close();
        	//create the ObligationConstraints statement
        	createTable = connection.createStatement();
        	createTable.executeUpdate("CREATE TABLE ObligationConstraints (ConstraintID VARCHAR(120) NOT NULL," +
        				" Value VARCHAR(120) NOT NULL, Description VARCHAR(120))");
        	createTable.close();
        	//create the DataContext statement
        	createTable = connection.createStatement();
        	// Value is a CLOB because a schema entry may be longer than the VARCHAR limits used
        	// elsewhere.
        	createTable.executeUpdate("CREATE TABLE DataContext (SchemaName VARCHAR(120) NOT NULL," +
        				" Value CLOB NOT NULL)");
        	createTable.close();
		} catch (SQLException e) {
			if (_logger.isEnabledFor(3))
				_logger.logMessage(".createPolicyDatabase: could not create policy db",3);
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Empties the tables row by row but keeps their definitions. DataContext is not in this list,
	 * so its rows survive a reset.
	 */
	public void reset() {
		if (_logger.isEnabledFor(4))
			_logger.logMessage(".reset: Clearing Policies Database",4);
		try {
			connection.createStatement().executeUpdate("DELETE FROM Policies");
			connection.createStatement().executeUpdate("DELETE FROM ClassProperties");
			connection.createStatement().executeUpdate("DELETE FROM ClassTypes");
			connection.createStatement().executeUpdate("DELETE FROM Instances");
			connection.createStatement().executeUpdate("DELETE FROM RoleValueMaps");
			connection.createStatement().executeUpdate("DELETE FROM RVMroles");
			connection.createStatement().executeUpdate("DELETE FROM RVMvalues");
			connection.createStatement().executeUpdate("DELETE FROM ObligationConstraints");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Adds a policy to the policy database. Policies are stored in the Policies, ClassTypes, 
	 * ClassProperties, DataContext, Instances, role value map, and ObligationConstraints tables to
	 * allow for all information about the policy to be created later. Before the policy is added to
	 * the database, any existing entries with the same ID are removed from the database.
	 * Each role value map is stored in the RoleValueMaps table; its first and second paths are stored
	 * in the RVMroles and RVMvalues tables respectively, linked by the MapID.
	 * @param policy
	 */
	public void addPolicy(PolicyInformation policy) {
		try {
			//Policy table values
			String ID=policy.getPolicyID();
			int inForce = 0;
			if(policy.getInForceStatus()) inForce = 1; //need int to store inForce bool
			String controlledAction=policy.getControlActions().getClassName();
			String triggerAction=null; //if there is no trigger action the null will be stored in the db
			if(policy.getTriggerAction()!=null)
				triggerAction=policy.getTriggerAction().getClassName();
			String obligationConstraint=null; //if there is no ocs the null will be stored in the db
			if(policy.getObligationConstraints()!=null)
				obligationConstraint=policy.getObligationConstraints().getName();
			
			// The old row must go before the insert, because a duplicate ID would violate the
			// primary key. That failure would only be printed, and the old row would stay.
			removeFromPoliciesTable(ID); 
			addToPoliciesTable(policy.getPolicyID(), policy.getName(), inForce, policy.getPriority(),
					policy.getModality(), controlledAction, triggerAction, obligationConstraint, 
					policy.getTimeStamp(), policy.getDescription(), policy.getSiteOfEnforcement());
			
			//Class Types table values
			removeFromClassTypesTable(controlledAction);
			Iterator<String> methodTypeIter = policy.getControlActions().getClassTypes().iterator();
			while(methodTypeIter.hasNext())
			{
				String type=methodTypeIter.next();
				addToClassTypesTable(controlledAction, type);
			}
			
			//Class Properties table values
			removeFromClassPropertiesTable(controlledAction);
			Collection<OntClassPropertyDescription> classProperties = policy.getControlActions().getAllProperties();
			for(OntClassPropertyDescription property : classProperties)
			{
				String propertyName=property.getPropertyName();
				String propertyClass=property.getRangeName();
				String propertyParentClass=property.getParentRangeName();				
				String restrictionType=property.getRangeRestrictionType();
				int isComplement= 0;
				if(property.isComplement()) isComplement = 1;
				int hasDataContext = 0;
				if(property.isSchemaSet()) hasDataContext = 1;
				addToClassPropertiesTable(controlledAction, propertyName, propertyClass, propertyParentClass, 
						restrictionType, isComplement, hasDataContext);
				
				//Data Context table values
				if(property.isSchemaSet()) {
					//clear out old data context
					String schemaPropertyClass = property.getRangeName();
					// DataContext rows are keyed by the property's range name. The same key is
					// used to read them back in generatePolicyInformation.
					removeFromDataContextTable(schemaPropertyClass);
					//add new data context
					List<String> schema = property.getSchema();
					for(String s : schema) {
						addToDataContextTable(schemaPropertyClass, s);
					}
				}
				
				//Instances table values
				removeFromInstancesTable(property.getRangeName());
				Collection<String> instances=property.getAllInstances();
				Iterator<String> instanceIter=instances.iterator();
				while(instanceIter.hasNext())
				{
					String instanceID=instanceIter.next();
					addToInstancesTable(property.getRangeName(), instanceID);
				}
			}
			
			//additional Class Types and Properties for trigger action
			if(triggerAction!=null)
			{
				//Class Types table values
				removeFromClassTypesTable(triggerAction);
				Iterator<String> triggerActionTypeIter = policy.getTriggerAction().getClassTypes().iterator();
				while(triggerActionTypeIter.hasNext())
				{
					String type=triggerActionTypeIter.next();
					addToClassTypesTable(triggerAction, type);
				}
				
				//Class Properties table values
				removeFromClassPropertiesTable(triggerAction);
				Collection<OntClassPropertyDescription> triggerActionProperties = policy.getTriggerAction().getAllProperties();
				for(OntClassPropertyDescription property: triggerActionProperties)
				{
					String propertyName=property.getPropertyName();
					String propertyClass=property.getRangeName();
					String propertyParentClass=property.getParentRangeName();
					String restrictionType=property.getRangeRestrictionType();
					int isComplement= 0;
					if(property.isComplement()) isComplement = 1;
					int hasDataContext = 0;
					if(property.isSchemaSet()) hasDataContext = 1;
					addToClassPropertiesTable(triggerAction,propertyName, propertyClass, 
							propertyParentClass, restrictionType, isComplement, hasDataContext);
					
				//Instances table values
				removeFromInstancesTable(property.getRangeName());
				Collection<String> instances=property.getAllInstances();
				Iterator<String> instanceIter=instances.iterator();
				while(instanceIter.hasNext())
				{
					String instanceID=instanceIter.next();
					addToInstancesTable(property.getRangeName(), instanceID);
				}
				}
				
			}
			
			//Obligation Constraints table values
			if(obligationConstraint!=null)
			{
				removeFromObligationConstraintsTable(obligationConstraint);
				Collection<OntPropertyDescription> ocProperties=policy.getObligationConstraints().getProperties();
				Iterator<OntPropertyDescription> ocPropertiesIter= ocProperties.iterator();
				while(ocPropertiesIter.hasNext())
				{
					OntPropertyDescription property=ocPropertiesIter.next();
					Iterator<String> valuesIter=property.getValues().iterator();
					while(valuesIter.hasNext())
					{
						String value=valuesIter.next();
						String valueDesc=null;
						if(property.getValueDescForValue(value)!=null)
							valueDesc=property.getValueDescForValue(value).toString();	
						// Each value of each constraint property becomes one row under the same
						// ConstraintID. Two properties with values "a" and "b","c" give three
						// rows.
						addToObligationConstraintsTable(obligationConstraint, value, valueDesc);
					}
				}
			}
			
			//Role Value Maps table values
			removeRoleValueMapsForPolicy(ID);
			if(policy.getTriggerRVM()!=null)
			{
				Iterator<KAoSRoleValueMapImpl> triggerRVMIter=policy.getTriggerRVM().getAllMaps().iterator();
				while(triggerRVMIter.hasNext())
				{
					KAoSRoleValueMap map=triggerRVMIter.next();
					String mapID=map.getMapID();
					addToRoleValueMapsTable(ID, mapID, RVM_TYPE.TRIGGER_ACTION.toString(), map.getMapType());
					Iterator<String> firstPathIter = map.getFirstPath().iterator();
					while(firstPathIter.hasNext())
						addToRVMrolesTable(mapID, firstPathIter.next());
					Iterator<String> secondPathIter = map.getSecondPath().iterator();
					while(secondPathIter.hasNext())
						addToRVMvaluesTable(mapID, secondPathIter.next());
				}
			}
			Iterator<KAoSRoleValueMapImpl> controlRVMIter=policy.getControlRVM().getAllMaps().iterator();
			while(controlRVMIter.hasNext())
			{
				//main table info
				KAoSRoleValueMap map=controlRVMIter.next();
				String mapID=map.getMapID();
				// Controlled-action maps are written with type CONTROLLED_ACTION; trigger maps
				// are written above with type TRIGGER_ACTION.
				addToRoleValueMapsTable(ID, mapID, RVM_TYPE.CONTROLLED_ACTION.toString(), map.getMapType());
				
				//roles table info
				Iterator<String> firstPathIter = map.getFirstPath().iterator();
				while(firstPathIter.hasNext())
				{
					String role=firstPathIter.next();
					// Rows are read back in whatever order the table returns them. No column
					// records the position of a role in the path.
					addToRVMrolesTable(mapID, role);
				}
				
				//values table info
				Iterator<String> secondPathIter = map.getSecondPath().iterator();
				while(secondPathIter.hasNext())
				{
					String value=secondPathIter.next();
					addToRVMvaluesTable(mapID, value);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Doubles single quotation marks so the value can be embedded in an SQL string literal.
	 * @param value
	 * @return the escaped value, or null for null
	 */
	private String escapeQuotes(String value) {
		// Example: it's becomes it''s, which SQL reads back as it's.
		if(value==null) return null;
		return value.replace("'", "''");
	}
	
	
	/**
	 * Adds quotation marks to a string for SQL statements, escaping any embedded quotation marks.
	 * @param value
	 * @return the quoted value, or null for null
	 */
	private String addQuotes(String value) {
		// A null comes back as Java null. Concatenating that into a statement gives the bare word
		// null, which SQL reads as NULL. A non-null value is wrapped in quotes: abc becomes 'abc'.
		if(value==null) return null;
		return "'" + escapeQuotes(value) + "'";
	}
	
	
	/**
	 * Removes a policy with the parameter ID from the policy table.
	 * @param ID
	 */
	private void removeFromPoliciesTable(String ID) {
		try {
			// Every helper below builds its SQL by concatenation. All string values must pass
			// through addQuotes or escapeQuotes for quotes to survive.
			connection.createStatement().executeUpdate("DELETE FROM Policies WHERE ID=" + addQuotes(ID));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Adds a policy to the policies table.
	 */
	private void addToPoliciesTable(String ID, String name, int inForce, int priority, String modality, 
			String controlledAction, String triggerAction, String obligationConstraint, long timeStamp, 
			String description, String siteOfEnforcement) {
		try {
			// Numeric arguments are concatenated without quotes. A null string argument becomes
			// SQL NULL through addQuotes.
			connection.createStatement().executeUpdate("INSERT INTO Policies (ID, Name, inForce, " +
					"Priority, Modality, ControlledAction, TriggerAction, ObligationConstraint, " +
					"TimeStamp, Description, SiteOfEnforcement) VALUES (" + addQuotes(ID) + ", " + 
					addQuotes(name) + ", " + inForce + ", " + priority + ", " + addQuotes(modality) + ", " + 
					addQuotes(controlledAction) + ", " + addQuotes(triggerAction) + ", " + 
					addQuotes(obligationConstraint) + ", " + timeStamp + ", " + addQuotes(description) + 
					", " + addQuotes(siteOfEnforcement) + ")");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Removes all the class names with the specific ClassName.
	 * @param className
	 */
	private void removeFromClassTypesTable(String className) {
		try {
			connection.createStatement().executeUpdate("DELETE FROM ClassTypes" +
					" WHERE ClassName=" + addQuotes(className));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Adds a type of class to the class types table.
	 * @param className
	 * @param typeName
	 */
	private void addToClassTypesTable(String className, String typeName) {
		try {
			connection.createStatement().executeUpdate("INSERT INTO ClassTypes" +
					" (ClassName, TypeName) VALUES (" + addQuotes(className) + ", " +
					addQuotes(typeName) + ")");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Removes all the properties of a class with the specified ClassName.
	 * @param className
	 */
	private void removeFromClassPropertiesTable(String className) {
		try {
			connection.createStatement().executeUpdate("DELETE FROM ClassProperties WHERE ClassName=" 
					+ addQuotes(className));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Adds a property of a class to the class properties table.
	 * @param className
	 * @param propertyName
	 * @param propertyClass
	 * @param propertyParentClass
	 * @param restrictionType
	 * @param isComplement
	 * @param hasDataContext
	 */
	private void addToClassPropertiesTable(String className, String propertyName, 
			String propertyClass, String propertyParentClass, String restrictionType, 
			int isComplement, int hasDataContext) {
		try {
			connection.createStatement().executeUpdate("INSERT INTO ClassProperties " +
					"(ClassName, PropertyName, PropertyClass, PropertyParentClass, RestrictionType, " +
					"IsComplement, HasDataContext)" +
					" VALUES (" + addQuotes(className) + ", " + addQuotes(propertyName) + ", " +
					addQuotes(propertyClass) + ", " + addQuotes(propertyParentClass) + ", " +
					addQuotes(restrictionType) + ", " + isComplement + ", " + hasDataContext + ")");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Has no javadoc. Inserts one DataContext row per call, so a schema of n entries gives n rows
	 * under one SchemaName.
	 */
	private void addToDataContextTable(String schemaName, String value) {
		try {
			connection.createStatement().executeUpdate("INSERT INTO DataContext " +
					"(SchemaName, Value)" +
					" VALUES (" + addQuotes(schemaName) + ", " + addQuotes(value) + ")");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Deletes every schema entry stored under the name. It is called before re-inserting so that
	 * entries do not accumulate.
	 */
	private void removeFromDataContextTable(String schemaName) {
		try {
			connection.createStatement().executeUpdate("DELETE FROM DataContext WHERE SchemaName=" 
					+ addQuotes(schemaName));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Removes all the instances of a class with the specified ClassName.
	 * @param className
	 */
	private void removeFromInstancesTable(String className) {
		try {
			connection.createStatement().executeUpdate("DELETE FROM Instances WHERE ClassName=" + addQuotes(className));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Adds a new instance for a class to the instances table.
	 * @param className
	 * @param instanceID
	 */
	private void addToInstancesTable(String className, String instanceID) {
		try {
			connection.createStatement().executeUpdate("INSERT INTO Instances" +
					" (ClassName, InstanceID) VALUES (" + addQuotes(className) + ", " +
					addQuotes(instanceID) + ")");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Replaces the instances of a class in the instance table.
	 * @param className
	 * @param instanceIDs
	 */
	public void updateInstancesOfClass(String className, Collection<String> instanceIDs) {
		//start fresh with no instances for this class name
		removeFromInstancesTable(className);
		
		//insert the new list of instances into the Instances table of the database
		Iterator<String> instanceIter=instanceIDs.iterator();
		while(instanceIter.hasNext())
		{
			String newID=instanceIter.next();
			addToInstancesTable(className,newID);
		}
	}
	
	
	/**
	 * Prints out all the information about the instances in the Instances table.
	 */
	private void printOutInstances() {
		try {
			System.out.println("Instances:");
			ResultSet row= connection.createStatement().executeQuery("SELECT * FROM Instances");
			while(row.next())
				System.out.println("\tclass: " + row.getString("ClassName") + ": " +
						row.getString("InstanceID"));
			System.out.println("");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Removes all properties of an obligation constraint with the specified ConstraintID.
	 * @param constraintID
	 */
	private void removeFromObligationConstraintsTable(String constraintID) {
		try {
			connection.createStatement().executeUpdate("DELETE FROM ObligationConstraints" +
					" WHERE ConstraintID=" + addQuotes(constraintID));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Adds a property to the obligation constraints table.
	 * @param constraintID
	 * @param value
	 * @param description
	 */
	private void addToObligationConstraintsTable(String constraintID, String value, String description) {
		try {
			// A null description is left as null and concatenates to SQL NULL. The column is
			// nullable, so this insert still succeeds.
			if(description!=null) description=addQuotes(description);
			connection.createStatement().executeUpdate("INSERT INTO ObligationConstraints " +
					"(ConstraintID, Value, Description) VALUES (" + addQuotes(constraintID) +", " +
					addQuotes(value) + ", " + description + ")");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Removes all role value maps and their information from the Role Value Maps database tables.
	 * @param policyID
	 */
	private void removeRoleValueMapsForPolicy(String policyID) {
		try {
			//afer retrieving multiple mapIDs, remove all those from the Role and Values table
			ResultSet row= connection.createStatement().executeQuery("SELECT MapID FROM RoleValueMaps"+
					" WHERE PolicyID=" + addQuotes(policyID));
			while(row.next())
			{
				String mapID=row.getString("MapID");
				removeFromRVMrolesTable(mapID);
				removeFromRVMvaluesTable(mapID);
			}
			//remove all the rows in the RoleValueMaps table that contain policyID
			removeFromRoleValueMapsTable(policyID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Removes from the RVM roles table all mapIDs that match the parameter mapID.
	 * @param mapID
	 */
	private void removeFromRVMrolesTable(String mapID) {
		try {
			connection.createStatement().executeUpdate("DELETE FROM RVMroles WHERE MapID=" + addQuotes(mapID));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Removes from the RVM values table all mapIDs that match the parameter mapID.
	 * @param mapID
	 */
	private void removeFromRVMvaluesTable(String mapID) {
		try {
			connection.createStatement().executeUpdate("DELETE FROM RVMvalues WHERE MapID=" + addQuotes(mapID));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Removes from the RVM table all policyIDs that match the parameter policyID.
	 * @param policyID
	 */
	private void removeFromRoleValueMapsTable(String policyID) {
		try {
			connection.createStatement().executeUpdate("DELETE FROM RoleValueMaps WHERE PolicyID=" + addQuotes(policyID));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Adds a map for a specific policy to the RVM table.
	 * @param policyID
	 * @param mapID
	 * @param type
	 * @param relation
	 */
	private void addToRoleValueMapsTable(String policyID, String mapID, String type, String relation) {
		try {
			connection.createStatement().executeUpdate("INSERT INTO RoleValueMaps " +
					"(PolicyID, MapID, Type, Relation) VALUES (" + addQuotes(policyID) + ", " +
					addQuotes(mapID) + ", " + addQuotes(type) + ", " + addQuotes(relation) + ")");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Adds a role to the RVM roles table.
	 * @param mapID
	 * @param role
	 */
	private void addToRVMrolesTable(String mapID, String role) {
		try {
			connection.createStatement().executeUpdate("INSERT INTO RVMroles " +
					"(MapID, Role) VALUES (" + addQuotes(mapID) + ", " +
					addQuotes(role) + ")");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Adds a value to the RVM values table.
	 * @param mapID
	 * @param value
	 */
	private void addToRVMvaluesTable(String mapID, String value) {
		try {
			connection.createStatement().executeUpdate("INSERT INTO RVMvalues " +
					"(MapID, Value) VALUES (" + addQuotes(mapID) + ", " + addQuotes(value) + ")");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Remove the policy with the specified ID from the Policies, ClassTypes and ClassProperties tables.
	 * @param ID
	 */
	public void remove(String ID) {
		try {
			ResultSet row= connection.createStatement().executeQuery("Select ControlledAction FROM " +
					"Policies WHERE ID=" + addQuotes(ID));
			// Assumes a row exists. For an unknown ID, getString throws, the catch prints it, and
			// none of the deletes run.
			row.next();
			String controlledAction=row.getString("ControlledAction");
			
			// The controlled action's ClassTypes and ClassProperties rows are deleted only when no
			// other policy uses that class, and the Policies row is deleted. Trigger-action rows,
			// instances, maps, obligation constraints and data context remain, and so do rows that
			// other policies share through the same class name.
			PreparedStatement others= connection.prepareStatement("SELECT ID FROM Policies WHERE ID<>?" +
					" AND (ControlledAction=? OR TriggerAction=?)");
			others.setString(1, ID);
			others.setString(2, controlledAction);
			others.setString(3, controlledAction);
			if(!others.executeQuery().next())
			{
				connection.createStatement().executeUpdate("DELETE FROM ClassTypes WHERE ClassName="+
						addQuotes(controlledAction));
				connection.createStatement().executeUpdate("DELETE FROM ClassProperties WHERE ClassName="+
						addQuotes(controlledAction));
			}
			others.close();
			connection.createStatement().executeUpdate("DELETE FROM Policies WHERE ID="+
					addQuotes(ID));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Inserts a row into the Policies table.
	 * @param ID
	 * @param timeStamp
	 * @param priority
	 * @param modality
	 * @param controlledAction
	 * @param name
	 * @param description
	 * @param siteOfEnforcement
	 * @param inForce
	 */
	public void insertRow(String ID, long timeStamp, int priority, String modality, String controlledAction,
			String name, String description, String siteOfEnforcement, int inForce) {
		try {
			// A null argument becomes SQL NULL. TriggerAction and ObligationConstraint are left NULL.
			PreparedStatement insert= connection.prepareStatement("INSERT INTO Policies (ID, TimeStamp, Priority," +
					" Modality, ControlledAction, Name, Description, SiteOfEnforcement, inForce) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
			insert.setString(1, ID);
			insert.setLong(2, timeStamp);
			insert.setInt(3, priority);
			insert.setString(4, modality);
			insert.setString(5, controlledAction);
			insert.setString(6, name);
			insert.setString(7, description);
			insert.setString(8, siteOfEnforcement);
			insert.setInt(9, inForce);
			insert.executeUpdate();
			insert.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Prints out all of the information about all loaded policies in the policies database tables:
	 * Policies, ClassTypes, ClassProperties, Instances, RoleValueMaps, RVMroles, RVMvalues, 
	 * ObligationConstraints, DataContext. 
	 */
	public void printAllPolicies() {
		try
		{
			System.out.println("Policies:");
			ResultSet row= connection.createStatement().executeQuery("SELECT * FROM Policies");
			while(row.next())
				System.out.println("\tpolicy: " + row.getString("ID") + ": " + row.getString("Name")
						+ ": " + row.getBoolean("inForce") + ": " + row.getInt("Priority") + 
						": " + row.getString("Modality") + ": " + row.getString("ControlledAction") + 
						": " + row.getString("TriggerAction") + ": " + row.getLong("TimeStamp") + 
						": " + row.getString("Description") + ": " + row.getString("SiteOfEnforcement")+ ": ");
			row.close();
			
			System.out.println("Class Types:");
			row= connection.createStatement().executeQuery("SELECT * FROM ClassTypes");
			while(row.next())
				System.out.println("\tclass type: " + row.getString("ClassName") + ": " +
						row.getString("TypeName"));
			row.close();
			
			System.out.println("Class Properties:");
			row= connection.createStatement().executeQuery("SELECT * FROM ClassProperties");
			while(row.next())
				System.out.println("\tclass property: " + row.getString("ClassName")+
						": " + row.getString("PropertyName") + ": " + row.getString("PropertyClass")+
						": " + row.getString("PropertyParentClass") + ": " + row.getString("RestrictionType")+
						": " + row.getBoolean("IsComplement"));
			row.close();
			
			System.out.println("Instances:");
			row= connection.createStatement().executeQuery("SELECT * FROM Instances");
			while(row.next())
				System.out.println("\tclass: " + row.getString("ClassName") + ": " +
						row.getString("InstanceID"));
			row.close();
			
			System.out.println("RVMs:");
			row= connection.createStatement().executeQuery("SELECT * FROM RoleValueMaps");
			while(row.next())
			{
				//all the info from RoleValueMaps table
				String policyID=row.getString("PolicyID");
				String mapID=row.getString("MapID");
				// valueOf throws IllegalArgumentException for text that is not a constant name.
				// The SQLException catch does not handle it, so it propagates to the caller.
				RVM_TYPE type=RVM_TYPE.valueOf(row.getString("Type"));
				String relation=row.getString("Relation");
				
				//find the rest of the info from the Roles and Values tables for each mapID
				ArrayList<String> roles=new ArrayList<String>();
				// Runs one extra query per map for roles and another for values.
				ResultSet roleRows = connection.createStatement().executeQuery("SELECT * " +
						"FROM RVMroles WHERE MapID=" + addQuotes(mapID));
				while(roleRows.next())
					roles.add(roleRows.getString("Role"));
				
				ArrayList<String> values=new ArrayList<String>();
				ResultSet valueRows = connection.createStatement().executeQuery("SELECT * " +
						"FROM RVMvalues WHERE MapID=" + addQuotes(mapID));
				while(valueRows.next())
					values.add(valueRows.getString("Value"));
				
				//print the map using all the gathered information
				System.out.println("\trvm for: " + policyID + ": " + type + ": " 
						+ roles + " " + relation + " " + values);
			}
			row.close();
			
			System.out.println("Obligation Constraints:");
			row= connection.createStatement().executeQuery("SELECT * FROM ObligationConstraints");
			while(row.next())
				System.out.println("\t" + row.getString("ConstraintID") + ": "
						+ row.getString("Value") + ": " + row.getString("Description"));
			row.close();
			
			System.out.println("Data Contexts:");
			row= connection.createStatement().executeQuery("SELECT * FROM DataContext");
			while(row.next())
				System.out.println("\t" + row.getString("SchemaName") + ": "
						+ row.getString("Value"));
			row.close();
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Prints out the policies with the 'authorization' modality.
	 */
	public void printoutAllAuthorization() {
		try
		{
			// The modality text must match the stored value exactly, including case.
			ResultSet row= connection.createStatement().executeQuery("SELECT * FROM Policies WHERE Modality='authorization'");
			while(row.next())	
				System.out.println("  " + row.getInt("ID") + ": " + 
						row.getString("Name") + ": " + row.getString("Priority") +": " + 
						row.getString("Modality") + ": " + row.getString("Description"));
			row.close();
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Prints out the policies with the 'obligation' modality.
	 */
	public void printoutAllObligation() {
		try
		{
			ResultSet row= connection.createStatement().executeQuery("SELECT * FROM Policies WHERE Modality='obligation'");
			while(row.next())	
				System.out.println("  " + row.getInt("ID") + ": " + 
						row.getString("Name") + ": " + row.getString("Priority") +": " + 
						row.getString("Modality") + ": " + row.getString("Description"));
			row.close();
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
		}
	}
	

	/**
	 * Prints out all policies sorted by priority.
	 */
	public void printoutSortedByPriority() {
		try
		{
			ResultSet row= connection.createStatement().executeQuery("SELECT * FROM Policies ORDER BY Priority");
			while(row.next())	
				System.out.println("  " + row.getInt("ID") + ": " + 
						row.getString("Name") + ": " + row.getString("Priority") +": " + 
						row.getString("Modality") + ": " + row.getString("Description"));
			row.close();
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Prints out the policies with the 'authorization' modality sorted by priority.
	 */
	public void printoutSortedAuthorizationByPriority() {
		try
		{
			ResultSet row= connection.createStatement().executeQuery("SELECT * FROM Policies WHERE Modality='authorization' ORDER BY Priority");
			while(row.next())	
				System.out.println("  " + row.getInt("ID") + ": " + 
						row.getString("Name") + ": " + row.getString("Priority") +": " + 
						row.getString("Modality") + ": " + row.getString("Description"));
			row.close();
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Generates a new policy message for each policy in the database and adds the policy and its 
	 * policy message to a map. 
	 * @return Map<String,PolicyMsg>
	 */
	public Map<String,PolicyMsg> getAllPolicyMessages()
	{
		Map<String,PolicyMsg> policies=new HashMap<String,PolicyMsg>();
		ArrayList<String> policyIDs=new ArrayList<String>();
		
		try
		{
			//find the ID for each policy in the Policies table
			ResultSet row= connection.createStatement().executeQuery("SELECT * FROM Policies");
			while(row.next())
				policyIDs.add(row.getString("ID"));
			row.close();
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
		}
		
		// use the ID to generate a PolicyMsg and then add the ID and PolicyMsg to the Map
		Iterator<String> policyIDIter=policyIDs.iterator();
		while(policyIDIter.hasNext())
		{
			String policyID=policyIDIter.next();
			// generatePolicyInformation returns null for an ID it cannot read. getName on that
			// null then throws NullPointerException out of this loop.
			PolicyMsg msg = generatePolicyMsg(policyID);
			// Keyed by ID. Because ID is the primary key, no entry is overwritten.
			policies.put(policyID,msg);
		}
		
		return policies;
	}

	/**
	 * Generates a List<PolicyInformation> for each policy in the database.
	 * @return List<PolicyInformation>
	 */
	public List<PolicyInformation> getAllPolicies() {
		// Preserves the order the rows came back in. If a policy fails to load it is added as
		// null.
		List<PolicyInformation> policies=new Vector<PolicyInformation>();
		ArrayList<String> policyIDs=new ArrayList<String>();
		try
		{
			//find the ID for each policy in the Policies table
			ResultSet row= connection.createStatement().executeQuery("SELECT * FROM Policies");
			while(row.next())
				policyIDs.add(row.getString("ID"));
			row.close();
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
		
		Iterator<String> policyIter=policyIDs.iterator();
		while(policyIter.hasNext())
		{
			PolicyInformation policy=generatePolicyInformation(policyIter.next());
			policies.add(policy);
		}
		
		return policies;
	}
	
	/**
	 * Returns a List<PolicyInformation> of the Authorization Policies sorted by priority (inForce=1).
	 * @return List<PolicyInformation>
	 */
	public List<PolicyInformation> getSortedAuthorizationPolicies() {
		List<PolicyInformation> policies=new Vector<PolicyInformation>();
		ArrayList<String> policyIDs=new ArrayList<String>();
		try
		{
			// Matches modality against the PolicyConcepts constant, and InForce=1 selects the rows
			// that addPolicy stored with inForce true. ORDER BY Priority is ascending, so the
			// lowest priority number comes first.
			ResultSet row= connection.createStatement().executeQuery("SELECT * FROM Policies" +
					" WHERE Modality='" + PolicyConcepts.NegAuthorizationPolicy() + "' AND InForce=" + 1 + " ORDER BY Priority");
			while(row.next())
				policyIDs.add(row.getString("ID"));
			row.close();
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
		
		Iterator<String> policyIter=policyIDs.iterator();
		while(policyIter.hasNext())
		{
			PolicyInformation policy=generatePolicyInformation(policyIter.next());
			policies.add(policy);
		}
		
		return policies;
	}
	
	/**
	 * Returns a List<PolicyInformation> of the Obligation Policies sorted by priority (inForce=1).
	 * @return List<PolicyInformation>
	 */
	public List<PolicyInformation> getSortedObligationPolicies() {
		List<PolicyInformation> policies=new Vector<PolicyInformation>();
		ArrayList<String> policyIDs=new ArrayList<String>();
		try
		{
			// Uses the same selection and ordering rules as getSortedAuthorizationPolicies, with
			// the obligation modality constant.
			ResultSet row= connection.createStatement().executeQuery("SELECT * FROM Policies" +
					" WHERE Modality='" + PolicyConcepts.PosObligationPolicy() + "' AND InForce=" + 1 + " ORDER BY Priority");
			while(row.next())
				policyIDs.add(row.getString("ID"));
			row.close();
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
		
		Iterator<String> policyIter=policyIDs.iterator();
		while(policyIter.hasNext())
		{
			PolicyInformation policy=generatePolicyInformation(policyIter.next());
			policies.add(policy);
		}
		
		return policies;
	}
	
	/**
	 * Generates a PolicyMsg for the table entry with the specified policy ID.
	 * @param ID policy ID
	 * @return PolicyMsg
	 */
	public PolicyMsg generatePolicyMsg(String ID)
	{
		PolicyInformation policy=generatePolicyInformation(ID);
		
		// The two nulls fill PolicyMsg constructor arguments that this database does not store.
		PolicyMsg msg = new PolicyMsg(ID, 
				policy.getName(), policy.getDescription(),
				policy.getModality(),null,null, policy.getInForceStatus());
		return msg;
	}
	
	
	/**
	 * Generates a PolicyInformation for the table entry with the specified policy ID.
	 * @param ID policy ID
	 * @return PolicyInformation
	 */
	@SuppressWarnings("unchecked")
	public PolicyInformation generatePolicyInformation(String ID) {
		PolicyInformation policy = null;
		try {
			//Policies table
			ResultSet policyRow = connection.createStatement().executeQuery("SELECT * " +
					"FROM Policies WHERE ID='" + escapeQuotes(ID) + "'");
			// Assumes the ID exists. Otherwise reading the row throws SQLException, the catch
			// prints it, and the method returns null.
			policyRow.next();
			policy=new PolicyInformation(ID, policyRow.getInt("Priority"), 
					policyRow.getString("Modality"));
			policy.setName(policyRow.getString("Name"));
			policy.setDescription(policyRow.getString("Description"));
			// Derby folds unquoted identifiers to upper case, so Timestamp matches the TimeStamp
			// column. The same applies to hasDataContext below.
			policy.setTimeStamp(policyRow.getLong("Timestamp"));
			
			String controlActionName=policyRow.getString("ControlledAction");
			String triggerActionName=policyRow.getString("TriggerAction");

			//ClassTypes Table
			OntClassDescription controlAction=new OntClassDescription(controlActionName);
			// triggerActionName is null when no trigger action was stored. escapeQuotes then
			// leaves null, and the lookup compares ClassName against the text 'null'.
			OntClassDescription triggerAction=new OntClassDescription(triggerActionName);
			
			ArrayList<String> controlClassTypes = new ArrayList<String>();
			ResultSet controlClassTypesRow = connection.createStatement().executeQuery("SELECT * FROM" +
					" ClassTypes WHERE ClassName='" + escapeQuotes(controlActionName) + "'");
			while(controlClassTypesRow.next()) {
				controlClassTypes.add(controlClassTypesRow.getString("TypeName"));
			}
			controlAction.setClassTypes(controlClassTypes);
			
			//ClassProperties table
			ResultSet classPropertiesRow = connection.createStatement().executeQuery("SELECT * " +
					"FROM ClassProperties WHERE ClassName='" + escapeQuotes(controlActionName) + "'");
			while(classPropertiesRow.next()) {
				OntClassPropertyDescription property=new OntClassPropertyDescription(classPropertiesRow.getString(
						"PropertyName"));
				String propertyClassName=classPropertiesRow.getString("PropertyClass");

				property.setRangeName(propertyClassName);
				property.setParentRangeName(classPropertiesRow.getString("PropertyParentClass"));
				property.setRangeRestrictionType(classPropertiesRow.getString("RestrictionType"));
				property.setComplement(classPropertiesRow.getBoolean("IsComplement"));
				
				// A stored 1 marks a property whose schema lives in DataContext under its range
				// name.
				boolean dataContextValues = classPropertiesRow.getBoolean("hasDataContext");
				property.setDatatypeProperty(dataContextValues);
				
				//Instances table - all instances of the property's class
				ResultSet instancesRow = connection.createStatement().executeQuery("SELECT * " +
					"FROM Instances WHERE ClassName='" + escapeQuotes(classPropertiesRow.getString("PropertyClass")) + "'");
				while(instancesRow.next()) {
					property.addInstance(instancesRow.getString("InstanceID"));
				}
				
				if(dataContextValues) {
					//Retrieve the data context from the DataContext table
					List<String> dataContext = new ArrayList<String>();
					ResultSet dataValues = connection.createStatement().executeQuery("SELECT * " +
							"FROM DataContext WHERE SchemaName=" + addQuotes(propertyClassName));
					while(dataValues.next())
						dataContext.add(dataValues.getString("Value"));
					property.setSchema(dataContext);
				}
				
				controlAction.addProperty(property);
			}
			policy.setControlActions(controlAction);
			
			//Control RVMs
			//Role Value Maps table - main table
			ResultSet rvmRow = connection.createStatement().executeQuery("SELECT * FROM RoleValueMaps" +
					" WHERE PolicyID=" + addQuotes(ID) + " AND Type=" + addQuotes(RVM_TYPE.CONTROLLED_ACTION.toString()));

			// Stays null when the policy has no controlled-action maps. In that case setControlRVM
			// is skipped and the policy keeps whatever default it has.
			ArrayList<KAoSRoleValueMapImpl> controlMaps = null;
			KAoSRoleValueMapImpl currMap = null;
			while(rvmRow.next()) {
				//build the map from its row
				currMap = new KAoSRoleValueMapImpl();
				String mapID=rvmRow.getString("MapID");
				currMap.setMapID(mapID); //MapID
				String relation=rvmRow.getString("Relation");
				// An unrecognised relation is printed and the map is kept with its type unset.
				try {
					currMap.setMapType(relation);
				} catch (KAoSRoleValueMapImpl.IncorrectMapType e) {
					e.printStackTrace();
				} //Relation
				
				
				//read firstPath from the RVMroles table
				ArrayList<String> firstPath=new ArrayList<String>();
				ResultSet roleRow = connection.createStatement().executeQuery("SELECT * FROM RVMroles" +
						" WHERE MapID=" + addQuotes(mapID));
				while(roleRow.next()) {
					firstPath.add(roleRow.getString("Role"));
				}
				currMap.setFirstPath(firstPath);
				
				//read secondPath from the RVMvalues table
				ArrayList<String> secondPath=new ArrayList<String>();
				ResultSet valueRow = connection.createStatement().executeQuery("SELECT * FROM RVMvalues" +
						" WHERE MapID=" + addQuotes(mapID));
				while(valueRow.next()) {
					secondPath.add(valueRow.getString("Value"));
				}
				currMap.setSecondPath(secondPath);
				
				if(controlMaps == null)
					controlMaps = new ArrayList<KAoSRoleValueMapImpl>();
				controlMaps.add(currMap);
			}
			
			if(controlMaps!=null)
			{
				policy.setControlRVM(new KAoSRoleValueMapContainerImpl(controlMaps));
			}
			
			//ClassTypes Table
			ArrayList<String> triggerClassTypes = new ArrayList<String>();
			ResultSet triggerClassTypesRow = connection.createStatement().executeQuery("SELECT * " +
					"FROM ClassTypes WHERE ClassName='" + escapeQuotes(triggerActionName) + "'");
			while(triggerClassTypesRow.next()) {
				triggerClassTypes.add(triggerClassTypesRow.getString("TypeName"));
			}
			// A trigger action is attached only when it has at least one stored class type. A
			// trigger action with properties but no types is dropped.
			if(triggerClassTypes.size() != 0)
			{
				triggerAction.setClassTypes(triggerClassTypes);
				
				//ClassProperties table
				ResultSet triggerClassPropertiesRow = connection.createStatement().executeQuery("SELECT * " +
						"FROM ClassProperties WHERE ClassName='" + escapeQuotes(triggerActionName) + "'");
				while(triggerClassPropertiesRow.next()) {
					OntClassPropertyDescription property=new OntClassPropertyDescription(triggerClassPropertiesRow.getString(
							"PropertyName"));
					property.setRangeName(triggerClassPropertiesRow.getString("PropertyClass"));
					property.setParentRangeName(triggerClassPropertiesRow.getString("PropertyParentClass"));
					property.setRangeRestrictionType(triggerClassPropertiesRow.getString("RestrictionType"));
					property.setComplement(triggerClassPropertiesRow.getBoolean("IsComplement"));
					
					//Instances table - all instances of the property's class
					ResultSet instancesRow = connection.createStatement().executeQuery("SELECT * " +
						"FROM Instances WHERE ClassName='" + escapeQuotes(triggerClassPropertiesRow.getString("PropertyClass"))+ "'");
					while(instancesRow.next()) {
						property.addInstance(instancesRow.getString("InstanceID"));
					}
					
					triggerAction.addProperty(property);
				}
				policy.setTriggerAction(triggerAction);
			}
			
			//Trigger RVMs
			//Role Value Maps table - main table
			ResultSet trigRVMRow = connection.createStatement().executeQuery("SELECT * FROM RoleValueMaps" +
					" WHERE PolicyID=" + addQuotes(ID) + " AND Type=" + addQuotes(RVM_TYPE.TRIGGER_ACTION.toString()));
			
			ArrayList<KAoSRoleValueMapImpl> triggerMaps = null;
			KAoSRoleValueMapImpl trigCurrMap = null;
			while(trigRVMRow.next()) {
				//build the map from its row
				trigCurrMap = new KAoSRoleValueMapImpl();
				String mapID=trigRVMRow.getString("MapID");
				trigCurrMap.setMapID(mapID); //MapID
				String relation=trigRVMRow.getString("Relation");
				try {
					trigCurrMap.setMapType(relation);
				} catch (KAoSRoleValueMapImpl.IncorrectMapType e) {
					e.printStackTrace();
				} //Relation
				
				
				//read firstPath from the RVMroles table
				ArrayList<String> firstPath=new ArrayList<String>();
				ResultSet roleRow = connection.createStatement().executeQuery("SELECT * FROM RVMroles" +
						" WHERE MapID=" + addQuotes(mapID));
				while(roleRow.next()) {
					firstPath.add(roleRow.getString("Role"));
				}
				trigCurrMap.setFirstPath(firstPath);
				
				//read secondPath from the RVMvalues table
				ArrayList<String> secondPath=new ArrayList<String>();
				ResultSet valueRow = connection.createStatement().executeQuery("SELECT * FROM RVMvalues" +
						" WHERE MapID=" + addQuotes(mapID));
				while(valueRow.next()) {
					secondPath.add(valueRow.getString("Value"));
				}
				trigCurrMap.setSecondPath(secondPath);
				
				if(triggerMaps == null)
					triggerMaps = new ArrayList<KAoSRoleValueMapImpl>();
				triggerMaps.add(trigCurrMap);
			}
			
			if(triggerMaps!=null)
			{
				policy.setTriggerRVM(new KAoSRoleValueMapContainerImpl(triggerMaps));
			}

			
			//ObligationConstraints Table
			ObligationConstraintsBuilderImpl ocb = null;
			//A policy has a reference to an ObligationConstraint (a set of properties that are used
			//to constain instances). Before we can search for this Obligation Constraint and build it,
			//we need to know the ConstraintID. This is found by looking in the Policies table for
			//the Policy with the current ID and finding the ConstraintID.
			ResultSet ObligationConstraintsIdRows = connection.createStatement().executeQuery("SELECT " +
					"ObligationConstraint FROM Policies WHERE ID=" + addQuotes(ID));
			ObligationConstraintsIdRows.next();
			// Null here corresponds to the SQL NULL that addPolicy stores when the policy has no
			// obligation constraint.
			String ocID = ObligationConstraintsIdRows.getString("ObligationConstraint");
			
			if(ocID != null) {
				// Create the Obligation Constraint. Then find the OC and the SuperClass
				ocb = new ObligationConstraintsBuilderImpl(ocID);
				
				ObligationConstraintsIdRows = connection.createStatement().executeQuery(
						"SELECT * FROM ObligationConstraints WHERE ConstraintID='" + escapeQuotes(ocID) + "'");
				// Every row calls setMainSuperClass, so a constraint with several values makes
				// several calls. The description is read but not passed on.
				while(ObligationConstraintsIdRows.next()) {
					String superClassName = ObligationConstraintsIdRows.getString("Value");						
					//The description of a class is optional. The description can be retrieved from the
					//same row as superClassName like this:
					String description = ObligationConstraintsIdRows.getString("Description");						
					//Here the information is added into the new ocb.
					try {
						ocb.setMainSuperClass(superClassName);
					} catch (ClassNameNotSet e) {
						e.printStackTrace();
					}
				}
			}
			//Use the information from this constraint to build the obligation constraints
			//description of the policy.
			if(ocb != null) {
				// Any failure while building the constraint is printed, and the policy is returned
				// without obligation constraints.
				try {
					ocb.addObligationConstraint(ocID);
					policy.setObligationConstraints(new ObligationConstraintsDescription(ocb));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			ObligationConstraintsIdRows.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return policy;
	}
	
	
	/**
	 * Closes the database connection
	 */
	public void closeConnection() {
		try {
			// Closing does not shut Derby down. That needs a separate connection with
			// shutdown=true, which this class never makes.
			connection.close();
			if (_logger.isEnabledFor(4))
				_logger.logMessage(".closeConnection: database connection closed",4);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Nothing in this class calls this method. It returns null when the file cannot be read or
	 * parsed.
	 */
	private static PolicyMsg loadPolicy(String fileName){
		System.out.println("Opening " + fileName);
		try{
			Msg msg = new Msg();
			msg.readFromXML(new FileInputStream(fileName));
			return new PolicyMsg(msg);
		}
		catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	
	public static void main(String[] args) {
		// Opening the database here also creates it when none exists, so the first run prints
		// empty tables.
		PolicyDatabase pdb=new PolicyDatabase();
		
		System.out.println("all policies: *************************************************");
		pdb.printAllPolicies();
		
		pdb.closeConnection();
		System.out.println("done.");
	}

	/**
	 * These names are stored as text in RoleValueMaps.Type. Renaming a constant breaks reads of
	 * rows already stored.
	 */
	private static enum RVM_TYPE {
		POLICY, CONTROLLED_ACTION, TRIGGER_ACTION
	}
	
}

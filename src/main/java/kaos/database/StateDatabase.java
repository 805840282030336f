package kaos.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import kaos.core.util.Logger;

/**
 * StateDatabase defines a database of states, 
 * and modifies and retrieves data from this DB.
 * 
 */
public class StateDatabase {
    //
    // Attributes
    //

    /**
     * current database connection
     */
    protected Connection _connection;

    /**
     * local database, but could be a remote database as well.
     */
    private String _databaseName = "StateDatabase";

    private static Logger _logger = Logger.getLogger(StateDatabase.class);

    //
    // Initializing Methods
    //

    /**
     * Initializes the state database, i.e. if the state database does not 
     * exist yet, building it.
     */
    public StateDatabase() {
        try {
            // Opening without ";create=true" fails with SQLException when the database is missing,
            // and that triggers creation below.
            _connection = DriverManager.getConnection("jdbc:derby:" + _databaseName);
            if (_logger.isEnabledFor(4))
                _logger.logMessage(".StateDatabase: Found existing state database", 4);                
        } catch (SQLException e) {
            if (_logger.isEnabledFor(4))
                _logger.logMessage(".StateDatabase: No state database found", 4);                
            // Every SQLException on open leads here, not only a missing database.
            createStateDatabase();
        }
    }

    /**
     * Creates a state database
     */
    private void createStateDatabase() {
        if (_logger.isEnabledFor(4))
            _logger.logMessage(".createStateDatabase: creating new state database", 4);                

        try {
            // ";create=true" builds the Derby database when it is absent; the State table is made
            // only on this path.
            _connection = DriverManager.getConnection("jdbc:derby:" + _databaseName + ";create=true");
            Statement statement = _connection.createStatement();

            // The primary key (Entity, State) allows at most one row per entity and state, which
            // is why insertOrUpdateState must choose between update and insert.
            statement.executeUpdate("CREATE TABLE State "+
                                    "(Entity VARCHAR(120) NOT NULL, "+
                                    "State VARCHAR(120) NOT NULL, "+
                                    "AsOfTime VARCHAR(60) NOT NULL, "+
                                    "Value CLOB NOT NULL, "+
                                    "PRIMARY KEY (Entity, State))");
            statement.close();
            if (_logger.isEnabledFor(4))
                _logger.logMessage(".createStateDatabase: created state table", 4);                
        } catch (SQLException e) {
            if (_logger.isEnabledFor(4))
                _logger.logMessage(".createStateDatabase: could not create state database", 4);                
            // If creation fails, _connection may be null and later calls will fail inside their
            // catches.
            e.printStackTrace();
        }
    }

    /**
     * Clears all the values from the state database
     */
    public void reset() {
        if (_logger.isEnabledFor(4))
            _logger.logMessage(".reset: clearing State Database", 4);                

        try {
            Statement statement = _connection.createStatement();
            // Removes every row but leaves the table in place.
            String statementString = "DELETE FROM State";
            statement.executeUpdate(statementString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //
    // State Manipulating Methods
    //

    /**
     * Inserts a new state for (entity, state) to the state table.
     * If a record already exists for these two, modifies their values with the given
     * parameters. 
     * 
     * @param entity an entity
     * @param state a state of an entity. 
     * @param asOfTime the time of the state change
     * @param value the value of the state change
     */
    public void insertOrUpdateState(String entity, String state, long asOfTime, String value) {
        // Check and write are two separate statements, so another writer between them can make the
        // insert violate the primary key. That error is only printed.
        if (doesExist(entity,state)) {
            updateState(entity,state,asOfTime,value);
        } else {
            insertState(entity,state,asOfTime,value);
        }
    }
    
    /**
     * Inserts a new state for (entity, state) to the state table.
     * 
     * @param entity an entity
     * @param state a state of an entity. 
     * @param asOfTime the time of the state change
     * @param value the value of the state change
     */
    public void insertState(String entity, String state, long asOfTime, String value) {
        try {
            PreparedStatement statement = _connection.prepareStatement(
                    "INSERT INTO State (Entity, State, AsOfTime, Value) VALUES (?, ?, ?, ?)");
            statement.setString(1, entity);
            statement.setString(2, state);
            // The long is stored as its decimal string to fit the VARCHAR column.
            statement.setString(3, asOfTime+"");
            statement.setString(4, value);
            // A duplicate (entity, state) breaks the primary key, and the error is printed and
            // swallowed.
            statement.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the value of (entity, state).
     * 
     * @param entity an entity
     * @param state a state of an entity. 
     * @param asOfTime the new time of the state change.
     * @param value the new value of the state change
     */
    public void updateState(String entity, String state, long asOfTime, String value) {
        try {
            PreparedStatement statement = _connection.prepareStatement(
                    "UPDATE State SET AsOfTime=?, Value=? WHERE Entity=? AND State=?");
            statement.setString(1, asOfTime+"");
            statement.setString(2, value);
            statement.setString(3, entity);
            statement.setString(4, state);
            // Updates zero rows without error when no (entity, state) row exists.
            statement.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks whether a record for the given entity and state exists in the state table
     *  
     * @param entity an entity
     * @param state a state for an entity
     * @return true if a record for the entity and the state exists in the state table
     */
    public boolean doesExist(String entity, String state) {
        PreparedStatement statement = null;
        try {
            statement = _connection.prepareStatement(
                    "SELECT * FROM State WHERE Entity=? AND State=?");
            statement.setString(1, entity);
            statement.setString(2, state);
            ResultSet res = statement.executeQuery();
            // Any row is enough; the primary key means at most one can match.
            if (res.next())
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the statement also closes its result set.
            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        // A query failure is also reported as false, which makes insertOrUpdateState try an
        // insert.
        return false;
    }
    
    /**
     * Removes the state parameter from the state table.
     * 
     * @param state a state of an entity
     */
    public void removeState(String state) {
        try {
            // Deletes this state for every entity, not just one.
            PreparedStatement statement = _connection.prepareStatement("DELETE from State WHERE State=?");
            statement.setString(1, state);
            statement.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Removes all the records for a given entity from the state table.
     * 
     * @param entity an entity
     */
    public void removeEntity(String entity) {
        try {
            // Deletes every state row of the entity.
            PreparedStatement statement = _connection.prepareStatement("DELETE from State WHERE Entity=?");
            statement.setString(1, entity);
            statement.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the record for a given state and an entity from the state table.
     * 
     * @param entity an entity
     * @param state a state of an entity. 
     */
    public void removeStateForEntity(String entity, String state) {
        try {
            PreparedStatement statement = _connection.prepareStatement(
                    "DELETE from State WHERE Entity=? AND State=?");
            statement.setString(1, entity);
            statement.setString(2, state);
            statement.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Retrieves all records in the state table.
     * 
     * @return all records in the state table.
     */
    public Map<String, Map<String, String>> getAllStates() {
        // Result shape: entity to (state to value). AsOfTime is read but not kept, e.g. {"BFM":
        // {"Weather": "VMC", "TimeOfDay": "Morning"}}.
        Map<String, Map<String, String>> mapEntitiesToStates = new HashMap<String, Map<String, String>>();
        try {
            Statement sta = _connection.createStatement();
            ResultSet res = sta.executeQuery("SELECT * FROM State");
            while (res.next()) {
                String entityID = res.getString("Entity");
                String stateID = res.getString("State");
                String asOfTime = res.getString("AsOfTime");
                String stateValue = res.getString("Value");
                // Reuses the entity's inner map when one exists, so each entity gathers all its
                // states in a single map.
                Map<String, String> mapStatesToValues = getStatesForEntity(mapEntitiesToStates, entityID);
                mapStatesToValues.put(stateID,stateValue);
                // Putting the same map back again is harmless; this put stores a newly created
                // inner map.
                mapEntitiesToStates.put(entityID,mapStatesToValues);
            }
            res.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Empty map on an empty table or a failed query; rows read before a failure are kept.
        return mapEntitiesToStates;
    }

    /**
     * Retrieves the map from states to values for a given entityID
     * 
     * @param mapEntitiesToStates a map from entities to their states
     * @param entityID an entity
     * @return the map from states to values of the entity, or a new empty map if there is none
     */
    private Map<String, String> getStatesForEntity(Map<String, Map<String, String>> mapEntitiesToStates, String entityID) {
        Map<String, String> mapStatesToValues = mapEntitiesToStates.get(entityID);
        // The new map is not added here; the caller must put it into the outer map.
        if (mapStatesToValues == null) mapStatesToValues = new HashMap<String, String>();
        return mapStatesToValues;
    }

    //
    // Helper methods
    //

    /**
     * Prints all states
     */
    public void printAllStates() {
        try {
            System.out.println("State:");
            Statement sta = _connection.createStatement();
            ResultSet res = sta.executeQuery("SELECT * FROM State");
            while (res.next()) {
                System.out.println("\t"+ res.getString("Entity") +": "+ res.getString("State") +": "+
                                   res.getString("AsOfTime") +": "+ res.getString("Value"));
            }
            res.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Prints the current values of a given state for all entities.
     * 
     * @param state a state of an entity
     */
    public void printCurrentState(String state) {
        try {
            // Prints every entity's row for the given state.
            PreparedStatement sta = _connection.prepareStatement("SELECT * FROM State WHERE State=?");
            sta.setString(1, state);
            ResultSet res = sta.executeQuery();
            while (res.next()) {
                System.out.println("\t"+ res.getString("Entity") +": "+ res.getString("State") +": "+
                                   res.getString("AsOfTime") +": "+ res.getString("Value"));
            }
            res.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints all current states for a given entity.
     * 
     * @param entity an entity
     */
    public void printCurrentStateForEntity(String entity) {
        try {
            // Prints every state row for the given entity.
            PreparedStatement sta = _connection.prepareStatement("SELECT * FROM State WHERE Entity=?");
            sta.setString(1, entity);
            ResultSet res = sta.executeQuery();
            while (res.next()) {
                System.out.println("\t"+ res.getString("Entity") +": "+ res.getString("State") +": "+
                                   res.getString("AsOfTime") +": "+ res.getString("Value"));
            }
            res.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the database connection to the state database
     */
    public void closeConnection() {
        try {
            _connection.close();
            if (_logger.isEnabledFor(4))
                _logger.logMessage(".closeConnection: database connection closed", 4);                
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Testing the class methods
     */
	public static void main(String[] args) {
        StateDatabase stateDatabase = new StateDatabase();
        // Test insert state value
        String entity = "PNS";
        String state = "Weather";
        long asOfTime = System.currentTimeMillis();
        String value = "Raining";
        stateDatabase.insertOrUpdateState(entity, state, asOfTime, value);

        entity = "NSE";
        state = "Weather";
        asOfTime = System.currentTimeMillis();
        value = "UNKNOWN";
        stateDatabase.insertOrUpdateState(entity, state, asOfTime, value);

        entity = "BFM";
        state = "Weather";
        asOfTime = System.currentTimeMillis();
        value = "VMC";
        stateDatabase.insertOrUpdateState(entity, state, asOfTime, value);
        
        // Entity stays "BFM", so BFM ends up with three states: Weather, TimeOfDay and DayOfWeek.
        state = "TimeOfDay";
        asOfTime = System.currentTimeMillis();
        value = "Morning";
        stateDatabase.insertOrUpdateState(entity, state, asOfTime, value);
        
        state = "DayOfWeek";
        asOfTime = System.currentTimeMillis();
        value = "Tuesday";
        stateDatabase.insertOrUpdateState(entity, state, asOfTime, value);

        System.out.println("state: *************************************************");
        stateDatabase.printAllStates();

        System.out.println("weather: *************************************************");
        stateDatabase.printCurrentState("Weather");

        System.out.println("entity: *************************************************");
        stateDatabase.printCurrentStateForEntity("BFM");

        // Test update value
        entity = "PNS";
        state = "Weather";
        asOfTime = System.currentTimeMillis();
        value = "IMC";
        // The (PNS, Weather) row already exists, so this goes through updateState and replaces
        // "Raining" with "IMC".
        stateDatabase.insertOrUpdateState(entity, state, asOfTime, value);

        System.out.println("state: *************************************************");
        stateDatabase.printAllStates();

        // Test remove entity
        stateDatabase.removeEntity("NSE");
        System.out.println("removed NSE: *************************************************");
        stateDatabase.printAllStates();

        // Test remove value for entity
        stateDatabase.removeStateForEntity("BFM","DayOfWeek");
        System.out.println("removed BFM DayOfWeek: *************************************************");
        stateDatabase.printAllStates();

        // Test remove state
        stateDatabase.removeState("Weather");
        System.out.println("removed Weather: *************************************************");
        stateDatabase.printAllStates();

        stateDatabase.closeConnection();
        System.out.println("done.");
	}

}

/*
 * Keeps a log of action events in an embedded Derby database, in a table named History, and reads
 * them back either as action instance descriptions or as printed lines. The constructor opens the
 * database, or creates it and its table if opening fails. addEvent writes one row per event: begin
 * time, actor, action class and the full OWL text. getAllEvents and printAllEvents rebuild
 * descriptions from that stored OWL, while the actor and action printers read only the plain
 * columns. Every database method shares the single connection in _connection, and closeConnection
 * ends it for this instance.
 */
package kaos.database;

import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.OntPropertyDescriptionImpl;
import kaos.core.util.Logger;
import kaos.core.util.NamespaceValidator;
import kaos.ontology.util.OntModelUtils;
import kaos.ontology.vocabulary.ActionConcepts;

/**
 * HistoryDatabase defines a history database, and allows for manipulating and retrieving given data.
 * 
 */
public class HistoryDatabase {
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
    private String _databaseName = "HistoryDatabase";

    private static Logger _logger = Logger.getLogger(HistoryDatabase.class);

    //
    // Initialization Methods
    //

    /**
     * Initializes the history database. If the database does not already exist, build it. 
     */
    public HistoryDatabase() {
        try {
            // Without create=true Derby refuses to open a database that is not there, and that
            // SQLException is what routes control to createHistoryDatabase; an SQLException from
            // any other cause takes the same route.
            _connection = DriverManager.getConnection("jdbc:derby:" + _databaseName);
            if (_logger.isEnabledFor(4))
                _logger.logMessage(".HistoryDatabase: Found existing history database", 4);                
        } catch (SQLException e) {
            if (_logger.isEnabledFor(4))
                _logger.logMessage(".HistoryDatabase: No history database found", 4);                
            // If opening with create=true also throws, _connection is never assigned and stays
            // null.
            createHistoryDatabase();
        }
    }

    /**
     * Creates a history database.
     */
    private void createHistoryDatabase() {
        if (_logger.isEnabledFor(4))
            _logger.logMessage(".createHistoryDatabase: creating new history database", 4);                

        try {
            // The History table is made only on this path, never when the constructor finds an
            // existing database.
            _connection = DriverManager.getConnection("jdbc:derby:" + _databaseName + ";create=true");
            Statement statement = _connection.createStatement();

            // AID holds the whole serialized description as a CLOB; the other three columns copy
            // fields out of it so rows can be filtered with a WHERE clause without parsing OWL.
            statement.executeUpdate("CREATE TABLE History "+
                                    "(EventTime VARCHAR(60) NOT NULL, "+
                                    "Actor VARCHAR(120) NOT NULL, "+
                                    "Action VARCHAR(120) NOT NULL, "+
                                    "AID CLOB NOT NULL)");
            statement.close();
            if (_logger.isEnabledFor(4))
                _logger.logMessage(".createHistoryDatabase: created history table", 4);                

        } catch (SQLException e) {
            if (_logger.isEnabledFor(4))
                _logger.logMessage(".createHistoryDatabase: could not create history database", 4);                
            e.printStackTrace();
        }
    }

    /**
     * Drops all the values from the history database
     */
    public void reset() {
        if (_logger.isEnabledFor(4))
            _logger.logMessage(".reset: clearing History Database", 4);                

        try {
            Statement statement = _connection.createStatement();
            String statementString = "DELETE FROM History";
            // Only the rows are deleted; the table and the database stay, so addEvent works right
            // after a reset.
            statement.executeUpdate(statementString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //
    // History Database Management Methods
    //

    /**
     * Adds a new event into the history database 
     * 
     * @param aid an action instance description to be inserted into the history database
     */
    public void addEvent(ActionInstanceDescription aid) {
        try {
            // Descriptions from buildActionInstanceDescription carry this begin-time property; any
            // exception while reading these fields or inserting is caught below, so the event is
            // skipped with only a stack trace.
            String eventTime = aid.getProperty(ActionConcepts.hasBeginTime()).getFirstValue();
            String actor = aid.getActor();
            String action = aid.getActionClassName();
            String aidString = aid.getAsOWL();

            // Bound parameters store quotes and other special characters in the values literally
            // instead of as SQL.
            PreparedStatement statement = _connection.prepareStatement(
                    "INSERT INTO History (EventTime, Actor, Action, AID) VALUES (?, ?, ?, ?)");
            try {
                statement.setString(1, eventTime);
                statement.setString(2, actor);
                statement.setString(3, action);
                statement.setString(4, aidString);
                statement.executeUpdate();
            } finally {
                // The finally block closes the statement whether or not executeUpdate throws.
                statement.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Retrieves all events from the history database 
     * 
     * @return a list of action instance descriptions that are all the events occurred thus far
     */
    public ArrayList<ActionInstanceDescription> getAllEvents() {
        ArrayList<ActionInstanceDescription> events = new ArrayList<ActionInstanceDescription>();
        try {
            Statement sta = _connection.createStatement();
            // There is no ORDER BY, so rows come back in whatever order Derby returns them.
            ResultSet res = sta.executeQuery("SELECT * FROM History");
            while (res.next()) {
                String aidString = res.getString("AID");
                // Only the AID column is used; each description is rebuilt from its stored OWL,
                // and the other columns are ignored here.
                ActionInstanceDescription aid = new ActionInstanceDescriptionImpl(OntModelUtils.constructOntModelForRootInstance(aidString), null);
                events.add(aid);
            }
            // Because the catch sits outside the loop, a failure partway through returns the
            // events read so far; an empty table or a failed query gives an empty list.
            res.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return events;
    }

    /**
     * Prints all the events in the history database
     */
    public void printAllEvents() {
        try {
            System.out.println("History:");
            Statement sta = _connection.createStatement();
            ResultSet res = sta.executeQuery("SELECT * FROM History");
            while (res.next()) {
                System.out.println("\t"+ res.getString("EventTime") +": "+ res.getString("Actor") +": "+
                                   res.getString("Action"));
                // The OWL printed on the next line is serialized again from the parsed model, not
                // echoed from the stored text.
                ActionInstanceDescription aid = new ActionInstanceDescriptionImpl(OntModelUtils.constructOntModelForRootInstance(res.getString("AID")), null);
                System.out.println("\t\t"+ aid.getAsOWL());
            }
            res.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints the time, actor and action of rows whose Actor column equals the argument exactly,
     * with no OWL parsing.
     */
    public void printAllForActor(String actor) {
        try {
            PreparedStatement sta = _connection.prepareStatement("SELECT * FROM History WHERE Actor=?");
            sta.setString(1, actor);
            ResultSet res = sta.executeQuery();
            while (res.next()) {
                System.out.println("\t"+ res.getString("EventTime") +": "+ res.getString("Actor") +": "+
                                   res.getString("Action"));
            }
            res.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as printAllForActor, but it matches the Action column exactly.
     */
    public void printAllForAction(String action) {
        try {
            PreparedStatement sta = _connection.prepareStatement("SELECT * FROM History WHERE Action=?");
            sta.setString(1, action);
            ResultSet res = sta.executeQuery();
            while (res.next()) {
                System.out.println("\t"+ res.getString("EventTime") +": "+ res.getString("Actor") +": "+
                                   res.getString("Action"));
            }
            res.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the history database connection
     */
    public void closeConnection() {
        try {
            // The connection shared by every method ends here, so later database calls on this
            // instance fail inside their catch blocks.
            _connection.close();
            if (_logger.isEnabledFor(4))
                _logger.logMessage(".closeConnection: database connection closed", 4);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //
    // Helper methods
    //

    /**
     * Constructs an action instance description for this history database
     * 
     * @param actor an actor for an event
     * @param action an action associated with the actor
     * @param properties optional properties of the action, may be null
     * @return an action instance description for the history database
     */
    public static ActionInstanceDescription buildActionInstanceDescription(String actor, String action,
                                                                      HashMap<String,Object> properties) {
        ActionInstanceDescription aid = null;
        try {
            if (properties == null) {
                // With no property map the shorter constructor is used; either way the begin time
                // is added afterwards.
                aid = new ActionInstanceDescriptionImpl(null, action, actor);
            } else {
                aid = new ActionInstanceDescriptionImpl(null, action, actor, properties);
            }
            // Add event time
            OntPropertyDescription newProperty = new OntPropertyDescriptionImpl(ActionConcepts.hasBeginTime());
            // The begin time is the current epoch time in milliseconds, written as a decimal
            // string; addEvent copies it into the EventTime column.
            newProperty.setValue(new Long(System.currentTimeMillis()).toString());
            aid.addProperty(newProperty);
        } catch (URISyntaxException ex) {
            ex.printStackTrace();
        }
        return aid;
    }

    /**
     * Testing the class methods
     */
	public static void main(String[] args) {
        HistoryDatabase historyDatabase = new HistoryDatabase();
        // The three rounds give i=0: sam with AccessAction (0 % 3 == 0), i=1: bob with
        // CommunicationAction, and i=2: sam with CommunicationAction. A run therefore adds one bob
        // row and two communication rows. reset is never called, so rows from earlier runs are
        // printed too.
        for (int i = 0; i < 3; i++) {
            String actor = NamespaceValidator.validateURI("bob");
            if (i % 2 == 0) {
                actor = NamespaceValidator.validateURI("sam");
            }
            String action = ActionConcepts.CommunicationAction();
            if (i % 3 == 0) {
                action = ActionConcepts.AccessAction();
            }
            HashMap<String,Object> properties = new HashMap<String,Object>();
            // The actor is also stored under the performedBy property, in addition to being passed
            // as the actor argument.
            properties.put(ActionConcepts.performedBy(), actor);
            ActionInstanceDescription aid = buildActionInstanceDescription(actor,action,properties);
            historyDatabase.addEvent(aid);
        }
        System.out.println("history: *************************************************");
        historyDatabase.printAllEvents();

        System.out.println("bob history: *************************************************");
        historyDatabase.printAllForActor(NamespaceValidator.validateURI("bob"));

        System.out.println("Comm history: *************************************************");
        historyDatabase.printAllForAction(ActionConcepts.CommunicationAction());

        historyDatabase.closeConnection();
        System.out.println("done.");
	}

}

// Stand-in for the Echomine Muse Jabber library (com.echomine), which no registry serves: the
// classes and members the notification code calls, handing on to the Smack XMPP client
// (org.igniterealtime.smack 4.4.8).
package com.echomine.jabber;

import java.util.ArrayList;
import java.util.Collection;

import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterGroup;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;

import com.echomine.common.SendMessageFailedException;

/** The user's roster on the server: fetching it and adding contacts. */
public class JabberRosterService {

    private final JabberSession session;

    JabberRosterService(JabberSession session) {
        this.session = session;
    }

    /**
     * Asks the server for the roster; the result reaches the message listeners as a
     * RosterIQMessage. With wait, returns once the roster has arrived.
     */
    public void requestRosterList(boolean wait) throws SendMessageFailedException {
        if (session.connection == null)
            throw new SendMessageFailedException("not connected");
        Roster roster = Roster.getInstanceFor(session.connection);
        try {
            if (wait)
                roster.reloadAndWait();
            else
                roster.reload();
        }
        catch (Exception e) {
            throw new SendMessageFailedException("could not request the roster", e);
        }
        ArrayList<RosterItem> items = new ArrayList<RosterItem>();
        for (RosterEntry entry : roster.getEntries())
            items.add(item(entry));
        session.fire(new RosterIQMessage(items));
    }

    /** Hands the roster entries the server pushed (added or changed) to the listeners. */
    void fireItems(Collection<Jid> jids) {
        Roster roster = Roster.getInstanceFor(session.connection);
        ArrayList<RosterItem> items = new ArrayList<RosterItem>();
        for (Jid jid : jids) {
            RosterEntry entry = roster.getEntry(jid.asBareJid());
            if (entry != null)
                items.add(item(entry));
        }
        if (!items.isEmpty())
            session.fire(new RosterIQMessage(items));
    }

    private static RosterItem item(RosterEntry entry) {
        String group = null;
        for (RosterGroup g : entry.getGroups()) {
            group = g.getName();
            break;
        }
        return new RosterItem(entry.getJid().toString(), entry.getName(), group, entry.getType().toString());
    }

    /** Adds (or updates) a contact of the roster, in the group given. */
    public void addToRoster(String jid, String name, String group, boolean wait) throws SendMessageFailedException {
        if (session.connection == null)
            throw new SendMessageFailedException("not connected");
        try {
            Roster.getInstanceFor(session.connection).createItem(JidCreate.bareFrom(jid), name,
                                                                 group == null ? null : new String[] { group });
        }
        catch (Exception e) {
            throw new SendMessageFailedException("could not add " + jid + " to the roster", e);
        }
    }
}

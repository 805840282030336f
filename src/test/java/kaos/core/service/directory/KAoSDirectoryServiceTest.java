/*
 * Exercises one KAoSDirectoryService shared by all tests of the class, with one domain registered
 * before them. Each test that registers an agent uses its own name and removes the agent again, so
 * tests do not see each other's agents. agent() builds a full description in that domain, and
 * byName() builds a template holding only the name, which serves as a search pattern. Remote calls
 * are checked through MethodCallRequestHelper, which dispatches a method name and a Vector of
 * arguments to the service.
 */
package kaos.core.service.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;

import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.NotRegisteredException;
import javax.agent.service.directory.SearchException;

import kaos.core.service.util.MethodCallRequestHelper;
import kaos.core.util.KAoSConstants;
import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.MethodCallResultMsg;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The directory service in-process: registrations, searches and the reflection dispatch that
 * remote calls go through.
 */
public class KAoSDirectoryServiceTest {

    static final String DOMAIN = "urn:KAoS#DirectoryTestDomain";

    /**
     * Shared by all tests. DOMAIN stays registered for the whole class, which is why registering
     * it a second time must fail.
     */
    private static KAoSDirectoryService ds;

    @BeforeClass
    public static void startDirectory() throws Exception {
        ds = new KAoSDirectoryService();
        DefaultDomainDescription domain = new DefaultDomainDescription();
        domain.setDomainName(DOMAIN);
        ds.register(domain);
    }

    @AfterClass
    public static void leaveNoLocalDirectory() {
        // Clears the static local directory service so later test classes start without this
        // instance.
        KAoSDirectoryService._localDirectoryService = null;
    }

    static DefaultKAoSAgentDescription agent(String name) {
        DefaultKAoSAgentDescription ad = new DefaultKAoSAgentDescription();
        ad.setEntityNameAsString(name);
        ad.setAgentNickname(name);
        // Every description joins DOMAIN, so getAllAgentsInDomain counts it. The execution
        // environment and host are fixed, and the move test changes only the host.
        ad.addDomainName(DOMAIN);
        ad.setExecutionEnv("urn:KAoS#VM-directory-test");
        ad.setHostAddress("127.0.0.1");
        ad.setHostName("localhost");
        return ad;
    }

    static DefaultKAoSAgentDescription byName(String name) {
        DefaultKAoSAgentDescription ad = new DefaultKAoSAgentDescription();
        // Only the name is set, so used as a search template it picks the agent by name alone.
        ad.setEntityNameAsString(name);
        return ad;
    }

    @Test
    public void agentIsFoundByNameAndDomainModifiedAndDeregistered() throws Exception {
        String name = "urn:KAoS#AgentOne";
        ds.register(agent(name));

        AgentDescription[] found = ds.search(byName(name));
        assertEquals(1, found.length);
        assertEquals(name, ((KAoSAgentDescription) found[0]).getEntityNameAsString());
        assertTrue(ds.isEntityInDomain(name, DOMAIN));
        // The count is one because no other test leaves an agent registered in DOMAIN.
        assertEquals(1, ds.getAllAgentsInDomain(DOMAIN).size());

        DefaultKAoSAgentDescription changed = agent(name);
        changed.setAgentNickname("renamed");
        ds.modify(changed);
        assertEquals("renamed", ds.getAgentDescriptionForAgentID(name).getAgentNickname());

        // The description passed in carries the new nickname, yet it still removes the entry, so
        // it is matched by entity name.
        ds.deregister(changed);
        assertEquals(0, ds.search(byName(name)).length);
        assertTrue(!ds.isEntityInDomain(name, DOMAIN));
    }

    @Test
    public void agentModifiedToItsExecEnvOnAnotherHostStaysRegistered() throws Exception {
        String name = "urn:KAoS#AgentFour";
        ds.register(agent(name));

        DefaultKAoSAgentDescription moved = agent(name);
        // Same execution environment, other host. modify may throw NotRegisteredException, which
        // is ignored, but in every case the stored host must stay 127.0.0.1.
        moved.setHostAddress("127.0.0.2");
        try {
            ds.modify(moved);
        } catch (NotRegisteredException refused) {
        }
        assertEquals("127.0.0.1", ds.getAgentDescriptionForAgentID(name).getHostAddress());
        ds.deregister(agent(name));
    }

    @Test
    public void unknownAgentAndSecondDomainRegistrationFail() throws Exception {
        try {
            // An unknown id throws SearchException rather than returning null.
            ds.getAgentDescriptionForAgentID("urn:KAoS#Nobody");
            fail("an unknown agent was found");
        } catch (SearchException expected) {
        }
        DefaultDomainDescription again = new DefaultDomainDescription();
        again.setDomainName(DOMAIN);
        try {
            ds.register(again);
            fail("a domain was registered twice");
        } catch (AlreadyRegisteredException expected) {
        }
    }

    @Test
    public void remoteCallsWithBoxedArgumentsReachTheServerMethods() throws Exception {
        String name = "urn:KAoS#AgentTwo";
        ds.register(agent(name));
        MethodCallRequestHelper helper = new MethodCallRequestHelper(ds);

        // Arguments travel boxed in the Vector: Integer 1 here and Boolean.FALSE below. Each call
        // passes only if the helper matches them to the service method's parameters.
        Vector args = new Vector();
        args.add(byName(name));
        args.add(Integer.valueOf(1));
        MethodCallResultMsg result = helper.satisfyRequest(new MethodCallRequestMsg("search", args));
        // Failures come back inside the result message rather than being thrown, so a null
        // getException is the success check.
        assertNull(result.getException());
        assertEquals(1, ((AgentDescription[]) result.getResult()).length);

        args = new Vector();
        args.add(DOMAIN);
        result = helper.satisfyRequest(new MethodCallRequestMsg("getDomainDescription", args));
        assertNull(result.getException());
        assertNotNull(result.getResult());

        args = new Vector();
        args.add("urn:KAoS#NoSuchPolicy");
        args.add(Boolean.FALSE);
        // An unknown policy id is still answered without an exception.
        result = helper.satisfyRequest(new MethodCallRequestMsg("updateInForceValue", args));
        assertNull(result.getException());
        ds.deregister(agent(name));
    }

    @Test
    public void guardedAgentIsDeregisteredAfterItsGuard() throws Exception {
        DefaultKAoSGuardDescription guard = new DefaultKAoSGuardDescription();
        guard.setEntityNameAsString("urn:KAoS#GuardThree");
        guard.addDomainName(DOMAIN);
        guard.setExecutionEnv("urn:KAoS#VM-directory-test");
        guard.setHostAddress("127.0.0.1");
        guard.setHostName("localhost");
        ds.register(guard);
        String name = "urn:KAoS#AgentThree";
        DefaultKAoSAgentDescription ad = agent(name);
        // A guarded agent names its guard by id, and that guard is registered first so the id
        // refers to a known entry.
        ad.setSecurityStatus(KAoSConstants.GUARDED);
        ad.addGuardID("urn:KAoS#GuardThree");
        // the agent registers itself, then its guard registers it again
        ds.register(ad);
        ds.register(ad);
        // The guard goes first, and its agent must still be removable afterwards and no longer
        // found.
        ds.deregister(guard);
        ds.deregister(ad);
        assertEquals(0, ds.search(byName(name)).length);
    }
}

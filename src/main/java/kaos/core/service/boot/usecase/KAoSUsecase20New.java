/*
 * Starts an agent of this class with the -name and -transport arguments, then drives it from main
 * in a fixed order: it looks up the directory entry nicknamed "AgentA", wraps a greeting into a
 * transport message for that agent's first locator, sends it, and deregisters. The helper methods
 * use the agent's directory and transport fields, so main calls them on the instance that
 * instantiateKAoSAgent returns. Unlike its parent's main, this one does not block and returns
 * after deregistering.
 */
package kaos.core.service.boot.usecase;

import java.util.Vector;

import javax.agent.AgentName;
import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.directory.AgentDescription;

import kaos.core.service.boot.KAoSAgent;
import kaos.core.service.boot.KAoSBootstrapper;
import kaos.core.service.directory.DefaultKAoSAgentDescription;
import kaos.core.util.MsgUtils;

/**
 * Extension of <code>KAoSUsecase10New</code> that looks up the agent nicknamed
 * "AgentA" in the directory, sends it a message and then deregisters.
 *
 */
public class KAoSUsecase20New extends KAoSUsecase10New {
  
  /**
   * The fresh description is cast to DefaultKAoSAgentDescription, so the directory must create
   * that type; the result is the first match, or null when the search finds none.
   */
  protected AgentDescription findAgentA() throws Exception {
    AgentDescription query = _agentDirectoryService.createAgentDescription();
    DefaultKAoSAgentDescription desc = (DefaultKAoSAgentDescription) query;
    desc.setAgentNickname("AgentA");
    LOGGER.println("Created search query for Agent 'A' ...\n"+desc);
    AgentDescription[] searchList = _agentDirectoryService.search(desc);
    LOGGER.println("Submitted search query ...\n");

    // When several agents match, only searchList[0] is used, in whatever order the directory
    // returns them.
    return (searchList.length == 0 ? null : searchList[0]);
  }

  protected TransportMessage buildTransportMessage(AgentDescription agt) {
    AgentName agtName = agt.getAgentName();
    Locator[] agtLocs = agt.getLocators();
    // A description with no locators yields null instead of a message; otherwise only the first
    // locator is addressed.
    if (agtLocs.length == 0) { return null; }
    // The message is an inform whose content is STATEMENT[0], sent from this agent's own locator
    // and name.
    return MsgUtils.wrapObject(_lctr, agtLocs[0], _name, agtName, "inform", STATEMENT[0]);
  }

  protected void sendTransportMessage(TransportMessage msg) throws Exception {
    _messageTransportService.sendMessage(msg);
  }
  
  protected void deregister() throws Exception {
    // Removes this agent's own description from the directory.
    _agentDirectoryService.deregister(_agentDescription);
  }

  public static void main(String[] args) throws Exception {
    String name = null;
    String transport = null;
    
    // Arguments are scanned as flag/value pairs; a flag with no value prints a hint and exits,
    // unknown arguments are skipped, and a missing flag leaves its value null.
    if (args.length > 0) {
      for (int i=0;i<args.length;i++) {
        if (args[i].equalsIgnoreCase("-name")) {
          if (i+1<args.length) {
            name = args[i+1];
            i++;
          }else {
            System.out.println("Must specify Agent Name with -name");                                                                                    
            System.exit(0);
          }
        }
        else if (args[i].equalsIgnoreCase("-transport")) {
          if (i+1<args.length) {
            transport = args[i+1];
            i++;
          }
          else {
            System.out.println("Must specify Agent transport with -transport");
            System.exit(0);
          }
        }
      }
    }

	Vector domains = new Vector(1);
	domains.add("TestDomain");
    LOGGER.println("\nJAS Use Case I : "+name+" is using transport: "+transport+". It starts, registers and waits for messages\n"
            +"===================================================================\n");

    KAoSAgent kaosagent;
    try {
      kaosagent = KAoSBootstrapper.instantiateKAoSAgent(null, "kaos.core.service.boot.usecase.KAoSUsecase20New",
                                                         domains,name, false, true, transport);
    }
    catch (Exception err) { 
      err.printStackTrace(); 
      return; 
    }

    System.out.println("\n "+name+" waiting for incoming messages ..." );

    // pick up references to the KAoSAgent as a KAoSUsecase20New
    KAoSUsecase20New agentB = (KAoSUsecase20New) kaosagent;

    // the agent is now registered in KAoS and known to others... AgentB looks up
    // AgentA, sends it a message and deregisters

    LOGGER.println(name+" ready!\n");
    // An exception from findAgentA leaves main, unlike send and deregister failures, which are
    // printed and then passed over.
    AgentDescription agentA = agentB.findAgentA();
    if (agentA != null) {
      LOGGER.println("First matching result : \n"+agentA+"\n");
      TransportMessage tmsg = agentB.buildTransportMessage(agentA);
      try {
        LOGGER.println("Sending message ...\n"+tmsg);
        agentB.sendTransportMessage(tmsg);
        LOGGER.println("Message sent.\n");
      }
      catch(Exception err) { err.printStackTrace(); }
    }
    // Deregistration runs whether or not AgentA was found and whether or not the send succeeded.
    LOGGER.println("Deregistering "+name+" ...\n");
    try {
      agentB.deregister();
      LOGGER.println("Usecase 2 complete! AgentB done.");
    }
    catch (Exception err) {
      err.printStackTrace();
    }
    // quit now
  }

}

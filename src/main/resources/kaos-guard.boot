# Policy boot file for the guard in each agent VM.
# Start with -Dkaos.core.policy.service.boot=kaos-guard.boot (next to -Dkaos.core.service.boot=kaos-tcp.boot).
# A '#' as the first character of a line starts a comment; inside a line it is part of a name (urn:KAoS#X).
(java-agent-services
  (guard-service
    (key-prefix javax.agent.service)
    (Transport
      (transportName tcp))
# Domains the guard serves (read by key only); start the directory with -domains urn:KAoS#TestDomain.
    (DomainNames
      (urn:KAoS#TestDomain))
# Ontology classes of the actors and actions whose policies the guard keeps (read by key only).
    (PolicyInterests
      (ActorClasses
        (http://ontology.ihmc.us/Actor.owl#Actor))
      (ActionClasses
        (http://ontology.ihmc.us/Action.owl#Action)))
# Services loaded as extension-component managers, each named by a section below.
    (ExtensionComponents
      (stateMonitor-service)
      (historyMonitor-service)))
  (stateMonitor-service
    (key-prefix javax.agent.service)
    (service-factory kaos.core.csi.extension.state.StateMonitorFactory))
  (historyMonitor-service
    (key-prefix javax.agent.service)
    (service-factory kaos.core.csi.extension.history.logging.HistoryMonitorFactory)))

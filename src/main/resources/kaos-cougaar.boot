# Platform boot file: the Cougaar message transport beside TCP.
# Start any program with -Dkaos.core.service.boot=kaos-cougaar.boot
# The Cougaar entry gives a CougaarMessageTransportService over the message transport of the
# Cougaar node this JVM runs (stand-in: stubs/org/cougaar): its agents are addressed by UIC
# (CougaarLocator) and share the JVM, as the agents of a Cougaar node do.
# The TCP entry serves the directory proxy, as in kaos-tcp.boot.
# A '#' as the first character of a line starts a comment.
# Discovery (multicast) stays off: every locator has a fixed loopback host and port.
(java-agent-services
  (agent-naming-service
    (key-prefix javax.agent.service)
    (service-factory kaos.core.service.naming.tcp.TCPAgentNamingServiceFactory))
  (agent-directory-service
    (key-prefix javax.agent.service)
    (service-factory kaos.core.service.directory.tcp.TCPAgentDirectoryServiceFactory)
    (directory-service-locator KAoSDirectoryService)
    (use-coordinator false)
    (connect-to-local-ds false))
  (message-transport-system
    (key-prefix javax.agent.service)
    (service-factory kaos.core.service.transport.KAoSTransportSystemFactory)
    (transport-compress-msg false)
    (message-transport-service
      (Cougaar
        (transport-factory-class kaos.core.service.transport.CougaarMessageTransportFactory))
      (TCP
        (transport-factory-class kaos.core.service.transport.KAoSMessageTransportFactory)
        (transport-service-class kaos.core.service.transport.tcp.TCPMessageTransportService)
        (transport-service-host 127.0.0.1)
        (preferred-network-interface lo)
        (locators
          (KAoSDirectoryService
            (host 127.0.0.1)
            (port 7001)
            (name KAoSDirectoryService)
            (discoveryEnabled false)
            (discoveryAdvertise false))
          (DSCoordinator
            (host 127.0.0.1)
            (port 7002)
            (name DSCoordinator)
            (discoveryEnabled false)
            (discoveryAdvertise false)))))))

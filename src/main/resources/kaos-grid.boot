# Platform boot file: the CoABS grid transport beside TCP.
# Start any program with -Dkaos.core.service.boot=kaos-grid.boot
# The Grid entry gives a GridMessageTransportService; the agent registers on the grid under
# grid-registration-name / grid-registration-id (grid-service-id-file keeps its grid service id
# across runs). The grid lookup service (stand-in: stubs/com/globalinfotek/coabsgrid) listens on
# 127.0.0.1:4160 (-Dcoabsgrid.lookup.port=N to move it); the first grid process starts it.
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
      (Grid
        (transport-factory-class kaos.core.service.transport.KAoSMessageTransportFactory)
        (transport-service-class kaos.core.service.transport.GridMessageTransportService)
        (grid-registration-name GridAgent)
        (grid-registration-id 1))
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

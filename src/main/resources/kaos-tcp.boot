# Platform boot file: TCP transport on the loopback interface.
# Start any program with -Dkaos.core.service.boot=kaos-tcp.boot
# (the file is looked up on the classpath first, then as a path).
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
# Set use-coordinator to true when DSCoordinatorImpl runs (locator DSCoordinator below).
    (use-coordinator false)
    (connect-to-local-ds false))
# Read by DMBooter (test.domainManagement.tcp.TestDomainManager): where the directory service listens.
  (ds-properties
    (key-prefix javax.agent.service)
    (directory-host 127.0.0.1)
    (directory-port 7001))
  (message-transport-system
    (key-prefix javax.agent.service)
    (service-factory kaos.core.service.transport.tcp.TCPTransportSystemFactory)
    (transport-compress-msg false)
    (message-transport-service
      (TCP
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

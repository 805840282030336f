// Stand-in for the CoABS Grid library (com.globalinfotek.coabsgrid), which no registry serves: the
// registered representative of a grid service.
package com.globalinfotek.coabsgrid;

import java.io.Serializable;

public class ServiceRep implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String _name;

    public ServiceRep(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }
}

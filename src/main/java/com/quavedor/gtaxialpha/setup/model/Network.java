package com.quavedor.gtaxialpha.setup.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The network element of setup.xml: the central's host and port, and the phone number that
 * identifies this taxi in every frame.
 */
@Root(name = "network")
public class Network {

    @Element
    private String host;

    @Element
    private int port;

    @Element
    private long phone;

    public String getHost()
    {
        return host;
    }

    public int getPort()
    {
        return port;
    }

    public long getPhone()
    {
        return phone;
    }
}

package com.quavedor.gtaxialpha.setup.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Root of setup.xml; the network element is required by the serializer.
 */
@Root
public class SetupInfo {

    @Element
    private
    Network network;

    public Network getNetwork()
    {
        return network;
    }
}

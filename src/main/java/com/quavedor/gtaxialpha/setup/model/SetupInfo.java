package com.quavedor.gtaxialpha.setup.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Root of setup.xml; the network and update elements are required by the serializer. update is the
 * address of the folder that holds version.txt and GTaxiAlpha.apk, without a trailing slash.
 */
@Root
public class SetupInfo {

    @Element
    private
    Network network;

    @Element
    private
    String update;

    public Network getNetwork()
    {
        return network;
    }

    public String getUpdate()
    {
        return update;
    }
}

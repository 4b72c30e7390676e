/*
 * Reads setup.xml from the directory in the static path into setupinf once, on the first
 * getInstance call, using the Simple XML Persister. path must be set before that call because
 * later changes are ignored, and a missing or unreadable file leaves setupinf null.
 */
package com.quavedor.gtaxialpha.setup;

import com.quavedor.gtaxialpha.setup.model.SetupInfo;

import java.io.File;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class XmlSetupReader {
    public SetupInfo setupinf;
    public static XmlSetupReader _instance;

    public static String path = "";

    private XmlSetupReader() {
        Serializer serializer = new Persister();
        File setupxml = new File(path + "/setup.xml");
        if(setupxml.exists())
        {
            try {
                setupinf = serializer.read(SetupInfo.class, setupxml);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static XmlSetupReader getInstance() {
        if (_instance == null) {
            _instance = new XmlSetupReader();
        }

        return _instance;
    }
}

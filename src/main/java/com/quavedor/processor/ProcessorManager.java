/*
 * Dispatches incoming frames to the FrameProcessor registered for their one-character action code.
 * Adding under an existing code replaces the earlier processor, and frames with an unregistered
 * code are dropped silently.
 */
package com.quavedor.processor;

import java.util.HashMap;
import java.util.Map;

public class ProcessorManager {

    private Map<Character, FrameProcessor> processors = new HashMap<Character, FrameProcessor>();

    public void addProcessor(char code, FrameProcessor proc) {
        processors.put(code, proc);
    }

    public void removeProcessor(char code) {
        processors.remove(code);
    }

    public FrameProcessor getProcessor(char code) {
        return processors.containsKey(code) ? processors.get(code) : null;
    }

    public void process(char action, String dataContent) {
        if (processors.containsKey(action)) {
            FrameProcessor proc = processors.get(action);
            proc.process(dataContent);
        }
    }


}

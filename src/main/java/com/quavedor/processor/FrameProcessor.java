/*
 * Contract for handlers that each receive the payload of one frame kind.
 */
package com.quavedor.processor;

public interface FrameProcessor {
    public void process(String dataContent);
}

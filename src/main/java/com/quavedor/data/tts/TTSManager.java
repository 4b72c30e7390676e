/*
 * Declares an empty class with no fields or methods.
 */
package com.quavedor.data.tts;

public class TTSManager {
}

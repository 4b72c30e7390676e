/*
 * Wires a KeyboardView in the host activity to a keyboard layout and turns its key presses into
 * edits of the tokenBox EditText. A digit code appends that digit and the delete code removes the
 * last character. Every other code, and all text and swipe callbacks, are ignored.
 */
package com.quavedor.util;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.widget.EditText;

import com.quavedor.gtaxialpha.R;

/**
 * On-screen number keyboard of the service confirmation screen: its keys type into the token box,
 * which is not focusable, so no system keyboard opens.
 */
public class CustomKeyboard {

	private KeyboardView keyboardView;

	public CustomKeyboard(final Activity host, int viewId, int layoutId) {
		// The view must already be in the activity's layout, or findViewById returns null and the
		// next line throws.
		keyboardView = (KeyboardView) host.findViewById(viewId);
		keyboardView.setKeyboard(new Keyboard(host, layoutId));
		// With previews off, no pop-up shows above a pressed key.
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
			@Override
			public void onKey(int primaryCode, int[] keyCodes) {
				Editable text = ((EditText) host.findViewById(R.id.tokenBox)).getText();
				if (primaryCode == Keyboard.KEYCODE_DELETE) {
					// The length check keeps an empty box from getting a delete with start -1.
					if (text.length() > 0)
						text.delete(text.length() - 1, text.length());
				} else if (primaryCode >= '0' && primaryCode <= '9') {
					// primaryCode is the character's code (55 for '7'), so the cast gives the
					// digit itself.
					text.append((char) primaryCode);
				}
			}

			// The remaining callbacks are required by the listener interface and do nothing.
			@Override
			public void onPress(int primaryCode) {}
			@Override
			public void onRelease(int primaryCode) {}
			@Override
			public void onText(CharSequence text) {}
			@Override
			public void swipeLeft() {}
			@Override
			public void swipeRight() {}
			@Override
			public void swipeDown() {}
			@Override
			public void swipeUp() {}
		});
	}
}

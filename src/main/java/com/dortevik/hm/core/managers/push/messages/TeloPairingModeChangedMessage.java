/*
 * Push message whose category is chosen by the caller and which carries an
 * ITeloManager.PairingState, returned by getPairingState.
 */
package com.dortevik.hm.core.managers.push.messages;

import com.dortevik.hm.core.interfaces.ITeloManager;

public class TeloPairingModeChangedMessage extends PushMessage {

	private ITeloManager.PairingState pairingState;

	public TeloPairingModeChangedMessage(String category, ITeloManager.PairingState pairingState) {
		super(category);

		this.pairingState = pairingState;
	}

	public ITeloManager.PairingState getPairingState() {
		return pairingState;
	}
}

/*
 * Handles clicks on an alert's buttons. A click on the positive button sends a copy of its preset
 * message, and then every click posts a message carrying the dialog interface to the controller's
 * handler.
 */
package com.zenbevio.secure.customize.tc58.widget;

import android.os.Message;
import android.view.View;

class AlertButtonListener implements View.OnClickListener {
	final LLAlertController controller;

	AlertButtonListener(LLAlertController controller) {
		this.controller = controller;
	}

	public void onClick(View v) {
		Message message = null;

		if (v == controller.positiveButton && controller.positiveButtonMessage != null) {
			// Message.obtain makes a copy, so the preset message can be sent again on later
			// clicks.
			message = Message.obtain(controller.positiveButtonMessage);
		}

		if (message != null) {
			message.sendToTarget();
		}

		// Notify the controller's handler after the button's own message
		controller.handler.obtainMessage(1, controller.dialogInterface).sendToTarget();
	}
}

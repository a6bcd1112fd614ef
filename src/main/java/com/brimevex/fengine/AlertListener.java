package com.brimevex.fengine;

import android.content.DialogInterface;

/**
 * Reports the pressed message box button to the engine: 0 for the positive button, 1 for the
 * negative one.
 */
class AlertListener implements DialogInterface.OnClickListener {
	public int tag = 0;
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		FNative.MessageBoxCallback(tag, which == DialogInterface.BUTTON_POSITIVE ? 0 : 1);
	}
}

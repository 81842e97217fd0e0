/*
 * Dialog button that does nothing; the dialog still closes after the click.
 */
package com.ixvavio.clean;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener{

	final CleanerActivity activity;
	
	NoOpClickListener(CleanerActivity p){
		this.activity = p;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
//		NO OP
	}

}

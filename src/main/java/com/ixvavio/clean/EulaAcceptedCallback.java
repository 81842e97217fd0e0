/*
 * Implemented by an activity that wants a call once the user agrees to the license.
 */
package com.ixvavio.clean;

interface EulaAcceptedCallback {
	public void onEulaAccepted();
}

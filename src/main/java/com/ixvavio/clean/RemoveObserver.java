/*
 * Ends freeStorage's wait loop by raising removeCompleted when a freeing request finishes, whether
 * or not it succeeded.
 */
package com.ixvavio.clean;

import android.content.pm.IPackageDataObserver;

class RemoveObserver extends IPackageDataObserver.Stub {

	@Override
	public void onRemoveCompleted(String packageName, boolean succeeded) {
		CleanerActivity.removeCompleted = true;
	}
}

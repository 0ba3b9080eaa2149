/*
 * Makes every notifyObservers call deliver data to observers.
 */
package com.android.common.uitl;

import java.util.Observable;

public class CMObservable extends Observable {

	/**
	 * Sets the changed flag first, since Observable skips notifying when it is unset.
	 */
	@Override
	public void notifyObservers(Object data) {
		setChanged();
		super.notifyObservers(data);
	}
	
}

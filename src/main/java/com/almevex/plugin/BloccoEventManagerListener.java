/*
 * Declares two argument-free callbacks, onSave and onCancel, for implementers to provide.
 */
package com.almevex.plugin;

public interface BloccoEventManagerListener {
	public abstract void onSave();
	public abstract void onCancel();
}

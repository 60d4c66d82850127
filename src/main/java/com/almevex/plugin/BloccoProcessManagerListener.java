package com.almevex.plugin;

/**
 * 一个接口，在调用BloccoProcessManager的Activity中需要实现，当点击“保存”和“取消”时做出具体的操作
 * 
 */
public interface BloccoProcessManagerListener {

	/**
	 * 当执行保存时被调用
	 */
	public void onSave();

	/**
	 * 当点击取消时被调用
	 */
	public void onCancel();

}

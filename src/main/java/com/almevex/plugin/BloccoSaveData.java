/*
 * Plain holder for one saved INPUT or PROCESS element of an EDIT command. Each setter stores its
 * argument unchanged and each getter returns it, with no checks, so any field not set stays null.
 */
package com.almevex.plugin;

/**
 * EDITコマンドのINPUT/PROCESS要素ひとつ分の保存データ（BloccoEditManager）
 */
public class BloccoSaveData {
	private String name;		// 名前
	private String pid;			// PID
	private String processId;	// プロセスID
	private String value;		// 値
	private String command;		// コマンド
	/**
	 * Kept as a string; the code here never checks it against "2" or "3".
	 */
	private String pluginType;	// "2":INPUT "3":PROCESS

	public void setName(String name) {
		this.name = name;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public void setProcessId(String processId) {
		this.processId = processId;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public void setCommand(String command) {
		this.command = command;
	}
	public void setPluginType(String pluginType) {
		this.pluginType = pluginType;
	}
	public String getName() {
		return name;
	}
	public String getPid() {
		return pid;
	}
	public String getProcessId() {
		return processId;
	}
	public String getValue() {
		return value;
	}
	public String getCommand() {
		return command;
	}
	public String getPluginType() {
		return pluginType;
	}
}

/*
 * Result hook for XmppTool.openConnection, told whether the connection ended connected and
 * authenticated, either before openConnection returns or later from its task.
 */
package com.pellebex.meeti.xmpp;

public interface XmppConnectCallBack {

	/*
	 * 使用openConnection调用方式：
	 * XmppTool.openConnection(this, loginName, password,
	 *		new XmppConnectCallBack() {
	 *			@Override
	 *			public void onConnectResult(boolean result) {
	 *				if (result) {
	 *				} else {
	 *				} 
	 *			} 
	 * });
	 * 
	 * */
	
	public void onConnectResult(boolean result);
}

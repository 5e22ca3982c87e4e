/*
 * Callback for network changes: the connection type on connect, or a disconnect.
 */
package com.melnotia.maimai.net;

public interface NetChangeObserver {
	void onNetConnected(NetUtils.NetType type);

	void onNetDisConnect();
	
}

/*
 * Callback the helpers invoke with an event code and an optional payload, such as a drawable.
 */
package com.baidu.sapi;

public interface IEventListener {
	void onEvent(int eventID, Object data);
}

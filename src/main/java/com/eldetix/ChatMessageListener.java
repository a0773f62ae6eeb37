/*
 * Callback contract: implementers receive each incoming MyData message via onMessageReceived.
 */
package com.eldetix;

import com.eldetix.util.MyData;

/**
 * @Description: 消息监听器需实现接口
 */
public interface ChatMessageListener {

	public void onMessageReceived(MyData msg);
}

/*
 * Callbacks that NotificationCenter calls on each subscriber, one method for each login outcome.
 */
package com.evralix.qianghongbao.interf;

/**
 * Receives the result of a WeChat login (see NotificationCenter).
 */
public interface IWXAuthentication {

	void onSuccess();

	void onFailure();

	void onCancel();
}

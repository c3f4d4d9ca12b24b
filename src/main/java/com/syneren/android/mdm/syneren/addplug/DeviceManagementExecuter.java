/*
 * Runs the device-management plug-in registered for a request type, giving it the Intent through
 * onInit before its execute runs.
 */
package com.syneren.android.mdm.syneren.addplug;

import android.content.Context;
import android.content.Intent;

import com.syneren.android.mdm.syneren.addplug.AddplugUtils.PlugType;
import com.syneren.android.mdm.syneren.command.BaseIntentCommand;

/**
 * デバイス管理用アドプラグ呼び出しクラス
 */
public class DeviceManagementExecuter
		extends Executor {

	/**
	 * コンストラクタ
	 *
	 * @param context コンテキスト
	 */
	public DeviceManagementExecuter(Context context) {
		super(context);
	}

	/**
	 * 実行
	 *
	 * @param requestType リクエストタイプ
	 * @param intent Intent
	 * @return TRUE:存在する, FALSE:存在しない
	 * @see IDeviceManagement
	 */
	public boolean execute(final String requestType, final Intent intent) {
		// Returns the base result unchanged: false for an empty, unregistered or unconstructable
		// type, with no fallback here.
		return execute(requestType, new ExecuteStepListener() {
			@Override
			public void onInit(IExecuter process) {
				// Assumes each device-management registration is a BaseIntentCommand.
				BaseIntentCommand adminCommand = (BaseIntentCommand) process;
				adminCommand.onInit(intent);
			}

			@Override
			public void onEnd(IExecuter process) {
			}
		});
	}

	@Override
	protected PlugType getPlugType() {
		return PlugType.DEVICE_MANAGEMENT;
	}
}

/*
 * Runs the command plug-in registered under the COMMAND prefix for a query's request type. Before
 * the plug-in's execute runs, the onInit hook saves a receive log entry and hands the query and
 * callback to the command. If no plug-in can be found or built, the callback still gets a success
 * result saying the command doesn't exist.
 */
package com.syneren.android.mdm.syneren.addplug;

import android.content.Context;

import com.syneren.android.mdm.syneren.addplug.AddplugUtils.PlugType;
import com.syneren.android.mdm.syneren.addplug.ICommand.CallBackListener;
import com.syneren.android.mdm.syneren.command.BaseCommand;

import app.prefs.CommandLog;

import app.util.Logger;

/**
 * コマンド実行用アドプラグ呼び出しクラス
 */
public class CommandExecuter
		extends Executor {

	/**
	 * コンストラクタ
	 *
	 * @param context コンテキスト
	 */
	public CommandExecuter(Context context) {
		super(context);
	}

	/**
	 * 実行
	 *
	 * @param query クエリ
	 * @param callback 結果のコールバック
	 * @see ICommand
	 */
	public void execute(final Query query, final CallBackListener callback) {
		// A null query or callback only logs a warning and returns, so no result is ever reported
		// for that call.
		if (query == null) {
			Logger.warn("query is null.");
			return;
		}

		if (callback == null) {
			Logger.warn("callback is null.");
			return;
		}

		final String requestType = query.getRequestType();

		boolean isExist =
				super.execute(requestType, new ExecuteStepListener() {
					@Override
					public void onInit(IExecuter executer) {
						// コマンドログを保存
						CommandLog.insertReceiveLog(mContext, query);

						// The cast assumes every class registered with addplugCommandClass extends
						// BaseCommand; a mismatch throws out of execute uncaught.
						BaseCommand command = (BaseCommand) executer;
						command.onInit(query, callback);
					}

					@Override
					public void onEnd(IExecuter executer) {
					}
				});
		// False also covers a registered class that could not be constructed, which is then
		// reported as a nonexistent command with success status.
		if (!isExist) {
			Logger.debug("This command doesn't exist." + requestType);
			callback.onResult(Result.Builder.makeSuccessResult(query, "This command doesn't exist."));
		}
	}

	@Override
	protected PlugType getPlugType() {
		return PlugType.COMMAND;
	}

}

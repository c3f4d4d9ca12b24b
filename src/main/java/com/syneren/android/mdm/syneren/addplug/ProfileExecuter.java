/*
 * Applies, reapplies or resets profile items by request type using PROFILE-prefixed registrations.
 * All three paths go through execInternal, which passes the ProfileData given at construction, the
 * item and the Action to the plug-in's onInit before it runs. exec takes the type from the item,
 * reapply loads the item from ProfileTable, and reset passes no item. An unknown type is only
 * logged, except that on EXECUTE the item is marked succeeded.
 */
package com.syneren.android.mdm.syneren.addplug;

import android.content.Context;

import com.syneren.android.mdm.syneren.addplug.AddplugUtils.PlugType;
import com.syneren.android.mdm.syneren.command.profile.AbstractProfileCommand;
import com.syneren.android.mdm.syneren.command.profile.AbstractProfileCommand.Action;
import com.syneren.android.mdm.syneren.command.profile.ProfileStatusUpdater;
import com.syneren.android.mdm.model.ProfileTable;

import app.config.ProfileData;

import java.util.List;

import app.util.Logger;

/**
 * プロファイル設定用アドプラグ呼び出しクラス
 */
public class ProfileExecuter
		extends Executor {

	/** プロファイルデータ */
	private ProfileData mProfile;

	/**
	 * コンストラクタ
	 *
	 * @param context コンテキスト
	 * @param profile プロファイルデータ
	 */
	public ProfileExecuter(Context context, ProfileData profile) {
		super(context);

		mProfile = profile;
	}

	/**
	 * 実行
	 *
	 * @param item ProfileContentItem
	 * コンテンツアイテム
	 */
	public void exec(final ProfileContentItem item) {
		// A null item is ignored and, unlike an unknown type, is not marked succeeded.
		if (item == null) {
			Logger.debug("profile item is null. not execute.");
			return;
		}

		execInternal(item.getType(), item, Action.EXECUTE);
	}

	/**
	 * 実行ステップリスナー
	 *
	 * @param reqType リクエストタイプ
	 * @param item コンテントアイテム
	 * @param event 実行するアクション
	 * @see Action
	 */
	protected void execInternal(final String reqType, final ProfileContentItem item, final Action event) {
		boolean isExist = super.execute(reqType, new ExecuteStepListener() {
			@Override
			public void onInit(IExecuter process) {
				// Assumes every PROFILE registration extends AbstractProfileCommand.
				AbstractProfileCommand profile = (AbstractProfileCommand) process;
				profile.onInit(mProfile, item, event);
			}

			@Override
			public void onEnd(IExecuter process) {
			}
		}
		);
		// Also false when the registered class fails to construct.
		if (!isExist) {
			Logger.debug("This profile doesn't exist." + reqType);
			// サポートしていないプロファイルも、成功として返す
			if (event == Action.EXECUTE) {
				// Only EXECUTE marks success; REAPPLY and RESET of unknown types just log, and
				// RESET's item would be null anyway.
				ProfileStatusUpdater.markSucceeded(item);
			}
		}
	}

	@Override
	protected PlugType getPlugType() {
		return PlugType.PROFILE;
	}

	/**
	 * 再適用
	 *
	 * @param reqType リクエストタイプ
	 */
	public void reapply(final String reqType) {
		// Uses the shared context to read stored items whose type matches.
		final List<ProfileContentItem> list = ProfileTable.getContentItemsByType(mContext, reqType);
		// With duplicates only the first entry is reapplied, e.g. size 3 reapplies list.get(0) and
		// logs a warning.
		if (list.size() == 1) {
			execInternal(reqType, list.get(0), Action.REAPPLY);
		} else if (list.size() >= 2) {
			// 重複していても先頭の項目を再適用する
			Logger
					.warn("duplicated profile [" + reqType + "] size=" + list.size());
			execInternal(reqType, list.get(0), Action.REAPPLY);
		} else {
			// No stored item means nothing is reapplied.
			Logger.debug("not found profile [" + reqType + "] size");
		}
	}

	/**
	 * リセット
	 *
	 * @param reqType リクエストタイプ
	 */
	public void reset(String reqType) {
		// The item is null, so RESET plug-ins must not read item fields.
		execInternal(reqType, null, Action.RESET);
	}

}

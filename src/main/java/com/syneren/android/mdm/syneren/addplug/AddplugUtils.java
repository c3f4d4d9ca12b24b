package com.syneren.android.mdm.syneren.addplug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * アドプラグユーティリティ
 */
public class AddplugUtils {

	/** PlugTypeの種類(コマンド実行用、プロファイル設定実行用、デバイス管理用) */
	public enum PlugType {

		/**
		 * Each constant's text is the key prefix in mPlugMap. No prefix is the start of another,
		 * so prefix matching in getExecuters never mixes plug kinds.
		 */
		COMMAND("command-"),
		PROFILE("profile-"),
		DEVICE_MANAGEMENT("devicemanagement-")
		;

		private String mName = "";

		PlugType(String name) {
			this.mName = name;
		}

		@Override
		public String toString() {
			return mName;
		}

	}

	/** 実行クラスマップ */
	private static Map<String, PlugContainer> mPlugMap = new HashMap<>();

	/**
	 * コマンド実行クラスとリクエストタイプでアドプラグ設定を初期化.
	 *
	 * @param reqType リクエストタイプ
	 * @param resId ラングリソースID
	 * @param c 実行クラス
	 */
	public static void addplugCommandClass(String reqType, int resId,
			Class<? extends IExecuter> c) {
		// The key is the prefix plus the request type, e.g. "command-" + "x" gives "command-x".
		// Registering the same request type again replaces the earlier entry.
		mPlugMap.put(PlugType.COMMAND + reqType, new PlugContainer(c, reqType, resId));
	}

	/**
	 * デバイス管理クラスとリクエストタイプでアドプラグ設定を初期化.
	 *
	 * @param reqType リクエストタイプ
	 * @param c 実行クラス
	 */
	public static void addplugDevManageClass(String reqType, Class<? extends IExecuter> c) {
		// Device management entries carry no language resource (0). Through the three-argument
		// constructor they also get the PROFILE_OTHER executer type.
		mPlugMap.put(PlugType.DEVICE_MANAGEMENT + reqType, new PlugContainer(c, reqType, 0));
	}

	/**
	 * プロファイル実行クラスとリクエストタイプでアドプラグ設定を初期化.
	 *
	 * @param reqType リクエストタイプ
	 * @param c 実行クラス
	 * @param type 実行タイプ
	 */
	public static void addplugProfileClass(String reqType, Class<? extends IExecuter> c,
			ExecuterType type) {
		mPlugMap.put(PlugType.PROFILE + reqType, new PlugContainer(c, reqType, 0, type));
	}

	/**
	 * 実行クラスを取得.
	 *
	 * @return 実行クラス
	 */
	public static List<PlugContainer> getExecuters(PlugType pType) {
		// The list follows HashMap iteration order, not registration order. An empty list means
		// nothing is registered for pType.
		List<PlugContainer> processes = new ArrayList<>();
		Set<String> keys = mPlugMap.keySet();
		for (String key : keys) {
			// indexOf == 0 means the key starts with the prefix.
			if (key.indexOf(pType.toString()) == 0) {
				processes.add(mPlugMap.get(key));
			}
		}
		return processes;
	}

	/**
	 * 実行クラスを取得(指定されたリクエストタイプのみ)
	 *
	 * @return 実行クラス
	 */
	public static PlugContainer getExecuter(PlugType pType, String reqType) {
		// Returns null when this type and request type pair was never registered.
		return mPlugMap.get(pType.toString() + reqType);
	}

	/**
	 * アドプラグコンテナ
	 */
	public static class PlugContainer {

		private String mRequestType = null;

		private int mLangRes = 0;

		private Class<? extends IExecuter> mClass = null;

		private ExecuterType mExecuterType = null;

		/**
		 * コンストラクタ
		 *
		 * @param c 実行クラス
		 * @param req リクエストタイプ
		 * @param res ラングリソースID
		 */
		public PlugContainer(Class<? extends IExecuter> c, String req, int res) {
			// Entries built without a type, which covers command and device management, default to
			// PROFILE_OTHER.
			this(c, req, res, ExecuterType.PROFILE_OTHER);
		}

		/**
		 * コンストラクタ
		 *
		 * @param c 実行クラス
		 * @param req リクエストタイプ
		 * @param res ラングリソースID
		 * @param type 実行タイプ
		 */
		public PlugContainer(Class<? extends IExecuter> c, String req, int res, ExecuterType type) {
			mClass = c;
			mRequestType = req;
			mLangRes = res;
			mExecuterType = type;
		}

		/**
		 * 実行クラスの取得
		 *
		 * @return 実行クラス
		 */
		public Class<? extends IExecuter> getClassObject() {
			return mClass;
		}

		/**
		 * 実行タイプの取得
		 *
		 * @return 実行タイプ
		 */
		public ExecuterType getExecuterType() {
			return mExecuterType;
		}

		/**
		 * ラングリソースIDの取得
		 *
		 * @return ラングリソースID
		 */
		public int getLangResourceId() {
			return mLangRes;
		}

		/**
		 * リクエストタイプの取得
		 *
		 * @return リクエストタイプ
		 */
		public String getRequestType() {
			return mRequestType;
		}

		/**
		 * リクエストタイプのマッチ
		 *
		 * @return TRUE:一致, FALSE:不一致
		 */
		public boolean matchRequestType(String requestType) {
			// A null argument gives false.
			return mRequestType.equals(requestType);
		}
	}

	/**
	 * 実行タイプ
	 */
	public enum ExecuterType {
		/** デバイス設定  */
		PROFILE_DEVICE_SETTINGS,
		/** VPN設定  */
		PROFILE_VPN_SETTINGS,
		/** アプリ制限設定  */
		PROFILE_RESTRICT_APPS,
		/** アプリ設定  */
		PROFILE_APP_SETTINGS,
		/** デバイスオーナー設定  */
		PROFILE_DEVICE_OWNER_SETTINGS,
		/** マネージドコンフィグ設定  */
		PROFILE_MANAGED,
		/** ジオフェンシング  */
		PROFILE_GEO_FENCE,
		/** ロックタスク  */
		PROFILE_LOCK_TASK,
		/** 専用端末モード  */
		PROFILE_DEDICATED_DEVICE,
		/** Service仕様のプロファイル */
		PROFILE_SERVICE_SETTINGS,
		/** その他のプロファイル */
		PROFILE_OTHER,
		/** 実行対象無し  */
		NONE
	}
}

package com.syneren.android.mdm.syneren.addplug;

/**
 * アドプラグ仕様:プロファイル設定
 */
public interface IProfileCommand extends IExecuter {

	/**
	 * プロファイル設定に渡すパラメータ
	 */
	interface Params {
		/** ステータスタイプ */
		String STATUS = "status";
		/** URI */
		String URI = "uri";
		/** 周期 */
		String INTERVAL = "interval";
	}
}

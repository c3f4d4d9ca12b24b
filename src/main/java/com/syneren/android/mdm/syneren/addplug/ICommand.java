package com.syneren.android.mdm.syneren.addplug;

/**
 * アドプラグ仕様:コマンド
 */
public interface ICommand extends IExecuter {

	/**
	 * リターンコールバック
	 */
	interface CallBackListener {

		/**
		 * 実行結果をコールバック. 正常、不正常に関わらず必ず呼び出されること.
		 *
		 * @param result 結果のクラスを渡すこと.
		 */
		void onResult(Result result);
	}
}

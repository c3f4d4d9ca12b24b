package com.syneren.android.mdm.syneren.addplug;

/** アドプラグ仕様 */
interface IExecuter {

	/** 実行 */
	void execute();

}

package com.syneren.android.mdm.syneren.addplug;

/**
 * アドプラグ仕様:デバイス管理
 */
public interface IDeviceManagement extends IExecuter {

}

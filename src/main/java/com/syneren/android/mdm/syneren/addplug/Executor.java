/*
 * Base for the command, profile and device-management executers. It turns a request type into the
 * class registered under the subclass's PlugType, builds a new instance with its Context
 * constructor on every call, and runs it. An optional listener gets onInit before execute and
 * onEnd after, which is how subclasses hand in their query, intent or profile data.
 */
package com.syneren.android.mdm.syneren.addplug;

import android.content.Context;
import android.text.TextUtils;

import com.syneren.android.mdm.syneren.addplug.AddplugUtils.PlugContainer;
import com.syneren.android.mdm.syneren.addplug.AddplugUtils.PlugType;

import java.lang.reflect.Constructor;

import app.util.Logger;

/**
 * 実行用アドプラグ呼び出しクラス
 */
public abstract class Executor {

	/** コンテキスト */
	protected Context mContext;

	/**
	 * コンストラクタ.
	 *
	 * @param context コンテキスト
	 */
	public Executor(Context context) {
		mContext = context;
	}

	/**
	 * アドプラグ検索
	 *
	 * @param requestType リクエストタイプ
	 * @return アドプラグの実行クラス
	 */
	private Class<?> findAddplugClass(String requestType) {
		// Null or empty request types return null without touching the registry.
		if (TextUtils.isEmpty(requestType)) {
			return null;
		}
		// Looks up prefix plus type, e.g. "profile-" + "abc" gives the key "profile-abc".
		PlugContainer pc = AddplugUtils.getExecuter(getPlugType(), requestType);
		if (pc != null) {
			return pc.getClassObject();
		} else {
			return null;
		}
	}

	/**
	 * リクエストタイプからインスタンスを作成し、{@link IExecuter#execute()}を実行
	 *
	 * @param requestType リクエストタイプ
	 * @return TRUE:存在する, FALSE:存在しない
	 */
	public boolean execute(String requestType) {
		return execute(requestType, null);
	}

	/**
	 * リクエストタイプからインスタンスを作成し、{@link IExecuter#execute()}を実行
	 *
	 * @param requestType リクエストタイプ
	 * @param l リスナー
	 * @return TRUE:存在する, FALSE:存在しない
	 */
	boolean execute(final String requestType, final ExecuteStepListener l) {

		Class<?> c = findAddplugClass(requestType);
		if (c != null) {
			Logger.debug("execute class name = " + c.getName());
		} else {
			return false;
		}

		IExecuter p = null;
		try {
			// The class needs a public constructor taking only a Context; any reflection failure,
			// including an exception thrown by that constructor, is logged and returns false like
			// an unregistered type.
			Constructor<?> cons = c.getConstructor(Context.class);
			p = (IExecuter) cons.newInstance(mContext);

		} catch (Exception e) {
			Logger.errorWithCause("Executor#execute()", e);
			return false;
		}

		if (p == null) {
			return false;
		}

		// A null listener, as passed by execute(String), skips both hooks.
		if (l != null) {
			l.onInit(p);
		}

		// Exceptions from onInit, execute or onEnd are not caught here and reach the caller.
		p.execute();

		if (l != null) {
			l.onEnd(p);
		}

		// True means the plug-in was found and run, not that its work succeeded.
		return true;
	}

	/**
	 * プラグタイプの取得
	 *
	 * @return プラグタイプ
	 */
	protected abstract PlugType getPlugType();

	/**
	 * 実行リスナー
	 */
	interface ExecuteStepListener {
		void onInit(IExecuter process);

		void onEnd(IExecuter process);
	}

}

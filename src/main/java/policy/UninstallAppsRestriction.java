/*
 * Single value restrict, which PolicyDispatcher stores for disallow_uninstall_apps when given
 * true.
 */
package policy;

/**
* 
* Policy:disallow_uninstall_apps
* 　応用禁止:アプリのアンインストール操作
*/
public enum UninstallAppsRestriction {
	restrict
}

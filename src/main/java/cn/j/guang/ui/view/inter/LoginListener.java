package cn.j.guang.ui.view.inter;

/**
 * Told when a login or profile step that a screen waited for has ended.
 */
public interface LoginListener {

	/**
	 * @param type 1 when the step succeeded, 0 when the user left it
	 */
	public void onResult(int type);
}

package cn.j.guang.ui.activity.main.listener;

/**
 * A tab whose list reloads when its tab is tapped again.
 */
public interface ListRefreshListener {

	void onResumeRefresh();
}

package cn.j.guang.ui.presenter.settting.contract;

import cn.j.guang.ui.presenter.BaseView;
import cn.j.guang.ui.presenter.settting.TagOptionsCtrl;

/**
 * The interest-tag screen as its controller sees it. A saved choice is reported through
 * BaseView.showSuccessMessage, a failure through BaseView.onErrorMessage.
 */
public interface TagOptionsView extends BaseView {

	void onTagsLoaded(TagOptionsCtrl.HttpUserTags resp);
}

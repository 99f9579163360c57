/*
 * Resolves a product detail from the launching intent and then hands off to a purchase page,
 * showing only a looping loading animation meanwhile. The item id, session and source come either
 * from plain intent extras or from a scheme entity inside a "tb" bundle, and are passed to the
 * detail presenter. The DetailView callbacks then close this activity and either open the item
 * through TaobaoUtils or start BuyActivity with the buy URL. Any failure closes the activity and
 * shows a toast.
 */
package cn.j.guang.ui.activity.mixin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.entity.ActionFrom;
import cn.j.guang.entity.config.SchemeInfoEntity;
import cn.j.guang.entity.sns.message.DetailEntity;
import cn.j.guang.library.util.NetworkUtils;
import cn.j.guang.manager.EventStats;
import cn.j.guang.ui.activity.BaseActivity;
import cn.j.guang.ui.activity.web.BuyActivity;
import cn.j.guang.ui.presenter.detail.DetailContract;
import cn.j.guang.ui.presenter.detail.DetailPresenter;
import cn.image.guang.utils.AnimUtils;
import cn.image.guang.utils.TaobaoUtils;

public class GoTaobaoActivity extends BaseActivity implements DetailContract.DetailView {

	private DetailPresenter presenter = new DetailPresenter(this);
	private ImageView loadingImage;
	private AnimationDrawable loadingAnimation;

	@Override
	protected boolean shouldContinueWithIntent(Intent intent) {
		// Without a "tb" bundle the item comes as the plain extras of BaseFooterActivity.goToDetail.
		Bundle bundle = intent.getBundleExtra("tb");
		if (bundle == null) {
			requestDetail(intent.getStringExtra("detail-intent"), intent.getStringExtra("detail-intent-session"),
					intent.getStringExtra("detail-action-from"));
			return true;
		}
		// A "tb" bundle without a scheme entity is treated as a sold-out item, and returning false
		// stops further setup after finish().
		SchemeInfoEntity schemeInfo = (SchemeInfoEntity) bundle.getSerializable("scheme-intent");
		if (schemeInfo == null) {
			showToast(R.string.gotaobao_alert_soldout);
			finish();
			return false;
		}
		// Both values are read from the scheme's request URI; a missing session becomes an empty
		// string, so the presenter never receives null for it.
		String itemId = getSchemeString(schemeInfo.requestUri, "itemId");
		String sessionData = getSchemeString(schemeInfo.requestUri, "sessionData");
		if (sessionData == null)
			sessionData = "";
		requestDetail(itemId, sessionData, ActionFrom.Stream.toString());
		return true;
	}

	@Override
	protected void initListeners() {
		setContentView(R.layout.activity_gotaobao);
	}

	@Override
	protected void onViewReady() {
		loadingImage = (ImageView) findViewById(R.id.gotaobao_img_loading);
		loadingImage.setImageResource(R.drawable.gotaobao_loading);
		loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
		loadingAnimation.start();

		setTitleText(getString(R.string.app_name));
		setLeftClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * When offline, no request is made: showError finishes the activity with a toast. An empty
	 * source falls back to ActionFrom.Unknown.
	 */
	private void requestDetail(String itemId, String sessionID, String from) {
		if (!NetworkUtils.isConnected(this)) {
			showError(getString(R.string.common_alert_unknownerror));
			return;
		}
		if (TextUtils.isEmpty(from)) {
			from = ActionFrom.Unknown.toString();
		}
		presenter.loadDetail(from, itemId, sessionID);
	}

	private void openBuyPage(String url, String openType, String bidUrl, String itemId) {
		Intent it = new Intent(getApplicationContext(), BuyActivity.class);
		it.putExtra("buy-url", url);
		// The open type, bid URL and item id are forwarded only when both the open type and bid
		// URL are non-empty, so BuyActivity gets either all three or none.
		if (!TextUtils.isEmpty(openType) && !TextUtils.isEmpty(bidUrl)) {
			it.putExtra("buy-openType", openType);
			it.putExtra("buy-bidUrl", bidUrl);
			it.putExtra("itemId", itemId);
		}
		startActivity(it);
	}

	/**
	 * loadingAnimation stays null until onViewReady runs, so the null check lets onDestroy call
	 * this earlier.
	 */
	private void stopLoadingAnimation() {
		if (loadingAnimation != null && loadingAnimation.isRunning())
			loadingAnimation.stop();
	}

	@Override
	public void onDetailLoaded(DetailEntity detailEntity) {
		// The activity is finished before the next screen is started, so back navigation skips
		// this loading page.
		stopLoadingAnimation();
		finish();
		if (detailEntity == null) {
			showError(getString(R.string.common_alert_unknownerror));
			return;
		}
		// A detail without an item id is reported as sold out.
		if (TextUtils.isEmpty(detailEntity.itemId)) {
			showError(getString(R.string.gotaobao_alert_soldout));
			return;
		}
		// The click is recorded only on the Taobao client path.
		if (DailyNew.useTaobaoClient) {
			openTaobaoItem(detailEntity.numId);
			EventStats.recordItemClick(this, detailEntity.bidUrl, detailEntity.itemId, ActionFrom.Stream);
		} else
			openBuyPage(detailEntity.buyUrl, detailEntity.openType, detailEntity.bidUrl, detailEntity.itemId);
	}

	private void openTaobaoItem(String numID) {
		TaobaoUtils.openItem(this, numID);
		AnimUtils.setPendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	public void showError(String message) {
		finish();
		showToast(message);
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLoadingAnimation();
	}

}

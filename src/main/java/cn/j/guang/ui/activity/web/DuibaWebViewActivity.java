package cn.j.guang.ui.activity.web;

/**
 * 积分商城（兑吧）网页：与 WebViewActivity 相同，单独的类名让应用内通知不在此页弹出
 */
public class DuibaWebViewActivity extends WebViewActivity {
}

package cn.j.guang.ui.postdetail.holder;

/**
 * The row type of a linkable account (MeixinAccount) in the profile editor's grid; BaseNewsAdapter
 * draws the row from the account's own fields.
 */
public class MeixinAccountItemView {
}

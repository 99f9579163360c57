/*
 * Control states sent by the server; LinkBtnStatus carries one of these names as a string.
 */
package cn.j.guang.entity;

/**
 * 服务端下发的控件状态
 */
public enum ViewState {
	ENABLE, DISABLE, INVISIBLE
}

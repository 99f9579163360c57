package cn.j.guang.ui.post;

/**
 * An editor that the input panel types into (PostEditText, PostEditView). The screens hand it to
 * the panel; no member is called through this type.
 */
public interface InputEditable {
}

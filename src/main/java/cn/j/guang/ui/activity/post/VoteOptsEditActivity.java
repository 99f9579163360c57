/*
 * Lets the user edit vote options, one single-line field each, and returns the trimmed, non-empty
 * ones. startForResult passes the current options in, and shouldContinueWithIntent reads them.
 * onViewReady wires the title bar, the OK button and the add button, and finds the container.
 * onContentReady adds one field per option, then adds empty fields up to MIN_OPTIONS. addInput
 * keeps inputs and the container's children in the same order, and returnOptions reads the fields
 * back in that order.
 */
package cn.j.guang.ui.activity.post;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.j.guang.R;
import cn.j.guang.ui.activity.BaseActivity;

import java.util.ArrayList;

/**
 * Edits a post's vote options and returns the filled ones as "options" (RESULT_OK).
 */
public class VoteOptsEditActivity extends BaseActivity {

	/**
	 * Fewest fields shown: with no options passed, two empty fields appear; with one option
	 * passed, one empty field is added.
	 */
	private static final int MIN_OPTIONS = 2;

	private ArrayList<String> options;
	private LinearLayout container;
	private final ArrayList<EditText> inputs = new ArrayList<EditText>();

	public static void startForResult(Fragment fragment, ArrayList<String> options, int requestCode) {
		Intent intent = new Intent(fragment.getActivity(), VoteOptsEditActivity.class);
		intent.putExtra("options", options);
		fragment.startActivityForResult(intent, requestCode);
	}

	@Override
	protected boolean shouldContinueWithIntent(Intent intent) {
		// May be null when the caller passed no list; onContentReady then shows only empty fields.
		options = (ArrayList<String>) intent.getSerializableExtra("options");
		return true;
	}

	@Override
	protected void initListeners() {
		setContentView(R.layout.activity_vote_opts_edit);
	}

	@Override
	protected void onViewReady() {
		setTitleText(getString(R.string.vote_opts_title));
		setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setRightTextButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnOptions();
			}
		}, getString(R.string.common_ok));
		container = (LinearLayout) findViewById(R.id.vote_opts_container);
		findViewById(R.id.vote_opts_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new field takes focus so the user can type into it at once.
				addInput("").requestFocus();
			}
		});
	}

	@Override
	protected void onContentReady() {
		if (options != null) {
			for (String option : options) {
				addInput(option);
			}
		}
		while (inputs.size() < MIN_OPTIONS) {
			addInput("");
		}
	}

	final EditText addInput(String text) {
		EditText input = new EditText(this);
		input.setSingleLine(true);
		// The hint numbers each field by its place when it was added, so the third field shows 3.
		input.setHint(getString(R.string.vote_opts_hint, inputs.size() + 1));
		input.setText(text);
		inputs.add(input);
		container.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return input;
	}

	/** Empty options are dropped; the editor checks that at least two are left when it sends. */
	final void returnOptions() {
		ArrayList<String> result = new ArrayList<String>();
		for (EditText input : inputs) {
			// Text is trimmed, so a field holding only spaces counts as empty; fields "A", " ", "
			// B " return ["A", "B"].
			String option = input.getText().toString().trim();
			if (!TextUtils.isEmpty(option)) {
				result.add(option);
			}
		}
		Intent data = new Intent();
		data.putExtra("options", result);
		setResult(RESULT_OK, data);
		hideKeyboard();
		finish();
	}
}

/*
 * Lets the user type a formula, then either edits the EvalObject passed as param1 or creates a new
 * one, and hands the result to a FormulaSaveListener. onCreateView binds the title, save button
 * and text field, and onStart caches the context. The first onResume loads the object and fills
 * the fields. Tapping save toggles the keyboard, writes the text into the object and dismisses the
 * sheet.
 */
package com.dalriro.jsxpro.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.EvalObject;
import com.dalriro.jsxpro.object.UserObject;
import com.dalriro.jsxpro.utils.CommonUtils;

public class BottomSheetFormulaEvalAdd extends BottomSheetDialogFragment {

	private EvalObject evalObject;
	private Context context;

	public void setListener(FormulaSaveListener listener) {
		this.listener = listener;
	}

	private FormulaSaveListener listener;

	public interface FormulaSaveListener{
		void onSaved(EvalObject evalObject);
	}


	/**
	 * Both objects are stored as Serializable, and populateFields reads param2 back as a
	 * UserObject.
	 */
	public static BottomSheetFormulaEvalAdd newInstance(EvalObject param1, UserObject param2) {
		BottomSheetFormulaEvalAdd fragment = new BottomSheetFormulaEvalAdd();
		Bundle args = new Bundle();
		args.putSerializable("param1", param1);
		args.putSerializable("param2", param2);
		fragment.setArguments(args);
		return fragment;
	}



	@BindView(R.id.tv_title)
	TextView tv_title;
	@BindView(R.id.tv_save)
	TextView tv_save;
	@BindView(R.id.et_formula)
	EditText et_formula;

	public BottomSheetFormulaEvalAdd() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bottomsheet_formula_eval_add, container, false);
		ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// evalObject is taken from param1 on the first resume only, so a later resume keeps the
		// user's unsaved edits.
		if (evalObject != null) {
			return;
		}
		if (getArguments() != null && getArguments().getSerializable("param1") != null) {
			evalObject = (EvalObject) getArguments().getSerializable("param1");
		}
		populateFields();
	}

	private void populateFields() {
		UserObject currentUser = (UserObject) getArguments().getSerializable("param2");
		// A non-null evalObject means edit mode, so the title changes and the field shows the
		// existing tql. Otherwise the field keeps the text set in the layout.
		if (evalObject != null) {
			tv_title.setText("EDIT FORMULA");
			et_formula.setText(evalObject.getTql());
		} else {
			tv_title.setText("ADD FORMULA");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		context = getContext();
	}

	@Override
	public int getTheme() {
		return R.style.BottomSheetDialogTheme;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@OnClick(R.id.tv_save)
	void saveClick() {
		// context is set in onStart, which runs before the sheet can be tapped.
		CommonUtils.toggleKeyboard(context);
		saveFormula();
	}

	private void saveFormula() {
		// Without a listener, nothing is built or reported, but the sheet still closes.
		if (listener != null) {
			// An existing object keeps its other values and only its tql changes. A new object is
			// built with 0 and an empty string as its other arguments.
			if (evalObject != null) {
				evalObject.setTql(et_formula.getText().toString());
			} else {
				evalObject = new EvalObject(0, et_formula.getText().toString(), "");
			}
			listener.onSaved(evalObject);
		}
		dismiss();
	}
}

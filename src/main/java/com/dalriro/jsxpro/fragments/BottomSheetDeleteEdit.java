/*
 * Shows a bottom sheet with edit and delete actions for one Parcelable item passed in through
 * newInstance. onCreate reads the item back from the arguments, and onCreateView inflates the
 * layout and binds the two click handlers. Each handler passes the item to the listener set
 * through setListener and then dismisses the sheet.
 */
package com.dalriro.jsxpro.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dalriro.jsxpro.R;

public class BottomSheetDeleteEdit extends BottomSheetDialogFragment {

	private BottomSheetDeleteEdit.DeleteEditListener listener;
	private Parcelable item;

	/**
	 * Puts the item into the arguments Bundle, which the framework keeps when it recreates the
	 * fragment, so onCreate can read it back under the same key.
	 */
	public static BottomSheetDeleteEdit newInstance(Parcelable param1, String param2) {
		BottomSheetDeleteEdit fragment = new BottomSheetDeleteEdit();
		Bundle args = new Bundle();
		args.putParcelable("param1", param1);
		args.putString("param2", param2);
		fragment.setArguments(args);
		return fragment;
	}



	@OnClick(R.id.cont_edit)
	void editClick() {
		// The listener is optional. With none set, a tap still closes the sheet but reports
		// nothing.
		if(listener != null) listener.onEdit(item);
		dismiss();
	}

	@OnClick(R.id.cont_delete)
	void editDelete() {
		if(listener != null) listener.onDelete(item);
		dismiss();
	}



	/**
	 * The framework recreates the fragment through this empty public constructor, so state has to
	 * arrive through the arguments.
	 */
	public BottomSheetDeleteEdit() {
	}

	@Override
	public int getTheme() {
		return R.style.BottomSheetDialogTheme;
	}

	/**
	 * The listener lives in a plain field, not in the arguments, so a fragment the framework
	 * recreates starts with no listener until this is called again.
	 */
	public void setListener(DeleteEditListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			item = getArguments().getParcelable("param1");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bottomsheet_delete_edit, container, false);
		ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		getContext();
	}

	/**
	 * Both callbacks get the Parcelable read from the arguments, typed as Object, so callers must
	 * cast it back.
	 */
	interface DeleteEditListener {
		void onEdit(Object item);
		void onDelete(Object item);
	}
}

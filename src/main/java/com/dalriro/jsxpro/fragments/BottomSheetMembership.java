/*
 * Shows the current user's membership: premium type, premium end time and email, all read from the
 * UserObject in param1. The details are filled in onViewCreated, right after onCreateView has
 * inflated the layout and bound the three text views, so the views exist when populateDetails
 * writes to them.
 */
package com.dalriro.jsxpro.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.UserObject;
import com.dalriro.jsxpro.utils.CommonUtils;

public class BottomSheetMembership extends BottomSheetDialogFragment {

	private UserObject user;

	public static BottomSheetMembership newInstance(UserObject param1, String param2) {
		BottomSheetMembership fragment = new BottomSheetMembership();
		Bundle args = new Bundle();
		args.putSerializable("param1", param1);
		args.putString("param2", param2);
		fragment.setArguments(args);
		return fragment;
	}



	@BindView(R.id.tv_premium_type)
	TextView tv_type;
	@BindView(R.id.tv_premium_end)
	TextView tv_end;
	@BindView(R.id.tv_email)
	TextView tv_email;

	public BottomSheetMembership() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bottomsheet_membership, container, false);
		ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		populateDetails();
	}

	private void populateDetails() {
		user = (UserObject) getArguments().getSerializable("param1");
		// Types 1, 2 and 3 show TRIAL, PRO and PROPLUS. Any other value, 0 included, shows NOT
		// PREMIUM.
		if (user.getPremium_type() == 1) {
			tv_type.setText("Trial".toUpperCase());
		} else if (user.getPremium_type() == 2) {
			tv_type.setText("pro".toUpperCase());
		} else if (user.getPremium_type() == 3) {
			tv_type.setText("proplus".toUpperCase());
		}
		else {
			tv_type.setText("Not Premium".toUpperCase());
		}
		// An email address ending in facebook.com is shown as a dash.
		tv_email.setText(user.getEmail().endsWith("facebook.com") ? "-" : user.getEmail());
		// premium_end is treated as seconds. Multiplying by 1000L does the product in long
		// arithmetic, so 1700000000 becomes 1700000000000 milliseconds without int overflow.
		String dateTimeText = CommonUtils.formatDateTime(user.getPremium_end() * 1000L);
		tv_end.setText(dateTimeText);
	}

	@Override
	public void onStart() {
		super.onStart();
		getContext();
	}

	@Override
	public int getTheme() {
		return R.style.BottomSheetDialogTheme;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}
}

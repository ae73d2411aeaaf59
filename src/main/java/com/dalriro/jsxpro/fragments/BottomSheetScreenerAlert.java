/*
 * Lets the user pick an alert interval and a target (all stocks, a fixed index list or a
 * watchlist) for the screener in param1, and reports the choice to an AlertSubmitListener. Each
 * onResume checks the radio button for the screener's interval, shows the active alert count out
 * of 10 and rebuilds the spinner. Submitting reads the checked radio button and the spinner
 * position, which indexes applyToOptions. It also blocks turning on another alert when 10 are
 * already active.
 */
package com.dalriro.jsxpro.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.listeners.ResultListener;
import com.dalriro.jsxpro.object.ApplyToObject;
import com.dalriro.jsxpro.object.ScreenerObjectJp;
import com.dalriro.jsxpro.object.WatchlistObject;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.views.UiHelper;

import java.util.ArrayList;

public class BottomSheetScreenerAlert extends BottomSheetDialogFragment {

	/**
	 * Set in onStart and used later, in onResume, by loadApplyToOptions and the spinner adapter.
	 */
	private Context context;
	private AlertSubmitListener listener;
	private ScreenerObjectJp screener;
	private ArrayList<WatchlistObject> watchlists;

	private ArrayList<ApplyToObject> applyToOptions;

	/**
	 * initSpinner depends on this order. Index 0 is the id 4 "All Stock" entry. Next come id 5
	 * entries whose name_ext holds an index code, then one id 1 entry per local watchlist with its
	 * pid in id_ext. With no local watchlists, a server load starts and this call returns only the
	 * five fixed entries. Only onError rebuilds the spinner, when the server has watchlists.
	 */
	private ArrayList<ApplyToObject> loadApplyToOptions(){
		watchlists = CommonUtils.loadLocalWatchlists(context);
		if (watchlists.size() == 0) {
			CommonUtils.fetchWatchlistFromServer(context, CommonUtils.getCurrentUser(context), new ResultListener() {
				@Override
				public void onResult(Object res) {
				}

				@Override
				public void onError(Object e) {
					// The error payload is treated as a list. When it has entries, the spinner is
					// rebuilt, which reloads the local watchlists.
					if (!((ArrayList<?>) e).isEmpty()) initSpinner();
				}
			});
		}
		ArrayList<ApplyToObject> objects = new ArrayList<>();
		objects.add(new ApplyToObject(4, "All Stock", 0, null));
		objects.add(new ApplyToObject(5, "LQ45", 0, "LQ45"));
		objects.add(new ApplyToObject(5, "KOMPAS100", 0, "KOMPAS100"));
		objects.add(new ApplyToObject(5, "ISSI", 0, "ISSI"));
		objects.add(new ApplyToObject(5, "DALRIRO", 0, "DALRIRO"));
		for (WatchlistObject watchlist : watchlists) {
			objects.add(new ApplyToObject(1, "Watchlist: " + watchlist.getCategory(), watchlist.getPid(), null));
		}
		return objects;
	}


	private void initSpinner(){
		applyToOptions = loadApplyToOptions();
		if (applyToOptions.size() > 0) {
			ArrayAdapter<ApplyToObject> arrayAdapter = new ArrayAdapter<ApplyToObject>(
					context, android.R.layout.simple_spinner_dropdown_item,applyToOptions);
			spinnerApplyTo.setAdapter(arrayAdapter);
			// preselect the option matching the screener's current target
			if (screener != null) {
				// Apply-to 4 selects index 0, the All Stock entry. The loops for 1 and 5 start at
				// index 1 because index 0 can never match them. With no match, the spinner stays
				// on its first entry.
				if (screener.getApplyTo() == 4) {
					spinnerApplyTo.setSelection(0);
				}
				if (screener.getApplyTo() == 1) {
					for (int i = 1; i < applyToOptions.size(); i++) {
						// A watchlist entry matches on id 1 and the pid stored in id_ext. For
						// example, watchlist id 12 selects the entry whose id_ext is 12.
						if (applyToOptions.get(i).getId() == 1 && applyToOptions.get(i).getId_ext() == screener.getWatchlistId()) {
							spinnerApplyTo.setSelection(i);
							break;
						}
					}
				}
				if (screener.getApplyTo() == 5) {
					for (int i = 1; i < applyToOptions.size(); i++) {
						// An index entry matches on id 5 and a name_ext equal to the screener
						// code. A null code never matches, so no selection is made.
						if (applyToOptions.get(i).getId() == 5 && applyToOptions.get(i).getName_ext().equals(screener.getCode())) {
							spinnerApplyTo.setSelection(i);
							break;
						}
					}
				}
			}
		}
	}

	interface AlertSubmitListener {
		/**
		 * applyTo and applyToId come from the chosen entry's id and id_ext. applyToName comes from
		 * its name_ext, which is null for the All Stock and watchlist entries.
		 */
		void onSubmit(int interval, int applyTo, int applyToId, String applyToName);
	}

	@BindView(R.id.tv_title) TextView tv_title;
	@BindView(R.id.r_0) RadioButton r0;
	@BindView(R.id.r_1) RadioButton r1;
	@BindView(R.id.r_2) RadioButton r2;
	@BindView(R.id.r_3) RadioButton r3;
	@BindView(R.id.r_4) RadioButton r4;
	@BindView(R.id.r_5) RadioButton r5;
	@BindView(R.id.radiogroup) RadioGroup radioGroup;
	@BindView(R.id.progressBar) ProgressBar progressBar;
	@BindView(R.id.spinner_type) Spinner spinnerApplyTo;
	@BindView(R.id.tv_active_count) TextView tv_active_count;

	public static BottomSheetScreenerAlert newInstance(ScreenerObjectJp param1, String param2) {
		BottomSheetScreenerAlert fragment = new BottomSheetScreenerAlert();
		Bundle args = new Bundle();
		args.putParcelable("param1", param1);
		args.putString("param2", param2);
		fragment.setArguments(args);
		return fragment;
	}

	public BottomSheetScreenerAlert() {
	}

	@Override
	public int getTheme() {
		return R.style.BottomSheetDialogTheme;
	}

	public void setListener(AlertSubmitListener listener) {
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
			screener = getArguments().getParcelable("param1");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bottomsheet_screener_alert, container, false);
		ButterKnife.bind(this, view);
		return view;
	}


	@Override
	public void onResume() {
		// This runs on every resume, so coming back to the sheet resets the radio buttons to the
		// saved interval and rebuilds the spinner.
		super.onResume();
		populateFields();
		initSpinner();
	}

	private void populateFields() {

		tv_title.setText(screener.getTitle());

		// Intervals 0 through 5 check r_0 through r_5. Any other value leaves the group unchanged.
		switch (screener.getInterval()) {
			case 0:
				radioGroup.check(R.id.r_0);
				break;
			case 1:
				radioGroup.check(R.id.r_1);
				break;
			case 2:
				radioGroup.check(R.id.r_2);
				break;
			case 3:
				radioGroup.check(R.id.r_3);
				break;
			case 4:
				radioGroup.check(R.id.r_4);
				break;
			case 5:
				radioGroup.check(R.id.r_5);
				break;
			default:
				break;
		}
		// Shows the active count against the limit of 10, for example " (3/10)".
		tv_active_count.setText(" (" + ScreenerContainerFragment.getTotalCount() + "/10)");
	}

	@OnClick(R.id.iv_alert_interval)
	void ivClick(){
		UiHelper.showConfirmDialog(getActivity(), "Your maximum active alert is 10", "Close", null);
	}

	@OnClick(R.id.tv_save)
	void onClickSubmit(){
		if(listener!=null) {
			ApplyToObject apply = applyToOptions.get(spinnerApplyTo.getSelectedItemPosition());
			// If no radio button is checked, interval stays 0, the same as choosing r_0.
			int interval = 0;
			if (r0.isChecked()) {
				interval = 0;
			} else if (r1.isChecked()) {
				interval = 1;
			} else if (r2.isChecked()) {
				interval = 2;
			} else if (r3.isChecked()) {
				interval = 3;
			} else if (r4.isChecked()) {
				interval = 4;
			} else if (r5.isChecked()) {
				interval = 5;
			}

			// The limit applies only when turning on an alert that was off (saved interval 0, new
			// interval non-zero). Changing the interval of an active alert is never blocked. At
			// exactly 10 active alerts, the dialog shows and the sheet stays open.
			if (screener != null && screener.getInterval() == 0 && interval != 0) {
				if (ScreenerContainerFragment.getTotalCount() == 10) {
					UiHelper.showConfirmDialog(getActivity(), "Reach the maximum limit of active alerts", "Close", null);
					return;
				}
			}
			listener.onSubmit(interval, apply.getId(), apply.getId_ext(), apply.getName_ext());
		}
		dismiss();
	}

	@Override
	public void onStart() {
		super.onStart();
		context = getContext();
	}
}

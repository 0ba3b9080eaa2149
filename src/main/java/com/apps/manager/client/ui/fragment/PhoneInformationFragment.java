/*
 * Shows memory and storage usage as two arc gauges, plus a used/total storage text, and opens
 * AppToSelectActivity from its button. fillData runs on every onResume and computes both used
 * percentages. For each gauge it starts one Timer that raises the gauge by one step on the UI
 * thread until the gauge reaches its percentage. The timers are kept as fields so that fillData
 * and onDestroy can cancel any that are still running.
 */
package com.apps.manager.client.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.apps.manager.R;
import com.apps.manager.client.model.SDCardInfo;
import com.apps.manager.client.ui.activity.AppToSelectActivity;
import com.apps.manager.client.util.AppUtil;
import com.apps.manager.client.util.StorageUtil;
import com.apps.manager.client.view.circleprogress.ArcProgress;

import java.util.Timer;
import java.util.TimerTask;

public class PhoneInformationFragment extends Fragment {

	private View mBaseInfomationViewLayout = null;
	private static final String TAG = "PhoneInformationFragment";
	private ArcProgress arcProcess;
	private ArcProgress arcStore;
	private TextView capacity;
	private Button button;
	private Timer timer;
	private Timer timer2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mBaseInfomationViewLayout == null) {
			mBaseInfomationViewLayout = inflater.inflate(R.layout.fragment_phone_information, null);
			initView();
		} else {
			ViewGroup viewParent = (ViewGroup) mBaseInfomationViewLayout.getParent();
			if (viewParent != null) {
				viewParent.removeView(mBaseInfomationViewLayout);
			}
		}

		return mBaseInfomationViewLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		fillData();
	}

	private void initView() {
		arcStore = (ArcProgress) mBaseInfomationViewLayout.findViewById(R.id.arc_store);
		arcProcess = (ArcProgress) mBaseInfomationViewLayout.findViewById(R.id.arc_process);
		capacity = (TextView) mBaseInfomationViewLayout.findViewById(R.id.capacity);
		button = (Button) mBaseInfomationViewLayout.findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AppToSelectActivity.class);
				// Flags the picker as opened from this screen. The picker is started here without
				// expecting a result.
				intent.putExtra(AppToSelectActivity.IS_FROM_PHONE_FRAGMENT, true);
				startActivity(intent);
			}
		});
	}

	private void fillData() {
		// Any animation left from an earlier resume is cancelled before the new timers are
		// created. Otherwise two tasks would both step the same gauge.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		if (timer2 != null) {
			timer2.cancel();
			timer2 = null;
		}
		timer2 = new Timer();
		long availMemory = AppUtil.getAvailMemory(getActivity());
		long totalMemory = AppUtil.getTotalMemory(getActivity());
		// Computes the used share in percent; for example, a total of 4000 with 1000 available
		// gives (3000 / 4000) * 100 = 75.0. The double cast avoids integer division, which would
		// give 0 here.
		final double percentMemory = ((totalMemory - availMemory) / (double) totalMemory) * 100;
		arcProcess.setProgress(1);
		// After a 50 ms delay, the task fires every 20 ms. At 75% the gauge climbs one point per
		// tick from 1 to 75, which takes about 1.5 s. Views may only be changed on the main
		// thread, hence runOnUiThread. The timer cancels itself once the target is reached.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						int mProgress = arcProcess.getProgress();
						if (mProgress >= (int) percentMemory) {
							timer.cancel();
						} else {
							arcProcess.setProgress(arcProcess.getProgress() + 1);
						}
					}
				});
			}
		}, 50, 20);
		long availSize = 0;
		long totalSize = 0;
		SDCardInfo mSDCardInfo = StorageUtil.getSDCardInfo();
		SDCardInfo mSystemInfo = StorageUtil.getSystemSpaceInfo(getActivity());

		// When an SD card is present, the storage gauge covers the SD card and internal space
		// together. Without one, it covers internal space only.
		if (mSDCardInfo != null) {
			availSize = mSDCardInfo.free + mSystemInfo.free;
			totalSize = mSDCardInfo.total + mSystemInfo.total;
		} else {
			availSize = mSystemInfo.free;
			totalSize = mSystemInfo.total;
		}
		final double percentStore = ((totalSize - availSize) / (double) totalSize) * 100;
		// Shows used and total storage as "used/total", each formatted by
		// StorageUtil.convertStorage.
		capacity.setText(StorageUtil.convertStorage(totalSize - availSize) + "/" + StorageUtil.convertStorage(totalSize));
		arcStore.setProgress(0);
		timer2.schedule(new TimerTask() {
			@Override
			public void run() {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (arcStore.getProgress() >= (int) percentStore) {
							timer2.cancel();
						} else {
							arcStore.setProgress(arcStore.getProgress() + 1);
						}
					}
				});
			}
		}, 50, 20);
	}

	@Override
	public void onDestroy() {
		// Stops both timers so that their tasks do not keep running after the fragment is
		// destroyed.
		if (timer != null) {
			timer.cancel();
		}
		if (timer2 != null) {
			timer2.cancel();
		}
		super.onDestroy();
	}
}

/*
 * Shows a two-page dialog in which the user moves installed non-system apps between an unblocked
 * list (page 0) and a blocked list (page 1). loadInstalledApps must run before show: it fills both
 * lists by checking each package against BlockedAppStore, and show then puts each list in a
 * three-column grid adapter. Tapping an item toggles its selected flag and that page's counter.
 * The blocked button moves every selected app to the other list and updates the store. Switching
 * page, dismissing and cancelling reset both counters and refresh the count label.
 */
package com.jb.networkspeed.function.fullscreenlocker.notification;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.networkspeed.R;
import com.jb.networkspeed.TheApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.AppInstallTime;
import unnamed.BaseDialog;
import unnamed.BlockedApp;
import unnamed.BlockedAppAdapter;
import unnamed.BlockedAppStore;
import unnamed.ViewListPagerAdapter;

public class BlockedAppDialog extends BaseDialog
{
	private ViewPager viewPager;
	private LinePageIndicator indicator;
	private TextView cancelButton, openTab, closeTab, blockedCountText, blockedButton,hintText;
	private RecyclerView pickedRecycler, pickableRecycler;
	private ArrayList<BlockedApp> pickableApps, pickedApps;
	private BlockedAppAdapter pickableAdapter, pickedAdapter;
	private RelativeLayout blockedLayout;
	/**
	 * Counts the apps selected on page 0. Item taps raise and lower it, and it is zeroed on page
	 * change, on move, on dismiss and on cancel.
	 */
	private int pickableSelectedCount = 0;
	private int pickedSelectedCount = 0;
	/**
	 * Index of the page the indicator last reported. It starts at 0, matching the pager's first
	 * page, and picks the direction of moveSelected and the label shown.
	 */
	private int currentTab;

	public BlockedAppDialog(Activity activity, boolean isRefresh)
	{
		// Views are built here, but both app lists stay unset until loadInstalledApps and both
		// adapters until show.
		super(activity, isRefresh);
		initViews();
	}

	private void initViews()
	{
		View contentView = View.inflate(activity, R.layout.notification_manager_filter_layout, null);
		setContentView(contentView);

		openTab = (TextView) contentView.findViewById(R.id.tv_open);
		closeTab = (TextView) contentView.findViewById(R.id.tv_close);
		indicator = (LinePageIndicator) contentView.findViewById(R.id.lpi_indicator);
		viewPager = (ViewPager) contentView.findViewById(R.id.rv_app_content);
		cancelButton = (TextView) contentView.findViewById(R.id.tv_cancel);
		blockedCountText = (TextView) contentView.findViewById(R.id.tv_blocked_number);
		blockedButton = (TextView) contentView.findViewById(R.id.tv_dialog_blocked);
		blockedLayout = (RelativeLayout) contentView.findViewById(R.id.rl_dialog_blocked);
		hintText = (TextView) contentView.findViewById(R.id.tv_dialog_des);
		// Both pages inflate the same layout, so each page has its own rv_app_content
		// RecyclerView, looked up further down.
		List<View> viewList = new ArrayList<>();
		View fragment1 = View.inflate(activity, R.layout.fragment_blocked, null);
		viewList.add(fragment1);
		View fragment2 = View.inflate(activity, R.layout.fragment_blocked, null);
		viewList.add(fragment2);
		ViewListPagerAdapter adapter = new ViewListPagerAdapter(viewList);
		viewPager.setAdapter(adapter);
		// setViewPager makes the indicator the pager's page listener. The dialog's listener is
		// therefore given to the indicator, which forwards each page event after redrawing.
		indicator.setViewPager(viewPager);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			@Override
			public void onPageSelected(int position)
			{
				// Entering a page clears the selection flags of that page's list and refreshes its
				// adapter. This also redraws any apps that moveSelected added to the list while
				// the other page was showing.
				currentTab = position;
				if (currentTab == 0)
				{
					pickableSelectedCount = 0;
					pickedSelectedCount = 0;

					//reset selection of the pickable apps
					Iterator<BlockedApp> appIterator = pickableApps.iterator();
					while (appIterator.hasNext())
					{
						BlockedApp appInfo = appIterator.next();
						appInfo.selected = false;
					}

					pickableAdapter.notifyDataSetChanged();
					openTab.setAlpha(1);
					closeTab.setAlpha(0.5f);
					hintText.setText(AppInstallTime.getString(R.string.pick_the_blocked_app));
				} else
				{
					pickableSelectedCount = 0;
					pickedSelectedCount = 0;

					//reset selection of the picked apps
					Iterator<BlockedApp> appIterator = pickedApps.iterator();
					while (appIterator.hasNext())
					{
						BlockedApp appInfo = appIterator.next();
						appInfo.selected = false;
					}
					pickedAdapter.notifyDataSetChanged();
					openTab.setAlpha(0.5f);
					closeTab.setAlpha(1);
					hintText.setText(AppInstallTime.getString(R.string.pick_the_receive_app));
				}
				updateCountText(position);
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}
		});
		pickableRecycler = (RecyclerView) fragment1.findViewById(R.id.rv_app_content);
		pickedRecycler = (RecyclerView) fragment2.findViewById(R.id.rv_app_content);

		// The whole blocked area acts as the action button, blocking or unblocking depending on
		// currentTab.
		blockedLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				moveSelected();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				BlockedAppDialog.this.dismiss();
			}
		});

		// The tabs go through the indicator rather than the pager, so its currentPage and line
		// update at the same time as the page.
		openTab.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				indicator.setCurrentItem(0);
			}
		});

		closeTab.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				indicator.setCurrentItem(1);
			}
		});
	}

	/**
	 * Uses Iterator.remove so entries can be dropped while the list is scanned. Each moved app has
	 * its flag cleared, is appended to the other list and is written to the store. Example: on
	 * page 0 with A, B and C, where A and C are selected, pickable becomes [B], picked gains A
	 * then C, addBlocked runs twice and the label shows 0. Only the source adapter is notified
	 * here.
	 */
	private void moveSelected()
	{
		BlockedAppStore store = BlockedAppStore.getInstance();
		if (currentTab == 0)//move selected apps to the blocked list
		{
			Iterator<BlockedApp> appIter = pickableApps.iterator();
			while (appIter.hasNext())
			{
				BlockedApp appInfo = appIter.next();
				if (appInfo.selected)
				{
					appInfo.selected = false;
					pickedApps.add(appInfo);
					store.addBlocked(appInfo);
					appIter.remove();
				}
			}
			pickableAdapter.notifyDataSetChanged();
		} else//move selected apps back to the unblocked list
		{
			Iterator<BlockedApp> appIter = pickedApps.iterator();
			while (appIter.hasNext())
			{
				BlockedApp appInfo = appIter.next();
				if (appInfo.selected)
				{
					appInfo.selected = false;
					pickableApps.add(appInfo);
					store.removeBlocked(appInfo);
					appIter.remove();
				}
			}
			pickedAdapter.notifyDataSetChanged();
		}
		pickableSelectedCount = 0;
		pickedSelectedCount = 0;
		updateCountText(currentTab);
	}

	@Override
	public void show()
	{
		// Adapters are rebuilt on every show from the current lists, which only loadInstalledApps
		// sets, so it has to have run first.
		super.show();
		this.pickableAdapter = new BlockedAppAdapter(pickableApps);
		pickableRecycler.setLayoutManager(new GridLayoutManager(getContext(), 3));
		pickableRecycler.setAdapter(pickableAdapter);

		this.pickedAdapter = new BlockedAppAdapter(pickedApps);
		pickedRecycler.setLayoutManager(new GridLayoutManager(getContext(), 3));
		pickedRecycler.setAdapter(pickedAdapter);

		pickableAdapter.setOnItemClickListener(new BlockedAppAdapter.OnItemClickListener()
		{
			@Override
			public void onItemClick(View view, int position)
			{
				// Flips the tapped app's flag and keeps the counter in step with it. Tapping an
				// unselected item takes the counter from 2 to 3, and tapping the same item again
				// takes it back to 2.
				boolean selected;
				if (!pickableApps.get(position).selected)
				{
					selected = true;
				} else
				{
					selected = false;
				}

				if (selected)
				{
					++pickableSelectedCount;
				} else
				{
					--pickableSelectedCount;
				}

				pickableApps.get(position).selected = selected;
				pickableAdapter.notifyDataSetChanged();
				updateCountText(0);
			}
		});
		pickedAdapter.setOnItemClickListener(new BlockedAppAdapter.OnItemClickListener()
		{
			@Override
			public void onItemClick(View view, int position)
			{
				boolean selected;
				if (!pickedApps.get(position).selected)
				{
					selected = true;
				} else
				{
					selected = false;
				}
				if (selected)
				{
					++pickedSelectedCount;
				} else
				{
					--pickedSelectedCount;
				}

				pickedApps.get(position).selected = selected;
				pickedAdapter.notifyDataSetChanged();
				updateCountText(1);
			}
		});
	}

	/**
	 * The label shows the counter of the given page. Values up to 98 appear as digits, and 99 or
	 * more appear as "99+". The button reads block on page 0 and unblock on page 1.
	 */
	private void updateCountText(int tabPosition)
	{
		String text;
		if (tabPosition == 0)
		{
			text = pickableSelectedCount < 99 ? String.valueOf(pickableSelectedCount) : "99+";
			blockedButton.setText(R.string.dialog_blocked);
		} else
		{
			text = pickedSelectedCount < 99 ? String.valueOf(pickedSelectedCount) : "99+";
			blockedButton.setText(R.string.dialog_unblock);
		}

		blockedCountText.setText(text);
	}

	/**
	 * Replaces both lists on each call. Apps flagged FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP are
	 * skipped. Each remaining package goes to the picked list when its name is in the store's
	 * saved list, and to the pickable list otherwise. Icon and label are loaded up front for every
	 * kept app.
	 */
	public void loadInstalledApps()
	{
		List<BlockedApp> blockedApps = fetchSavedApps();

		PackageManager pm = TheApplication.getAppContext().getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		pickableApps = new ArrayList<>();
		pickedApps = new ArrayList<>();
		for (PackageInfo packageInfo : packages)
		{
			boolean systemCandidate = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
					|| (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
			if (!systemCandidate)
			{
				BlockedApp blockedApp = new BlockedApp();
				blockedApp.icon = packageInfo.applicationInfo.loadIcon(pm);
				blockedApp.label = packageInfo.applicationInfo.loadLabel(pm).toString();
				blockedApp.packageName = packageInfo.packageName;
				if (searchBlockedAppList(blockedApps, blockedApp))
				{
					pickedApps.add(blockedApp);
				} else
				{
					pickableApps.add(blockedApp);
				}
			}
		}

	}

	/**
	 * Linear scan comparing package names, stopping at the first match. Each installed app costs
	 * one pass over the saved list.
	 */
	private boolean searchBlockedAppList(List<BlockedApp> blockedApps, BlockedApp blockedApp)
	{
		Iterator<BlockedApp> iterator = blockedApps.iterator();
		boolean flag = false;
		while (iterator.hasNext())
		{
			if (iterator.next().packageName.equals(blockedApp.packageName))
			{
				flag = true;
				break;
			}
		}
		return flag;
	}

	private List<BlockedApp> fetchSavedApps()
	{
		return BlockedAppStore.getInstance().getBlockedApps();
	}

	@Override
	public void dismiss()
	{
		// Counters are zeroed after closing so the label starts at 0 on the next show.
		super.dismiss();
		pickableSelectedCount = 0;
		pickedSelectedCount = 0;
		updateCountText(currentTab);
	}

	@Override
	public void cancel()
	{
		super.cancel();
		pickableSelectedCount = 0;
		pickedSelectedCount = 0;
		updateCountText(currentTab);
	}
}

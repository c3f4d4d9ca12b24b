/*
 * Hosts the information screen as a two-page ViewPager with tabs. Page 0 is
 * InformationHomeFragment and page 1 is InformationSettingFragment; both are created in onCreate
 * and served by a FragmentPagerAdapter on the child fragment manager. The selected page is saved
 * to InformationActivity on pause and restored when the views are built. setCurrentTab lets a
 * child page switch tabs.
 */
package app.devicemanagement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syneren.android.mdm.R;
import com.syneren.android.mdm.activity.InformationActivity;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class InformationTabsFragment extends PolicyFragment {

	private ArrayList fragments;

	private TabLayout tabLayout;
	private ViewPager viewPager;

	private void initViews() {
		tabLayout = (TabLayout) rootView.findViewById(R.id.fragment_information_tabs);
		viewPager = (ViewPager) rootView.findViewById(R.id.fragment_information_pager);

		// Titles are indexed by the same position as fragments, so both must keep two entries in
		// matching order.
		final String[] titles = new String[] {
				getString(R.string.information_tabs_home),
				getString(R.string.information_tabs_setting)
		};

		FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}

			@Override
			public Fragment getItem(int position) {
				return (Fragment)fragments.get(position);
			}
		};
		viewPager.setAdapter(adapter);

		tabLayout.setupWithViewPager(viewPager);

		// Restores the page that onPause stored, after setupWithViewPager has linked the tabs to
		// the pager.
		viewPager.setCurrentItem(InformationActivity.getCurrentPage());
	}

	@Override
	public void onPause() {
		super.onPause();
		InformationActivity.setCurrentPage(viewPager.getCurrentItem());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Filled in onCreate, which runs before onCreateView, so the adapter's getCount sees both
		// fragments.
		fragments = new ArrayList();
		InformationHomeFragment infoHome = new InformationHomeFragment();
		InformationSettingFragment infoSetting = new InformationSettingFragment();
		fragments.add(infoHome);
		fragments.add(infoSetting);
	}

	// レイアウトをセットしてViewを初期化する
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_information, container, false);
		initViews();
		return rootView;
	}

	public void setCurrentTab(int pos) {
		viewPager.setCurrentItem(pos);
	}

	public int getCurrentTab() {
		return viewPager.getCurrentItem();
	}
}

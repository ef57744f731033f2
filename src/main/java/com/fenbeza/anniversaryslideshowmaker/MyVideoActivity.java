/*
 * Screen with three tabs (Status, Slideshow, Photo Frame) shown in a ViewPager2 that the user
 * cannot swipe. Tapping a tab sets the title text and moves the pager. The pager's page-selected
 * callback then highlights that tab's icon and label. A banner ad is loaded into the bottom
 * container once it has been laid out.
 */
package com.fenbeza.anniversaryslideshowmaker;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

public class MyVideoActivity extends AppCompatActivity implements View.OnClickListener {

	ViewPager2 viewpager;
	SlidePagerAdapter   adapter_tab;
	ImageView img_status,img_slideshow,img_photoframe;
	TextView txt_status,txt_slideshow,txt_photoframe;
	public TextView top_bar_title_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_video);

		FrameLayout mAdContainerView = findViewById(R.id.ad_view_container);
		// Posting waits until the container is laid out, so getAdSize can read its real width
		// instead of falling back to the screen width.
		mAdContainerView.post(new Runnable() {
			@Override
			public void run() {
				GeneralValues.loadBanner(MyVideoActivity.this, mAdContainerView);
			}
		});

		top_bar_title_text = findViewById(R.id.top_bar_title_text);
		findViewById(R.id.ll_status).setOnClickListener(this);
		findViewById(R.id.ll_slideshow).setOnClickListener(this);
		findViewById(R.id.ll_photoframe).setOnClickListener(this);
		findViewById(R.id.top_bar_back_button).setOnClickListener(this);

		img_status = findViewById(R.id.img_status);
		img_slideshow = findViewById(R.id.img_slideshow);
		img_photoframe = findViewById(R.id.img_photoframe);
		txt_status = findViewById(R.id.txt_status);
		txt_slideshow = findViewById(R.id.txt_slideshow);
		txt_photoframe = findViewById(R.id.txt_photoframe);


		viewpager = findViewById(R.id.viewpager);
		// With swiping turned off, the page changes only through the tab clicks in onClick.
		viewpager.setUserInputEnabled(false);

		adapter_tab = new SlidePagerAdapter(this);
		// The order of these calls fixes page positions 0, 1 and 2. onPageSelected and onClick
		// both rely on that order.
		adapter_tab.AddFragment(new StatusFragment(), "Status");
		adapter_tab.AddFragment(new SlideshowFragment(), "Slideshow");
		adapter_tab.AddFragment(new PhotoFragment(), "Photo Frame");
		viewpager.setAdapter(adapter_tab);
		viewpager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
			@Override
			public void onPageScrolled(int position, float positionOffset,int positionOffsetPx) {
				super.onPageScrolled(position, positionOffset, positionOffsetPx);
			}

			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				// Positions outside 0 to 2 change nothing.
				if (position == 0) {
					highlightTab(img_status, txt_status);

				} else if (position == 1) {
					highlightTab(img_slideshow, txt_slideshow);

				}
				else if (position == 2) {
					highlightTab(img_photoframe, txt_photoframe);

				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				super.onPageScrollStateChanged(state);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Resets all three icons and labels to colorAccent, then marks the chosen pair with
	 * colorAccent1. A null img recolors only the label.
	 */
	public void highlightTab(ImageView img, TextView textView) {
		img_status.setColorFilter(getResources().getColor(R.color.colorAccent));
		img_slideshow.setColorFilter(getResources().getColor(R.color.colorAccent));
		img_photoframe.setColorFilter(getResources().getColor(R.color.colorAccent));
		txt_status.setTextColor(getResources().getColor(R.color.colorAccent));
		txt_slideshow.setTextColor(getResources().getColor(R.color.colorAccent));
		txt_photoframe.setTextColor(getResources().getColor(R.color.colorAccent));

		textView.setTextColor(getResources().getColor(R.color.colorAccent1));
		if (img != null) {
			img.setColorFilter(getResources().getColor(R.color.colorAccent1));
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ll_status) {
			// The title is set only here, not in onPageSelected, so it changes only when a tab is
			// tapped.
			top_bar_title_text.setText("Status");
			viewpager.setCurrentItem(0);
		} else if (id == R.id.ll_slideshow) {
			top_bar_title_text.setText("Slideshow");
			viewpager.setCurrentItem(1);
		} else if (id == R.id.ll_photoframe) {
			top_bar_title_text.setText("Photo Frame");
			viewpager.setCurrentItem(2);
		} else if (id == R.id.top_bar_back_button) {
			// The back button in the top bar does the same as the system back action.
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * The fragments are created when the activity starts, and createFragment returns those same
	 * instances by position.
	 */
	private class SlidePagerAdapter extends FragmentStateAdapter {
		private final List<Fragment> list_fragment = new ArrayList<>();
		private final List<String> list_fragment_name = new ArrayList<>();

		public SlidePagerAdapter(FragmentActivity fa) {
			super(fa);
		}

		public void AddFragment(Fragment fragment, String title) {
			list_fragment.add(fragment);
			list_fragment_name.add(title);
		}

		@NonNull
		@Override
		public Fragment createFragment(int position) {
			return list_fragment.get(position);
		}

		@Override
		public int getItemCount() {
			// The page count equals the number of AddFragment calls, which is three here.
			return list_fragment.size();
		}

	}
}

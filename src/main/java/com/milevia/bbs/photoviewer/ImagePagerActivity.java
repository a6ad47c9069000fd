/*
 * Reads a list of image addresses and a start index from the launching intent, then shows one
 * zoomable PhotoView per address in a ViewPager. The adapter builds each page on demand and
 * removes it when the pager discards it, and a page-change listener keeps the "n/total" indicator
 * in step. Tapping any image closes the screen.
 */
package com.milevia.bbs.photoviewer;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.milevia.bbs.R;
import com.milevia.bbs.ui.activity.BaseActivity;
import com.milevia.bbs.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览：image_urls 中的图片逐页显示，从 image_index 开始
 */
public class ImagePagerActivity extends BaseActivity {
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.tv_indicator)
    TextView tvIndicator;

    private List<String> urls;

    @Override
    public int getContentViewId() {
        return R.layout.activity_image_pager;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initView(Bundle savedInstanceState) {
        // The extra is read as a Serializable ArrayList of Strings; a missing extra becomes an
        // empty list so that getCount and the indicator still have a size to use.
        urls = (ArrayList<String>) getIntent().getSerializableExtra("image_urls");
        if (urls == null) {
            urls = new ArrayList<>();
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A new PhotoView is built for each page; destroyItem removes it again, so only
                // the pages the pager keeps alive hold views.
                ImageView imageView = new PhotoView(ImagePagerActivity.this);
                ImageLoaderUtils.display(ImagePagerActivity.this, imageView, urls.get(position));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tvIndicator.setText((position + 1) + "/" + urls.size());
            }
        });
        // The indicator is set directly here because the listener only runs on a page change; for
        // example, start index 2 with 5 images shows "3/5".
        int index = getIntent().getIntExtra("image_index", 0);
        viewPager.setCurrentItem(index);
        tvIndicator.setText((index + 1) + "/" + urls.size());
    }
}

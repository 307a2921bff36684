/*
 * Shows a four-page guide in a ViewPager with no title bar. The pages are inflated once into a
 * list, and the adapter attaches and detaches those same views. A page-change listener highlights
 * the matching dot and relabels the next button on the last page. The next button advances one
 * page, or closes the screen on the fourth. The close icon and a button on the third page close it
 * at once.
 */
package com.video.downloader.activities;

import all.video.downloader.video.saver.R;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;
import butterknife.OnClick;

import com.video.downloader.base.XXBaseActivity;
import com.video.downloader.bean.EventInfo;

import java.util.ArrayList;
import java.util.List;

import app.ui.AppUtils;

public class HowToUseActivity extends XXBaseActivity {

    /**
     * Filled by the generated binder, which assigns these fields directly, so they cannot be
     * private.
     */
    @Bind(R.id.guide_view_pager)
    public ViewPager guide_view_pager;
    @Bind(R.id.guide_dot_layout)
    public LinearLayout dotView;
    @Bind(R.id.tv_next)
    public TextView tv_next;

    @Override
    public int getLayoutId() {
        return R.layout.act_video_download_qa;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onEvent(EventInfo eventInfo) {

    }

    @Override
    public void initView(View rootView) {
        setTitleBarVisible(false);

        List<View> pagerList = new ArrayList<>();
        // The order of the adds below fixes the page order, so view_page3 is index 2.
        View view_page1 = AppUtils.inflateView(R.layout.layout_guide_video_1);
        View view_page2 = AppUtils.inflateView(R.layout.layout_guide_video_2);
        View view_page3 = AppUtils.inflateView(R.layout.layout_guide_video_3);
        View view_page4 = AppUtils.inflateView(R.layout.layout_guide_video_4);

        pagerList.add(view_page1);
        pagerList.add(view_page2);
        pagerList.add(view_page3);
        pagerList.add(view_page4);

        // Only the third page has this button. Tapping it finishes without the zero-animation
        // override used by the buttons below.
        view_page3.findViewById(R.id.guide_next_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // 设置Adapter，将之前的List<View>传入
        guide_view_pager.setAdapter(new GuidePagerAdapter(pagerList));
        // 添加监听器，监听ViewPager的滑动变化
        guide_view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Dot i is selected only when i equals position, e.g. position 1 selects the
                // second dot and unselects the others.
                for (int i = 0; i < dotView.getChildCount(); i++) {
                    View view = dotView.getChildAt(i);
                    if (i == position) {
                        view.setBackgroundResource(R.drawable.home_dial_guide_select_dot);
                    } else {
                        view.setBackgroundResource(R.drawable.home_dial_guide_unselect_dot);
                    }
                }
                // With four dots the last index is 3, so only the fourth page shows the got_it
                // label.
                if(position == dotView.getChildCount() - 1){
                    tv_next.setText(R.string.got_it);
                }else{
                    tv_next.setText(R.string.home_btn_next_text);
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });


    }

    public class GuidePagerAdapter extends PagerAdapter {
        /**
         * The same View instances are reused for the adapter's lifetime, so a page removed in
         * destroyItem is re-added rather than re-inflated.
         */
        public List<View> pages;

        /*
         * 构造方法中传入需要与ViewPager进行联动的List<View>，作为成员变量保存起来
         */
        public GuidePagerAdapter(List<View> views) {
            pages = views;
        }

        // 销毁指定位置的元素
        @Override
        public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
            arg0.removeView((View) arg2);
        }

        // 获取View集合的长度
        @Override
        public int getCount() {
            return pages.size();
        }

        // 该方法返回一个对象，该对象能够唯一确定PagerAdapter适配器中的该组数据并返回与view的对应关系。
        // 这里我们将要显示的View直接作为一个对象返回即可。
        @Override
        public Object instantiateItem(ViewGroup arg0, int arg1) {
            View view = pages.get(arg1);
            // A view can be added only while it has no parent; destroyItem removing it keeps this
            // valid when the pager revisits a page.
            arg0.addView(pages.get(arg1), FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            return view;
        }

        // 作用就是返回arg0是否和object相对应，对于该方法，官方的解释是：Determines whether a page View is associated with
        // a specific key object as returned by instantiateItem(ViewGroup, int).
        // This method is required for a PagerAdapter to function properly.
        // 也就是说PagerAdapter是通过该方法判断View和Object是否关联的。这里直接判断，然后返回相应的结果即可。
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    @OnClick({R.id.tv_next, R.id.iv_close})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next:

                // 3 is the last index of the four pages, matching the page that shows the got_it
                // label.
                if(guide_view_pager.getCurrentItem() == 3){
                    finish();
                    // Passing 0 and 0 disables the closing animation.
                    overridePendingTransition(0, 0);
                }else{
                    guide_view_pager.setCurrentItem(guide_view_pager.getCurrentItem() + 1);
                }

                break;
            case R.id.iv_close:
                finish();
                overridePendingTransition(0, 0);
                break;
        }
    }

}

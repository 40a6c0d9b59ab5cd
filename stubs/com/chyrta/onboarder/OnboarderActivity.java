// Stand-in for the Onboarder library's activity: swipeable intro pages with Skip and Next/Finish buttons.
package com.chyrta.onboarder;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * The subclass hands its pages to setOnboardPagesReady in onCreate. Next moves one page on and,
 * on the last page, calls onFinishButtonPressed; Skip calls onSkipButtonPressed, which closes
 * the intro unless overridden.
 */
public abstract class OnboarderActivity extends AppCompatActivity {

    private final List<OnboarderPage> pages = new ArrayList<>();
    private ViewPager viewPager;
    private Button nextButton;
    private TextView pageIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        viewPager = new ViewPager(this);
        viewPager.setId(View.generateViewId());
        root.addView(viewPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttonBar = new LinearLayout(this);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        buttonBar.setGravity(Gravity.CENTER_VERTICAL);

        Button skipButton = new Button(this);
        skipButton.setText("Skip");
        skipButton.setOnClickListener(v -> onSkipButtonPressed());
        buttonBar.addView(skipButton);

        // The page position is shown as text, such as "2 / 3", where the Onboarder library shows a
        // row of indicator dots.
        pageIndicator = new TextView(this);
        pageIndicator.setGravity(Gravity.CENTER);
        buttonBar.addView(pageIndicator, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        nextButton = new Button(this);
        nextButton.setOnClickListener(v -> {
            int current = viewPager.getCurrentItem();
            if (current < pages.size() - 1) {
                viewPager.setCurrentItem(current + 1);
            } else {
                onFinishButtonPressed();
            }
        });
        buttonBar.addView(nextButton);
        root.addView(buttonBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateButtons(position);
            }
        });
        setContentView(root);
        updateButtons(0);
    }

    public void setOnboardPagesReady(List<OnboarderPage> pages) {
        this.pages.clear();
        this.pages.addAll(pages);
        viewPager.setAdapter(new PageAdapter());
        updateButtons(viewPager.getCurrentItem());
    }

    public abstract void onFinishButtonPressed();

    public void onSkipButtonPressed() {
        finish();
    }

    private void updateButtons(int position) {
        nextButton.setText(position >= pages.size() - 1 ? "Finish" : "Next");
        pageIndicator.setText(pages.isEmpty() ? "" : (position + 1) + " / " + pages.size());
    }

    private static View pageView(Context context, OnboarderPage page) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        if (page.backgroundColor != 0) {
            layout.setBackgroundColor(ContextCompat.getColor(context, page.backgroundColor));
        }

        ImageView image = new ImageView(context);
        image.setImageResource(page.imageResourceId);
        layout.addView(image);

        TextView title = new TextView(context);
        title.setText(page.title);
        title.setGravity(Gravity.CENTER);
        if (page.titleColor != 0) {
            title.setTextColor(ContextCompat.getColor(context, page.titleColor));
        }
        if (page.titleTextSize > 0f) {
            title.setTextSize(page.titleTextSize);
        }
        layout.addView(title);

        TextView description = new TextView(context);
        description.setText(page.description);
        description.setGravity(Gravity.CENTER);
        if (page.descriptionColor != 0) {
            description.setTextColor(ContextCompat.getColor(context, page.descriptionColor));
        }
        layout.addView(description);
        return layout;
    }

    private class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = pageView(container.getContext(), pages.get(position));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}

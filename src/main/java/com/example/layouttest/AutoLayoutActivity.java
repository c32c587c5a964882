/*
 * Scales px-sized layout attributes of views inflated by this activity to the current screen.
 * During inflation, onCreateView records each view whose android attributes end in px, with a bit
 * mask of which ones. onContentChanged, which fires after setContentView, loads the design size
 * once and walks the content tree. It scales each recorded view and drops it from the map. The two
 * steps share only pxViews, so views added in code are never scaled.
 */
package com.example.layouttest;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.layouttest.fragment.zhy.autolayout.attr.Attrs;
import com.example.layouttest.fragment.zhy.autolayout.config.UseLandscape;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Lays the content out on a design screen: sizes written in px in its layouts are scaled by
 * screen size / design size once setContentView has run. The design size comes from the manifest
 * meta-data "design_width" and "design_height" (the sides swap for an activity implementing
 * UseLandscape). Widths, left and right margins and paddings follow the width ratio; heights, top
 * and bottom margins and paddings, and text sizes follow the height ratio. Values given in other
 * units, match_parent and wrap_content are left alone.
 */
public class AutoLayoutActivity extends Activity {
    private static final String TAG = AutoLayoutActivity.class.getSimpleName();
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    /**
     * Parallel to ATTR_FLAGS: the flag at index i is set when the attribute at index i holds a px
     * value, so both arrays must keep the same order and length.
     */
    private static final String[] ATTR_NAMES = {"layout_width", "layout_height", "textSize",
            "padding", "layout_margin", "layout_marginLeft", "layout_marginRight",
            "layout_marginTop", "layout_marginBottom", "paddingLeft", "paddingTop",
            "paddingRight", "paddingBottom"};
    private static final int[] ATTR_FLAGS = {Attrs.WIDTH, Attrs.HEIGHT, Attrs.TEXTSIZE,
            Attrs.PADDING, Attrs.MARGIN, Attrs.MARGIN_LEFT, Attrs.MARGIN_RIGHT,
            Attrs.MARGIN_TOP, Attrs.MARGIN_BOTTOM, Attrs.PADDING_LEFT, Attrs.PADDING_TOP,
            Attrs.PADDING_RIGHT, Attrs.PADDING_BOTTOM};
    /**
     * Packages tried in order for a tag without a dot, e.g. TextView resolves to
     * android.widget.TextView.
     */
    private static final String[] WIDGET_PREFIXES = {"android.widget.", "android.webkit.",
            "android.view."};

    /** Views inflated here that have px attributes still to scale, with their Attrs flags. */
    private final Map<View, Integer> pxViews = new WeakHashMap<View, Integer>();
    /**
     * Zero until loadDesignSize finds positive meta-data; a zero in either side disables scaling.
     */
    private int designWidth;
    private int designHeight;

    /**
     * Called by this activity's LayoutInflater for every view it inflates. A view with px
     * attributes is created here so that it can be remembered with them.
     */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // Activity's own onCreateView handles only fragment tags and returns null for ordinary
        // views, leaving creation to the inflater.
        View view = super.onCreateView(parent, name, context, attrs);
        int flags = pxFlags(attrs);
        // Views with no px attributes go through the inflater's normal path and are not recorded.
        if (flags == 0) {
            return view;
        }
        // Built here when super gave nothing, because the inflater would otherwise create its own
        // instance that the map never sees.
        if (view == null) {
            view = createView(name, context, attrs);
        }
        // createView returns null when no package holds the class; the inflater then builds the
        // view itself and it stays unscaled.
        if (view != null) {
            pxViews.put(view, flags);
        }
        return view;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Loaded lazily on the first content change; if the meta-data is missing it is tried again
        // on each later change.
        if (designWidth <= 0 || designHeight <= 0) {
            loadDesignSize();
        }
        View content = findViewById(android.R.id.content);
        if (content != null && designWidth > 0 && designHeight > 0) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Example: a 1080x1920 screen with a 720x1280 design gives ratios 1.5 and 1.5, so a
            // 360px width becomes 540.
            scale(content, (float) dm.widthPixels / designWidth,
                    (float) dm.heightPixels / designHeight);
        }
    }

    private void loadDesignSize() {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                designWidth = toInt(info.metaData.get("design_width"));
                designHeight = toInt(info.metaData.get("design_height"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "no application info", e);
        }
        if (designWidth <= 0 || designHeight <= 0) {
            Log.e(TAG, "design_width and design_height meta-data missing, no scaling");
        }
        // The swap makes the width ratio divide the screen width by the stored height: a 720x1280
        // pair becomes 1280x720.
        if (this instanceof UseLandscape) {
            int side = designWidth;
            designWidth = designHeight;
            designHeight = side;
        }
    }

    /**
     * Meta-data values arrive as Integer or Float, and a Float such as 720.5 truncates to 720. Any
     * other object is parsed from its text as a float, and text that does not parse gives 0, which
     * turns scaling off.
     */
    private static int toInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value != null) {
            try {
                return (int) Float.parseFloat(value.toString());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Returns a bit mask of the Attrs flags whose attribute is literally a px dimension. A value
     * given as a resource reference reads back as @ followed by an id and is not counted.
     */
    private static int pxFlags(AttributeSet attrs) {
        int flags = 0;
        if (attrs == null) {
            return flags;
        }
        for (int i = 0; i < ATTR_NAMES.length; i++) {
            // A compiled dimension reads back as e.g. "360.0px" or "20.0dip".
            String value = attrs.getAttributeValue(ANDROID_NS, ATTR_NAMES[i]);
            if (value != null && value.endsWith("px")) {
                flags |= ATTR_FLAGS[i];
            }
        }
        return flags;
    }

    private View createView(String name, Context context, AttributeSet attrs) {
        // A dotted name is already fully qualified, so a single null prefix is tried; a bare name
        // is tried against each widget package.
        String[] prefixes = name.indexOf('.') >= 0 ? new String[]{null} : WIDGET_PREFIXES;
        for (String prefix : prefixes) {
            try {
                return getLayoutInflater().createView(context, name, prefix, attrs);
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        return null;
    }

    private void scale(View view, float widthRatio, float heightRatio) {
        // Removing the entry means each view is scaled at most once, even if the content changes
        // and the tree is walked again.
        Integer flags = pxViews.remove(view);
        if (flags != null) {
            scaleView(view, flags, widthRatio, heightRatio);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scale(group.getChildAt(i), widthRatio, heightRatio);
            }
        }
    }

    private static void scaleView(View view, int flags, float wr, float hr) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            // The > 0 test keeps match_parent (-1), wrap_content (-2) and zero untouched.
            if ((flags & Attrs.WIDTH) != 0 && lp.width > 0) {
                lp.width = px(lp.width, wr);
            }
            if ((flags & Attrs.HEIGHT) != 0 && lp.height > 0) {
                lp.height = px(lp.height, hr);
            }
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                // A px layout_margin flags all four sides; a single-side attribute flags only its
                // own side.
                if ((flags & (Attrs.MARGIN | Attrs.MARGIN_LEFT)) != 0) {
                    mlp.leftMargin = px(mlp.leftMargin, wr);
                }
                if ((flags & (Attrs.MARGIN | Attrs.MARGIN_RIGHT)) != 0) {
                    mlp.rightMargin = px(mlp.rightMargin, wr);
                }
                if ((flags & (Attrs.MARGIN | Attrs.MARGIN_TOP)) != 0) {
                    mlp.topMargin = px(mlp.topMargin, hr);
                }
                if ((flags & (Attrs.MARGIN | Attrs.MARGIN_BOTTOM)) != 0) {
                    mlp.bottomMargin = px(mlp.bottomMargin, hr);
                }
            }
            // Reassigning the params makes the view request a new layout with the changed sizes.
            view.setLayoutParams(lp);
        }
        if ((flags & (Attrs.PADDING | Attrs.PADDING_LEFT | Attrs.PADDING_TOP
                | Attrs.PADDING_RIGHT | Attrs.PADDING_BOTTOM)) != 0) {
            // All four sides are read first because setPadding replaces them together; unflagged
            // sides are written back unchanged.
            int left = view.getPaddingLeft();
            int top = view.getPaddingTop();
            int right = view.getPaddingRight();
            int bottom = view.getPaddingBottom();
            if ((flags & (Attrs.PADDING | Attrs.PADDING_LEFT)) != 0) {
                left = px(left, wr);
            }
            if ((flags & (Attrs.PADDING | Attrs.PADDING_TOP)) != 0) {
                top = px(top, hr);
            }
            if ((flags & (Attrs.PADDING | Attrs.PADDING_RIGHT)) != 0) {
                right = px(right, wr);
            }
            if ((flags & (Attrs.PADDING | Attrs.PADDING_BOTTOM)) != 0) {
                bottom = px(bottom, hr);
            }
            view.setPadding(left, top, right, bottom);
        }
        if ((flags & Attrs.TEXTSIZE) != 0 && view instanceof TextView) {
            TextView text = (TextView) view;
            // getTextSize is already in pixels, so with a height ratio of 1.5 a 30px text becomes
            // 45px.
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getTextSize() * hr);
        }
    }

    /**
     * Rounds to nearest: 15 at ratio 1.5 is 22.5 and becomes 23.
     */
    private static int px(int value, float ratio) {
        return Math.round(value * ratio);
    }
}

/*
 * Lays children out left to right and wraps to a new line when the next child's width plus margins
 * would exceed the content width. onMeasure sizes the group by replaying that wrapping. onLayout
 * rebuilds the lines into three parallel lists and then positions each child. The group's gravity
 * shifts whole lines horizontally and the block of lines vertically, and each child's
 * FlowLayoutParams gravity aligns it within its line. Children must carry FlowLayoutParams, which
 * the generate methods supply.
 */
package com.dalriro.jsxpro.viewutils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.dalriro.jsxpro.R;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class FlowLayout extends ViewGroup {

    /**
     * Parallel per-line lists rebuilt on every layout, where index i of each list describes the
     * same line: its views, its height and its starting x.
     */
    private final List<List<View>> lineViews = new ArrayList<>();
    private final List<Integer> lineHeights = new ArrayList<>();
    private final List<Integer> lineStartX = new ArrayList<>();

    /**
     * Default before any attribute applies; setGravity fills in the same defaults for a missing
     * axis.
     */
    private int gravity = ((supportsRtl() ? Gravity.START : Gravity.LEFT) | Gravity.TOP);

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout, defStyle, 0);
        try {
            // Reads the first attribute of the FlowLayout styleable; a value of 0 or less,
            // including the -1 used when it is unset, keeps the default gravity.
            int gravity = array.getInt(0, -1);
            if (gravity > 0) {
                setGravity(gravity);
            }
        } finally {
            // The finally block recycles the typed array even if reading throws.
            array.recycle();
        }
    }

    /**
     * True from API 14, where START is used in place of LEFT.
     */
    private static boolean supportsRtl() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Children added without params get MATCH_PARENT in both directions.
     */
    @Override
    protected FlowLayoutParams generateDefaultLayoutParams() {
        return new FlowLayoutParams(FlowLayoutParams.MATCH_PARENT, FlowLayoutParams.MATCH_PARENT);
    }

    @Override
    public FlowLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FlowLayoutParams(getContext(), attrs);
    }

    @Override
    protected FlowLayoutParams generateLayoutParams(LayoutParams lp) {
        return new FlowLayoutParams(lp);
    }

    /**
     * Rejecting other param types makes ViewGroup convert them through generateLayoutParams, which
     * onLayout and onMeasure need because they cast to FlowLayoutParams.
     */
    @Override
    protected boolean checkLayoutParams(LayoutParams params) {
        return super.checkLayoutParams(params) && params instanceof FlowLayoutParams;
    }

    public int getGravity() {
        return gravity;
    }

    /**
     * Margin params plus a per-child gravity; -1 means unset, which onLayout treats as top
     * alignment.
     */
    public static class FlowLayoutParams extends MarginLayoutParams {
        public int gravity = -1;

        public FlowLayoutParams(int width, int height) {
            super(width, height);
        }

        public FlowLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);

            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.FlowLayout_Layout);
            try {
                gravity = a.getInt(0, -1);
            } finally {
                a.recycle();
            }
        }

        /**
         * Takes the source's width and height through the LayoutParams overload; gravity stays -1.
         */
        public FlowLayoutParams(LayoutParams source) {
            super(source);
        }
    }

    /**
     * Works in two passes. The first groups visible children into lines by their measured sizes
     * and records each line's height and start x. The second positions each child, remeasuring
     * MATCH_PARENT-height children to fill their line.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        lineViews.clear();
        lineHeights.clear();
        lineStartX.clear();

        // Content width without horizontal padding, used both as the wrap limit and as the basis
        // for the leftover space that gravity distributes.
        final int width = getWidth() - getPaddingLeft() - getPaddingRight();
        final int height = getHeight();

        int verticalOffset = getPaddingTop();
        // This local list shadows the field: this.lineViews holds all lines, while this one holds
        // the line being filled.
        List<View> lineViews = new ArrayList<>();
        int lineHeight = 0;
        int lineWidth = 0;

        // Number of halves of a line's leftover width placed before it: 0 for left, 1 for center,
        // 2 for right. The mask reduces START to LEFT and END to RIGHT, so layout direction is not
        // considered.
        final int horizontalGravityFactor;
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                horizontalGravityFactor = 0;
                break;
            case Gravity.CENTER_HORIZONTAL:
                horizontalGravityFactor = 1;
                break;
            case Gravity.RIGHT:
                horizontalGravityFactor = 2;
                break;
            default:
                horizontalGravityFactor = 0;
        }

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            final FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();

            final int childWidthMargin = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            final int childHeightMargin = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // The wrap test runs before the child is added, so an over-wide child gets a line of
            // its own. If it is the first child, an empty zero-height line is recorded ahead of
            // it.
            if (lineWidth + childWidthMargin > width) {
                // next line
                lineHeights.add(lineHeight);
                this.lineViews.add(lineViews);
                lineStartX.add((int) ((width - lineWidth) * (0.5f * horizontalGravityFactor)) + getPaddingLeft());

                verticalOffset += lineHeight;

                lineHeight = 0;
                lineWidth = 0;
                lineViews = new ArrayList<>();
            }
            lineWidth += childWidthMargin;
            lineHeight = Math.max(lineHeight, childHeightMargin);
            lineViews.add(child);
        }
        // Closes the last line; with no visible children this records one empty line of height 0.
        this.lineHeights.add(lineHeight);
        this.lineViews.add(lineViews);
        lineStartX.add((int) ((width - lineWidth) * (0.5f * horizontalGravityFactor)) + getPaddingLeft());

        int left, top, right, bottom, childLeft, childTop;
        final int verticalGravityFactor;
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                verticalGravityFactor = 0;
                break;
            case Gravity.CENTER_VERTICAL:
                verticalGravityFactor = 1;
                break;
            case Gravity.BOTTOM:
                verticalGravityFactor = 2;
                break;
            default:
                verticalGravityFactor = 0;
        }

        // After this, verticalOffset is top padding plus the heights of all lines.
        verticalOffset += lineHeight;

        // Free vertical space left below the lines; factor halves of it go above the block. For
        // example, height 500, no padding, lines totalling 300 and centering give 200 * 0.5 = 100.
        // The value is negative when lines overflow, which moves the block up.
        final int measuredHeightDiff = (height - verticalOffset - getPaddingBottom());
        final int verticalTopOffsetForGravity = (int) (measuredHeightDiff * (0.5f * verticalGravityFactor));

        // Restarted at zero to accumulate line tops; padding and the gravity offset are added per
        // child.
        verticalOffset = 0;
        for (int i = 0, size = this.lineViews.size(); i < size; i++) {
            lineHeight = lineHeights.get(i);
            lineViews = this.lineViews.get(i);
            childLeft = lineStartX.get(i);

            for (int j = 0, viewsInLineSize = lineViews.size(); j < viewsInLineSize; j++) {
                final View child = lineViews.get(j);
                if (child.getVisibility() == GONE) {
                    continue;
                }

                final FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();

                // A MATCH_PARENT-height child is remeasured to exactly the line height minus its
                // vertical margins. Its width is exact content width minus margins for
                // MATCH_PARENT, at most the content width for other negative sizes, or exactly a
                // fixed size.
                if (lp.height == FlowLayoutParams.MATCH_PARENT) {
                    int height_spec;
                    if (lp.width == FlowLayoutParams.MATCH_PARENT) {
                        child.measure(MeasureSpec.makeMeasureSpec(width - lp.leftMargin - lp.rightMargin, MeasureSpec.EXACTLY), MeasureSpec
                                .makeMeasureSpec(lineHeight - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY));
                    } else {
                        if (lp.width < 0) {
                            int child_width = width;
                            height_spec = MeasureSpec.AT_MOST;
                            child.measure(MeasureSpec.makeMeasureSpec(child_width, height_spec), MeasureSpec
                                    .makeMeasureSpec(lineHeight - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY));
                        } else {
                            child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY), MeasureSpec
                                    .makeMeasureSpec(lineHeight - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY));
                        }
                    }
                }

                final int childWidth = child.getMeasuredWidth();
                final int childHeigh = child.getMeasuredHeight();

                // Only a value with a vertical part is kept, and the -1 default becomes TOP. The
                // switch matches the whole value, so only the plain center, center_vertical and
                // bottom constants move the child.
                final int gravity = Gravity.isVertical(lp.gravity) ? lp.gravity : Gravity.TOP;

                switch (gravity) {
                    case Gravity.CENTER:
                    case Gravity.CENTER_VERTICAL:
                        childTop = ((lineHeight - childHeigh - lp.topMargin - lp.bottomMargin) / 2);
                        break;
                    case Gravity.BOTTOM:
                        childTop = (lineHeight - childHeigh - lp.topMargin - lp.bottomMargin);
                        break;
                    case Gravity.TOP:
                    default:
                        childTop = 0;
                        break;
                }
                left = childLeft + lp.leftMargin;
                // Top adds up padding, the block's gravity offset, the heights of earlier lines,
                // the child's top margin and its in-line alignment.
                top = getPaddingTop() + verticalTopOffsetForGravity + verticalOffset + lp.topMargin + childTop;
                right = childLeft + childWidth + lp.leftMargin;
                bottom = getPaddingTop() + verticalTopOffsetForGravity + verticalOffset + childHeigh + lp.topMargin + childTop;
                child.layout(left, top, right, bottom);

                // Advances by the full margin box, matching the widths counted in the first pass.
                childLeft += childWidth + lp.leftMargin + lp.rightMargin;
            }
            verticalOffset += lineHeight;
        }
    }

    /**
     * Replays the wrap with children measured against the spec, tracking each line's width and
     * tallest margin box. Finished lines add their height and the widest line sets the width. An
     * EXACTLY spec on either axis overrides the computed value.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sets a provisional size that setMeasuredDimension below replaces.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = 0;
        final int selfWidthWithPadding = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        final int selfHeight = MeasureSpec.getSize(heightMeasureSpec);
        final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        int height = getPaddingTop() + getPaddingBottom();
        int lineHeight = 0;
        int lineWidth = 0;

        for (int i = 0, childCount = this.getChildCount(); i < childCount; i++) {
            final View child = this.getChildAt(i);
            // Marks the last child, after which the open line is added to the totals, even when
            // that child is GONE.
            final boolean matchParent = i == childCount - 1;
            final int childWidth;
            final int childWidthMode;
            int childHeight;
            final int childHeightMode;
            if (child.getVisibility() == GONE) {
                if (matchParent) {
                    width = Math.max(width, lineWidth);
                    height += lineHeight;
                }
                continue;
            }

            final int preLineWidth = lineWidth;
            // Measures with the width already used on the line and the height used so far; the
            // explicit measure below then overrides this result.
            this.measureChildWithMargins(child, widthMeasureSpec, lineWidth, heightMeasureSpec, height);

            final FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
            // Width spec: MATCH_PARENT is the exact content width minus margins, another negative
            // size is at most the content width, and a fixed size is exact.
            if (lp.width == FlowLayoutParams.MATCH_PARENT) {
                childWidth = selfWidthWithPadding - (lp.leftMargin + lp.rightMargin);
                childWidthMode = MeasureSpec.EXACTLY;
            } else if (lp.width < 0) {
                childWidth = selfWidthWithPadding;
                childWidthMode = MeasureSpec.AT_MOST;
            } else {
                childWidth = lp.width;
                childWidthMode = MeasureSpec.EXACTLY;
            }

            // Height spec: a fixed size is exact; otherwise it is unspecified when the parent is,
            // else at most the parent's height.
            if (lp.height >= 0) {
                childHeight = lp.height;
                childHeightMode = MeasureSpec.EXACTLY;
            } else if (heightSpecMode == MeasureSpec.UNSPECIFIED) {
                childHeight = 0;
                childHeightMode = MeasureSpec.UNSPECIFIED;
            } else {
                childHeight = selfHeight;
                childHeightMode = MeasureSpec.AT_MOST;
            }
            child.measure(MeasureSpec.makeMeasureSpec(childWidth, childWidthMode), MeasureSpec.makeMeasureSpec(childHeight, childHeightMode));

            lineWidth += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            // On overflow the finished line's width before this child and its height are recorded,
            // and the child starts the next line. For example, content 300, line at 250 and child
            // 80 give 330 > 300, so width becomes at least 250 and the new line is 80 wide.
            if (lineWidth > selfWidthWithPadding) {
                width = Math.max(width, preLineWidth);
                height += lineHeight;
                lineHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
                lineWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            } else {
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }
            if (matchParent) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
            }
        }
        // Padding was left out of the content width, so it is added back here.
        width += getPaddingLeft() + getPaddingRight();

        setMeasuredDimension(widthSpecMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) : width, heightSpecMode == MeasureSpec
                .EXACTLY ? selfHeight : height);
    }

    /**
     * Fills a missing horizontal part with START (LEFT before API 14) and a missing vertical part
     * with TOP, then requests layout. A value equal to the current one does nothing, and that
     * comparison happens before the fill.
     */
    @TargetApi(14)
    public void setGravity(int gravity) {
        if (this.gravity != gravity) {
            if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                gravity |= (supportsRtl() ? Gravity.START : Gravity.LEFT);
            }

            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.TOP;
            }

            this.gravity = gravity;
            requestLayout();
        }
    }

}

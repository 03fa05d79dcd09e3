/*
 * Draws one horizontal line per ViewPager page, using selectedPaint for the current page and
 * unselectedPaint for the others. setViewPager makes this view the pager's page-change listener,
 * so page events update currentPage and redraw before being passed on to the listener given to
 * setOnPageChangeListener. A touch that moves past the paging touch slop drags the pager through
 * its fake-drag API. A tap outside the middle third steps one page left or right. Measuring uses
 * line width, gap, stroke width and padding, and SavedState carries currentPage across
 * instance-state saves.
 */
package com.jb.networkspeed.function.fullscreenlocker.notification;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.jb.networkspeed.R;

import unnamed.DimenUtil;

/**
 * Draws a line for each page. The current page line is colored differently
 * than the unselected page lines.
 */
public class LinePageIndicator extends View implements NotificationPageChangeListener
{
	final private Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final private Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager pager;
	private ViewPager.OnPageChangeListener pageListener;
	private boolean centered;
	private float lineWidth;
	private float gapWidth;
	private int currentPage;
	/**
	 * X of the active pointer at the last handled event. While dragging, each move's delta is
	 * taken from it.
	 */
	private float lastMotionX = -1;
	/**
	 * Pointer id being tracked; -1 means none.
	 */
	private int activePointerId = -1;
	private boolean isDragging;

	private int touchSlop;

	public LinePageIndicator(final Context context) {
		this(context, null);
	}

	public LinePageIndicator(final Context context, final AttributeSet attrs) {
		this(context, attrs, R.attr.vpiLinePageIndicatorStyle);
	}

	public LinePageIndicator(final Context context, final AttributeSet attrs,
							 final int defStyle)
	{
		super(context, attrs, defStyle);
		// In the layout editor, construction stops here, leaving line width, gap and stroke at
		// zero.
		if (isInEditMode())
		{ return; }
		final Resources res = getResources();
		final int defaultSelectedColor = res.getColor(R.color.default_line_indicator_selected_color);
		final int defaultUnselectedColor = res.getColor(R.color.default_line_indicator_unselected_color);
		final int defaultLineWidth = DimenUtil.dpToPx(140.0F);
		final float defaultGapWidth = res.getDimensionPixelOffset(R.dimen.default_line_indicator_gap_width);
		final float defaultStrokeWidth = res.getDimensionPixelOffset(R.dimen.default_line_indicator_stroke_width);
		final boolean defaultCentered = res.getBoolean(R.bool.default_line_indicator_centered);

		// Attributes are read by index, so 0 to 5 must follow the attribute order of
		// R.styleable.LinePageIndicator: centered, unselected color, selected color, line width,
		// stroke width, gap. The default line width is 140dp, converted to pixels.
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LinePageIndicator, defStyle, 0);
		centered = a.getBoolean(0, defaultCentered);
		lineWidth = a.getDimensionPixelOffset(3, defaultLineWidth);
		gapWidth = a.getDimensionPixelOffset(5, (int) defaultGapWidth);
		setStrokeWidth(a.getDimensionPixelOffset(4, (int) defaultStrokeWidth));
		// Retrieve colors.
		unselectedPaint.setColor(a.getColor(1, defaultUnselectedColor));
		selectedPaint.setColor(a.getColor(2, defaultSelectedColor));
		a.recycle();
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		// The paging touch slop sets how far a finger must move before a press becomes a drag.
		touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
	}

	public void setCentered(final boolean centered)
	{
		this.centered = centered;
		invalidate();
	}

	public void setUnselectedColor(final int unselectedColor)
	{
		unselectedPaint.setColor(unselectedColor);
		invalidate();
	}

	/**
	 * @return The color of the unselected lines.
	 */
	public int getUnselectedColor()
	{
		return unselectedPaint.getColor();
	}

	public void setSelectedColor(final int selectedColor)
	{
		selectedPaint.setColor(selectedColor);
		invalidate();
	}

	/**
	 * @return The color of the selected line.
	 */
	public int getSelectedColor()
	{
		return selectedPaint.getColor();
	}

	public void setLineWidth(final float lineWidth)
	{
		this.lineWidth = lineWidth;
		invalidate();
	}

	/**
	 * @return The width of each line in pixels.
	 */
	public float getLineWidth()
	{
		return lineWidth;
	}

	/**
	 * Both paints share one stroke width. It is the thickness of every line and the content height
	 * used by measureHeight.
	 */
	public void setStrokeWidth(final float lineHeight)
	{
		selectedPaint.setStrokeWidth(lineHeight);
		unselectedPaint.setStrokeWidth(lineHeight);
		invalidate();
	}

	/**
	 * @return The height of the lines that form the indicators.
	 */
	public float getStrokeWidth()
	{
		return selectedPaint.getStrokeWidth();
	}

	public void setGapWidth(final float gapWidth)
	{
		this.gapWidth = gapWidth;
		invalidate();
	}

	/**
	 * @return The size of the gap between lines in pixels.
	 */
	public float getGapWidth()
	{
		return gapWidth;
	}

	@Override
	protected void onDraw(final Canvas canvas)
	{
		super.onDraw(canvas);

		// Nothing is drawn until a pager is bound or while its adapter has no pages.
		if (pager == null)
		{ return; }

		final int count = pager.getAdapter().getCount();
		if (count == 0)
		{ return; }

		// A page index beyond the adapter is clamped to the last page. That call asks for a
		// redraw, and the redraw does the drawing.
		if (currentPage >= count)
		{
			setCurrentItem(count - 1);
			return;
		}

		final float lineWidthAndGap = lineWidth + gapWidth;
		final float indicatorWidth = count * lineWidthAndGap - gapWidth;
		final float paddingTop = getPaddingTop();
		final float paddingLeft = getPaddingLeft();
		final float paddingRight = getPaddingRight();
		// Lines sit on the vertical middle of the padded area.
		final float verticalOffset = paddingTop
				+ (getHeight() - paddingTop - getPaddingBottom()) / 2.0f;
		float horizontalOffset = paddingLeft;

		if (centered)
		{
			horizontalOffset += ((getWidth() - paddingLeft - paddingRight) / 2.0f)
					- (indicatorWidth / 2.0f);
		}

		// Draw one line per page
		for (int iLoop = 0; iLoop < count; iLoop++)
		{
			final float dx1 = horizontalOffset + (iLoop * lineWidthAndGap);
			canvas.drawLine(dx1, verticalOffset, dx1 + lineWidth, verticalOffset,
					(iLoop == currentPage) ? selectedPaint : unselectedPaint);
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev)
	{
		if (super.onTouchEvent(ev))
		{ return true; }
		if ((pager == null) || (pager.getAdapter().getCount() == 0))
		{ return false; }

		final int action = ev.getAction() & MotionEvent.ACTION_MASK;

		switch (action)
		{
			case MotionEvent.ACTION_DOWN:
				activePointerId = MotionEventCompat.getPointerId(ev, 0);
				lastMotionX = ev.getX();
				break;

			case MotionEvent.ACTION_MOVE:
			{
				final int activePointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
				final float x = MotionEventCompat.getX(ev, activePointerIndex);
				// isDragging turns on only once |deltaX| exceeds touchSlop. Until then lastMotionX
				// keeps the down position, so the slop is measured from where the press started.
				final float deltaX = x - lastMotionX;

				if (!isDragging)
				{
					if (Math.abs(deltaX) > touchSlop)
					{
						isDragging = true;
					}
				}

				if (isDragging)
				{
					lastMotionX = x;
					// fakeDragBy works only inside a fake drag, so one is begun if none is active.
					if (pager.isFakeDragging() || pager.beginFakeDrag())
					{
						pager.fakeDragBy(deltaX);
					}
				}
				break;
			}

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// A release without a drag counts as a tap. With width 600, half is 300 and a
				// sixth is 100: x below 200 goes to the previous page, x above 400 to the next,
				// and 200 to 400 does nothing. A cancel in those zones is consumed without
				// changing page.
				if (!isDragging)
				{
					final int count = pager.getAdapter().getCount();
					final int width = getWidth();
					final float halfWidth = width / 2f;
					final float sixthWidth = width / 6f;

					if ((currentPage > 0) && (ev.getX() < (halfWidth - sixthWidth)))
					{
						if (action != MotionEvent.ACTION_CANCEL)
						{
							pager.setCurrentItem(currentPage - 1);
						}
						return true;
					} else if (((currentPage < (count - 1))) && (ev.getX() > (halfWidth + sixthWidth)))
					{
						if (action != MotionEvent.ACTION_CANCEL)
						{
							pager.setCurrentItem(currentPage + 1);
						}
						return true;
					}
				}

				// Ends the drag state and any fake drag so the pager settles on a page.
				isDragging = false;
				activePointerId = -1;
				if (pager.isFakeDragging())
				{
					pager.endFakeDrag();
				}
				break;

			case MotionEventCompat.ACTION_POINTER_DOWN:
			{
				// A new finger becomes the active pointer, and deltas restart from its position.
				final int index = MotionEventCompat.getActionIndex(ev);
				final float x = MotionEventCompat.getX(ev, index);
				lastMotionX = x;
				activePointerId = MotionEventCompat.getPointerId(ev, index);
				break;
			}

			case MotionEventCompat.ACTION_POINTER_UP:
			{
				final int pointerIndex = MotionEventCompat.getActionIndex(ev);
				final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
				// When the active finger lifts, tracking moves to pointer index 1 if index 0
				// lifted, and to index 0 otherwise.
				if (pointerId == activePointerId)
				{
					final int newPointerIndex = (pointerIndex == 0) ? 1 : 0;
					activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
				}
				lastMotionX = MotionEventCompat.getX(ev,
						MotionEventCompat.findPointerIndex(ev, activePointerId));
				break;
			}
		}

		return true;
	}

	public void setViewPager(final ViewPager view)
	{
		// Rebinding the same pager does nothing. A different pager loses its old listener first.
		if (pager == view)
		{ return; }
		if (pager != null)
		{
			pager.setOnPageChangeListener(null);
		}
		// An adapter is required because drawing, touch handling and measuring all read its page
		// count.
		if (view.getAdapter() == null)
		{ throw new IllegalStateException("ViewPager does not have adapter instance."); }
		pager = view;
		pager.setOnPageChangeListener(this);
		invalidate();
	}

	public void setViewPager(final ViewPager view, final int initialPosition)
	{
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	/**
	 * Throws until a pager is bound. currentPage is set directly as well, so the line changes even
	 * before a page event arrives.
	 */
	public void setCurrentItem(final int item)
	{
		if (pager == null)
		{ throw new IllegalStateException("ViewPager has not been bound."); }
		pager.setCurrentItem(item);
		currentPage = item;
		invalidate();
	}

	/** {@inheritDoc} */
	@Override
	public void onPageScrollStateChanged(final int state)
	{
		if (pageListener != null)
		{
			pageListener.onPageScrollStateChanged(state);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onPageScrolled(final int position, final float positionOffset,
							   final int positionOffsetPixels)
	{
		if (pageListener != null)
		{
			pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onPageSelected(final int position)
	{
		// The pager reports the selected page here, and the event reaches the outer listener only
		// after the indicator has updated.
		currentPage = position;
		invalidate();
		if (pageListener != null)
		{
			pageListener.onPageSelected(position);
		}
	}

	public void setOnPageChangeListener(final ViewPager.OnPageChangeListener listener)
	{
		// Only one outer listener is kept; a new call replaces the old one.
		pageListener = listener;
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}

	/**
	 * Determines the width of this view
	 *
	 * @param measureSpec
	 *            A measureSpec packed into an int
	 * @return The width of the view, honoring constraints from measureSpec
	 */
	private int measureWidth(final int measureSpec)
	{
		float result;
		final int specMode = MeasureSpec.getMode(measureSpec);
		final int specSize = MeasureSpec.getSize(measureSpec);

		if ((specMode == MeasureSpec.EXACTLY) || (pager == null))
		{
			// We were told how big to be
			result = specSize;
		} else
		{
			// Measure the width
			final int count = pager.getAdapter().getCount();
			result = getPaddingLeft() + getPaddingRight()
					+ (count * lineWidth);
			result += (count - 1) * gapWidth;

			// Respect AT_MOST value if that was what is called for by measureSpec
			if (specMode == MeasureSpec.AT_MOST)
			{
				result = Math.min(result, specSize);
			}
		}

		// Rounds up so a fractional width never clips the last line.
		return (int) Math.ceil(result);
	}

	/**
	 * Determines the height of this view
	 *
	 * @param measureSpec
	 *            A measureSpec packed into an int
	 * @return The height of the view, honoring constraints from measureSpec
	 */
	private int measureHeight(final int measureSpec)
	{
		float result;
		final int specMode = MeasureSpec.getMode(measureSpec);
		final int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY)
		{
			// We were told how big to be
			result = specSize;
		} else
		{
			// Measure the height
			result = selectedPaint.getStrokeWidth() + getPaddingTop()
					+ getPaddingBottom();
			// Respect AT_MOST value if that was what is called for by measureSpec
			if (specMode == MeasureSpec.AT_MOST)
			{
				result = Math.min(result, specSize);
			}
		}
		return (int) Math.ceil(result);
	}

	/** {@inheritDoc} */
	@Override
	public void onRestoreInstanceState(final Parcelable state)
	{
		// Expects the SavedState this class produced. After restoring, requestLayout refreshes the
		// view.
		final SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		currentPage = savedState.currentPage;
		requestLayout();
	}

	/** {@inheritDoc} */
	@Override
	public Parcelable onSaveInstanceState()
	{
		final Parcelable superState = super.onSaveInstanceState();
		final SavedState savedState = new SavedState(superState);
		savedState.currentPage = currentPage;
		return savedState;
	}

	/**
	 * Holds currentPage after the parent's state. The Parcel constructor must read fields in the
	 * order writeToParcel writes them.
	 */
	static class SavedState extends BaseSavedState
	{
		public SavedState(final Parcelable superState) {
			super(superState);
		}

		private SavedState(final Parcel in) {
			super(in);
			currentPage = in.readInt();
		}

		int currentPage;

		@Override
		public void writeToParcel(final Parcel dest, final int flags)
		{
			super.writeToParcel(dest, flags);
			dest.writeInt(currentPage);
		}

		public static final Creator<SavedState> CREATOR = new Creator<SavedState>()
		{
			@Override
			public SavedState createFromParcel(final Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(final int size) {
				return new SavedState[size];
			}
		};
	}
}

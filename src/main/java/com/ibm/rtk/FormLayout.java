package com.ibm.rtk;

import java.util.Vector;

/**
 * Lays out children by resolving each child's four attachments inside the area left after the
 * margins. A child without layout data is given a default one.
 */
public final class FormLayout
{
	// The margin width specifies the number of pixels of horizontal margin
	// that will be placed along the left and right edges of the layout.
	//
	public int marginWidth = 0;

	// The margin height specifies the number of pixels of vertical margin
	// that will be placed along the top and bottom edges of the layout.
	//
	public int marginHeight = 0;

	// The spacing specifies the number of pixels between the edges of one cell
	// and the edges of its neighbouring cells.
	//
	public int spacing = 0;

	final int computeHeight(FormData data)
	{
		FormAttachment top = data.getTopAttachment(spacing);
		FormAttachment bottom = data.getBottomAttachment(spacing);
		FormAttachment height = bottom.minus(top);
		if (height.numerator == 0)
		{
			if (bottom.numerator == 0)
				return bottom.offset;
			if (bottom.numerator == bottom.denominator)
				return -top.offset;
			// bottom.numerator is nonzero here and differs from bottom.denominator, so neither
			// division below is by zero. Example: denominator 100, numerator 50, offset 20 gives
			// 100*20/50 = 40.
			if (bottom.offset <= 0)
			{
				return -(top.offset * top.denominator) / bottom.numerator;
			}
			int denom = bottom.denominator - bottom.numerator;
			return bottom.denominator * bottom.offset / denom;
		}
		return height.solveY(data.cacheHeight);
	}

	final Point computeSize(CustomWidget widget, boolean flushCache)
	{
		// Every child leaves here with FormData set, so layout reads its fields without a null
		// check.
		FormData data = (FormData) widget.getLayoutData();
		if (data == null)
		{
			data = new FormData();
			widget.setLayoutData(data);
		}
		int width = widget.getPrefContentWidth(data.width);
		int height = widget.getPrefContentHeight(data.height);
		return new Point(width, height);
	}

	final int computeWidth(FormData data)
	{
		FormAttachment left = data.getLeftAttachment(spacing);
		FormAttachment right = data.getRightAttachment(spacing);
		FormAttachment width = right.minus(left);
		if (width.numerator == 0)
		{
			if (right.numerator == 0)
				return right.offset;
			if (right.numerator == right.denominator)
				return -left.offset;
			if (right.offset <= 0)
			{
				return -(left.offset * left.denominator) / left.numerator;
			}
			int denom = right.denominator - right.numerator;
			return right.denominator * right.offset / denom;
		}
		return width.solveY(data.cacheWidth);
	}

	public final Point layout(Vector children, boolean move, int x, int y, int width, int height, boolean flushCache)
	{
		int maxX = 0;
		int maxY = 0;
		x += marginWidth;
		y += marginHeight;
		// Clamped so margins wider than the area give 0, not a negative size: width 10 with
		// marginWidth 8 gives 0.
		width = Math.max(0, width - 2 * marginWidth);
		height = Math.max(0, height - 2 * marginHeight);
		// Caches each preferred size and clears cached attachments, so attachments resolve against
		// this pass's sizes.
		for (int i = 0; i < children.size(); i++)
		{
			CustomWidget child = (CustomWidget) children.elementAt(i);
			Point size = computeSize(child, flushCache);
			FormData data = (FormData) child.getLayoutData();
			data.cacheWidth = size.x;
			data.cacheHeight = size.y;
			data.cacheBottom = null;
			data.cacheTop = null;
			data.cacheRight = null;
			data.cacheLeft = null;
		}
		for (int i = 0; i < children.size(); i++)
		{
			CustomWidget child = (CustomWidget) children.elementAt(i);
			FormData data = (FormData) child.getLayoutData();
			if (move)
			{
				int childX = data.getLeftAttachment(spacing).solveX(width);
				int childY = data.getTopAttachment(spacing).solveX(height);
				int childRX = data.getRightAttachment(spacing).solveX(width);
				int childRY = data.getBottomAttachment(spacing).solveX(height);

				// Down to business. First set the values from "current state"
				child.x = x + childX;
				child.y = y + childY;

				child.width = childRX - childX;
				child.height = childRY - childY;
				
				child.ControlsizeChanged(child.width,child.height);
				
				//Update the bounds
				data.cacheWidth = child.getPrefContentWidth(child.width);
				data.cacheHeight = child.getPrefContentHeight(child.height);
				
				data.cacheBottom = null;
				data.cacheTop = null;
				data.cacheRight = null;
				data.cacheLeft = null;

				// Now reply with the new state. This should take into account any
				// wrapping or changes to bounds that happened upon the resize event

				childX = data.getLeftAttachment(spacing).solveX(width);
				childY = data.getTopAttachment(spacing).solveX(height);
				childRX = data.getRightAttachment(spacing).solveX(width);
				childRY = data.getBottomAttachment(spacing).solveX(height);

				// Apply the re-solved bounds
				child.x = x + childX;
				child.y = y + childY;

				child.width = childRX - childX;
				child.height = childRY - childY;

				child.ControlsizeChanged(child.width,child.height);

				// Update the maximum bounds for each of the form children
				if (childRY > maxY)
					maxY = childRY;
				if (childRX > maxX)
					maxX = childRX;
			}
			else
			{
				// Measure only: the area grows to fit each child, and the grown size is returned.
				width = Math.max(computeWidth(data), width);
				height = Math.max(computeHeight(data), height);
			}
		}
		// Reset after every pass so no child carries sizes or attachments into the next layout.
		for (int i = 0; i < children.size(); i++)
		{
			// Reset the cached sizes and attachments
			FormData data = (FormData) ((CustomWidget) children.elementAt(i)).getLayoutData();
			data.cacheHeight = 0;
			data.cacheWidth = 0;
			data.cacheBottom = null;
			data.cacheTop = null;
			data.cacheRight = null;
			data.cacheLeft = null;
		}
		// When moving, this is the furthest right and bottom edges relative to the inner origin,
		// margins excluded.
		return (move) ? new Point(maxX, maxY) : new Point(width, height);
	}

	final Point layout(CustomForm form, boolean move, int x, int y, int width, int height, boolean flushCache)
	{
		return layout(form.getChildren(), move, x, y, width, height, flushCache);
	}

}

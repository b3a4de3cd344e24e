/*
 * Resolves each side of a widget to a FormAttachment on the parent and caches the answer in the
 * cache fields. An unset side is derived from the opposite side and cacheWidth or cacheHeight. A
 * side attached to a sibling becomes that sibling's opposite side, moved by the offset and the
 * spacing. A cached value is returned as it is, so the caches must be emptied and the sizes set
 * before each pass.
 */
package com.ibm.rtk;

/**
 * The layout data of a widget in a FormLayout: its four attachments, its size
 * hint (-1 for none) and what the layout caches during one pass.
 */
public final class FormData
{
	public FormAttachment left, right, top, bottom;
	public int width = -1;
	public int height = -1;
	public int cacheWidth, cacheHeight;
	public FormAttachment cacheLeft, cacheRight, cacheTop, cacheBottom;

	public FormData()
	{
	}

	private static FormData dataOf(CustomWidget control)
	{
		return (FormData) control.getLayoutData();
	}

	public FormAttachment getLeftAttachment(int spacing)
	{
		if (cacheLeft != null)
			return cacheLeft;
		if (left == null)
		{
			if (right == null)
				return cacheLeft = new FormAttachment(0, 0);
			// Example: right = (100, -10) and cacheWidth 40 give left = 100 percent with offset
			// -50.
			return cacheLeft = getRightAttachment(spacing).plus(-cacheWidth);
		}
		if (left.control == null)
			return cacheLeft = left;
		// Example: offset 5 and spacing 4 put this left side at the sibling's right side plus 9.
		return cacheLeft = dataOf(left.control).getRightAttachment(spacing).plus(left.offset + spacing);
	}

	public FormAttachment getRightAttachment(int spacing)
	{
		if (cacheRight != null)
			return cacheRight;
		if (right == null)
			return cacheRight = getLeftAttachment(spacing).plus(cacheWidth);
		if (right.control == null)
			return cacheRight = right;
		// The spacing is subtracted here, so the gap to the sibling on the right mirrors the gap
		// on the left.
		return cacheRight = dataOf(right.control).getLeftAttachment(spacing).plus(right.offset - spacing);
	}

	public FormAttachment getTopAttachment(int spacing)
	{
		if (cacheTop != null)
			return cacheTop;
		if (top == null)
		{
			if (bottom == null)
				return cacheTop = new FormAttachment(0, 0);
			return cacheTop = getBottomAttachment(spacing).plus(-cacheHeight);
		}
		if (top.control == null)
			return cacheTop = top;
		return cacheTop = dataOf(top.control).getBottomAttachment(spacing).plus(top.offset + spacing);
	}

	public FormAttachment getBottomAttachment(int spacing)
	{
		if (cacheBottom != null)
			return cacheBottom;
		if (bottom == null)
			return cacheBottom = getTopAttachment(spacing).plus(cacheHeight);
		if (bottom.control == null)
			return cacheBottom = bottom;
		return cacheBottom = dataOf(bottom.control).getTopAttachment(spacing).plus(bottom.offset - spacing);
	}
}

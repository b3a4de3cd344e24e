package com.ibm.rtk;

/**
 * One side of a widget in a FormLayout: either a fraction of the parent
 * (numerator / denominator * size + offset), or the opposite side of a sibling
 * control plus an offset.
 */
public final class FormAttachment
{
	public int numerator;
	public int denominator = 100;
	public int offset;
	// Read at layout time, so it may be changed after construction.
	public CustomWidget control;

	public FormAttachment(int numerator)
	{
		this(numerator, 100, 0);
	}

	public FormAttachment(int numerator, int offset)
	{
		this(numerator, 100, offset);
	}

	private FormAttachment(int numerator, int denominator, int offset)
	{
		this.numerator = numerator;
		this.denominator = denominator;
		this.offset = offset;
	}

	public FormAttachment(CustomWidget control)
	{
		this(control, 0);
	}

	public FormAttachment(CustomWidget control, int offset)
	{
		this.control = control;
		this.offset = offset;
	}

	/** The attachment that this one minus the given one yields. */
	public FormAttachment minus(FormAttachment attachment)
	{
		return new FormAttachment(numerator * attachment.denominator - attachment.numerator * denominator,
				denominator * attachment.denominator, offset - attachment.offset);
	}

	/** This attachment shifted by value pixels. */
	FormAttachment plus(int value)
	{
		return new FormAttachment(numerator, denominator, offset + value);
	}

	/** The position of this side in a parent of the given size. */
	public int solveX(int value)
	{
		return ((numerator * value) / denominator) + offset;
	}

	/** The parent size at which this side lies at the given position. */
	public int solveY(int value)
	{
		return (value - offset) * denominator / numerator;
	}
}

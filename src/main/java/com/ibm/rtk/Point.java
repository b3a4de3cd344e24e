package com.ibm.rtk;

/**
 * A pair of integer coordinates, used by the layout for sizes and positions.
 */
public final class Point
{
	public int x;
	public int y;

	public Point(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
}

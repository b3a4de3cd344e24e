/*
 * Plain holder for the four edge coordinates of a rectangle.
 */
package grid;

final class Bounds 
{
	int left;
	int top;
	int right;
	int bottom;
}

/*
 * Interface with no members; implementing it only tags a type.
 */
package grid;

public interface Marker 
{
}

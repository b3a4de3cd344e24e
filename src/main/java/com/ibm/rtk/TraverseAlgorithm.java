/*
 * Contract for choosing the next CustomWidget from a Vector, starting at src and moving in
 * direction dir.
 */
package com.ibm.rtk;

import java.util.Vector;

public interface TraverseAlgorithm {
    public CustomWidget findTraversal(Vector v, CustomWidget src, int dir);
}

/*
 * Marker for line geometries, adding nothing to the geometry contract.
 */
package com.ibm.cst.ui.embedded.geometry;

public interface ILineString extends IGeometry {
}

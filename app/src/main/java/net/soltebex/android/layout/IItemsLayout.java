/*
 * Marker interface that groups item layouts under ILayout and declares no methods.
 */
package net.soltebex.android.layout;

public interface IItemsLayout
    extends ILayout {
}

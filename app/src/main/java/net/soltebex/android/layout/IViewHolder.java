package net.soltebex.android.layout;

/*
 * Holder object of items views.
 */

public interface IViewHolder {
}

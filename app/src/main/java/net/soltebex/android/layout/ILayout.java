package net.soltebex.android.layout;

/*
 * Layout summary :
 *   - IPageLayout : interface for pages (like details or forms). Allows customization of the whole Activity content.
 *   - IViewItemsLayout : interface for arrays of items. Allows customization of each item inside a page.
 *   - IGMapItemsLayout : interfaces for map layout. Allows customization of the map item icon and the infos windows when clicking on markers.
 */

public interface ILayout {
}

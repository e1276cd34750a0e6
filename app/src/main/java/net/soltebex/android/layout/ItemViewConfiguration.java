package net.soltebex.android.layout;

/*
 * Adapter configuration of one item.
 * Used with ArrayAdapter in components that must handle multiple item's layouts.
 */

public class ItemViewConfiguration {
    private String cSLayout;
    private IViewHolder coViewHolder;

    public ItemViewConfiguration(String pSLayout, IViewHolder poViewHolder) {
	setConfiguration(pSLayout, poViewHolder);
    }

    /**
     * Lets a recycled item view be rebound to a different layout and holder.
     */
    public void setConfiguration(String pSLayout, IViewHolder poViewHolder) {
	cSLayout = pSLayout;
	coViewHolder = poViewHolder;
    }

    public boolean isSameLayout(String pSLayout) {
	// Throws NullPointerException if the stored layout is null; a null argument just returns
	// false.
	return cSLayout.equals(pSLayout);
    }

    public IViewHolder getViewHolder() {
	return coViewHolder;
    }
}

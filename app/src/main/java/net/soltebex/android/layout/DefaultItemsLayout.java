/*
 * Renders a default list item with title, summary, date and image. getView inflates the item
 * layout and replaces each field view by type and style; the date's type comes from the record.
 * bindFields fills the text fields in one of two ways. If the view tag holds an
 * ItemViewConfiguration, it uses that configuration's DefaultItemViewHolder; otherwise the base
 * class looks up each field view by id. The image is then handed to the shared ImageLoader.
 */
package net.soltebex.android.layout;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.diaapplayouts.R;
import net.soltebex.android.entities.EFieldType;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.entities.RemoteRecords;
import net.soltebex.android.util.ImageLoader;

public class DefaultItemsLayout extends BaseViewItemsLayout
{
	private static final String RECORDFIELD_IMAGE = "image";
	private static final String RECORDFIELD_DATE = "date";
	private static final String RECORDFIELD_TITLE = "title";
	private static final String RECORDFIELD_SUMMARY = "summary";
	
	/**
	 * The two arrays are parallel: entry i of coFieldsId is shown in view id coFieldsRes[i]. The
	 * image field is absent here because it is bound separately.
	 */
	private final String[] coFieldsId =
	{
		RECORDFIELD_TITLE,
		RECORDFIELD_SUMMARY,
		RECORDFIELD_DATE
	};
	
	private final int[] coFieldsRes = 
	{
		R.id.title,
		R.id.summary,
		R.id.date
	};
			
	public DefaultItemsLayout()
	{
		super();
	}

	@Override
	public String[] getFieldsId()
	{
		return(coFieldsId);
	}
	
	@Override
	public int[] getFieldsResources()
	{
		return(coFieldsRes);
	}
	
	public View getView(Context poContext, RemoteRecord poRecord)
	{
		LayoutInflater loLayoutInflater = 
			(LayoutInflater)poContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);						 
		ViewGroup loLayout = (ViewGroup)loLayoutInflater.inflate(R.layout.listitems_layout_default, null);
	
		replaceFieldView(loLayout, R.id.title, EFieldType.TEXT, R.style.Soltebex_ItemsLayout_Default_Title, poContext);
		// Title and summary always use TEXT views, while the date view takes the field type the
		// record reports.
		replaceFieldView(loLayout, R.id.date, poRecord.getFieldType(RECORDFIELD_DATE), R.style.Soltebex_ItemsLayout_Default_Date, poContext);
		replaceFieldView(loLayout, R.id.summary, EFieldType.TEXT, R.style.Soltebex_ItemsLayout_Default_Summary, poContext);
	
		return(loLayout);
	}
	
	@Override
	public void bindFields(View poView, RemoteRecords<? extends RemoteRecord> poRecords, RemoteRecord poRecord)
	{
		// If a tag is set it must be an ItemViewConfiguration, and its holder must be a
		// DefaultItemViewHolder, or a cast fails.
		ItemViewConfiguration loConfiguration = (ItemViewConfiguration)poView.getTag();
		
		View loImageView = null;	
		DefaultItemViewHolder loHolder;
		
		if(loConfiguration == null)
		{
			loHolder = null;
			// With no configuration, the base class finds each field view through the parallel
			// arrays.
			super.bindFields(poView, poRecords, poRecord);
		}
		else
		{
			loHolder = (DefaultItemViewHolder)loConfiguration.getViewHolder();
			loHolder.getTitleView().setText(poRecord.getStringFormattedFieldValue(RECORDFIELD_TITLE));
			loHolder.getSummaryView().setText(poRecord.getStringFormattedFieldValue(RECORDFIELD_SUMMARY));
			// The date goes through fillView, so its type decides how it is rendered; title and
			// summary are set as formatted text.
			fillView(loHolder.getDateView(), poRecord, RECORDFIELD_DATE);
		}
	
		// The image view comes from the holder when there is one, otherwise from an id lookup.
		loImageView = (loHolder == null) ? poView.findViewById(R.id.image) : loHolder.getImageView();
	
		if(loImageView != null)
		{
			// Load scaled bitmap in the image view.
			ImageView loImage = (ImageView)loImageView;
			// Dimensions are read from the application resources rather than the item view's
			// context.
			Resources loResources =  DiaappApplication.getInstance().getResources();
			
			// The request carries the list id's hash code, the image field value, the record id,
			// the pixel sizes from the dimension resources, the target view and a placeholder
			// drawable.
			ImageLoader.getInstance().loadBitmapInImageView(poRecords.getId().hashCode(), 
					poRecord.getFieldValue(DefaultItemsLayout.RECORDFIELD_IMAGE),
					poRecord.getId(),
					loResources.getDimensionPixelSize(R.dimen.default_items_image_width),
					loResources.getDimensionPixelSize(R.dimen.default_items_image_height),
					loImage,
					R.drawable.default_images_placeholder);
		}
	}

	@Override
	public IViewHolder getViewHolder(View poView)
	{
		return(new DefaultItemViewHolder(poView));
	}

	/**
	 * Caches the four field views once per item view so rebinding skips the id lookups; a view
	 * missing from the layout is stored as null.
	 */
	private static class DefaultItemViewHolder implements IViewHolder
	{
		private final TextView coDate;
	    private final TextView coTitle;
	    private final TextView coSummary;
	    private final ImageView coImage;
	        
	    // Constructor initializes all the fields of the view holder.
	    DefaultItemViewHolder(View poView)
	    {
		    this.coDate = (TextView)poView.findViewById(R.id.date);
		    this.coTitle = (TextView)poView.findViewById(R.id.title);
		    this.coSummary = (TextView)poView.findViewById(R.id.summary);
		    this.coImage = (ImageView)poView.findViewById(R.id.image);
	    }
	    
	    public TextView getDateView()
	    {
	    	return(this.coDate);
	    }
	    public TextView getTitleView()
	    {
	    	return(this.coTitle);
	    }
	    public TextView getSummaryView()
	    {
	    	return(this.coSummary);
	    }
	    public ImageView getImageView()
	    {
	    	return(this.coImage);
	    }
	}
}

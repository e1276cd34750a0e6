/*
 * Signals a form validation failure tied to one field, or to the whole form when the field is
 * null. It carries an Android string resource id for the user-facing message alongside the usual
 * detail message and cause.
 */
package net.soltebex.android.form;

public class FormException extends Exception {

	private static final long serialVersionUID = 0L;
	
	private final String cSFormField;
	/**
	 * String resource id that callers can show to the user; it is separate from the exception's
	 * detail message.
	 */
	private final int ciMessageResource;
	
	public FormException(final String pSFormField, final int piMessageResource) {
		this.cSFormField = pSFormField;
		this.ciMessageResource = piMessageResource;
	}
	
	public FormException(final String pSFormField, final int piMessageResource, final String pSDetailMessage, final Throwable peThrowable) {
		super(pSDetailMessage, peThrowable);
		this.cSFormField = pSFormField;
		this.ciMessageResource = piMessageResource;
	}
	
	public FormException(final String pSFormField, final int piMessageResource, final String pSDetailMessage) {
		super(pSDetailMessage);
		this.cSFormField = pSFormField;
		this.ciMessageResource = piMessageResource;
	}
	
	public FormException(final String pSFormField, final int piMessageResource, final Throwable peThrowable) {
		super(peThrowable);
		this.cSFormField = pSFormField;
		this.ciMessageResource = piMessageResource;
	}
	
	public String getFormField() {
		return this.cSFormField;
	}
	
	public int getMessageResource() {
		return this.ciMessageResource;
	}
	
	@Override
	public String toString() {
		// Appends the field to the standard text, e.g. "... (field Position error)", or " (form
		// error)" when no field was given.
		return super.toString() + (this.cSFormField == null ? " (form error)" : " (field " + this.cSFormField + " error)");
	}

}

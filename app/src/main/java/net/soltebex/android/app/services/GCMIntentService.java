/*
 * Turns each GCM push message into a status-bar notification. onMessage reads the extras
 * "category", "ticker", "content", "timestamp", "target" and "icon". Each JSON text fragment goes
 * through parseNotificationText, which uses getResourceId to resolve an "i18n-key" URI to a string
 * resource and then fills MessageFormat arguments from "i18n-args". The category's hash is the
 * notification id and the request code of the content and delete pending intents, so messages of
 * one category replace each other and share one counter in ApplicationStateDao. Registration
 * callbacks do nothing and errors are only logged.
 */
package net.soltebex.android.app.services;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcelable;

import com.google.android.gcm.GCMBaseIntentService;

import java.net.URI;
import java.text.DateFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.soltebex.android.R;
import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.dao.ApplicationStateDao;
import net.soltebex.android.dao.IImageDao;
import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.entities.id.Identifier;
import net.soltebex.android.layout.IPageLayout;
import net.soltebex.android.util.Log;
import net.soltebex.android.util.Toolkit;

import org.dravevia.JSONArray;
import org.dravevia.JSONException;
import org.dravevia.JSONObject;

/**
 * GCM private broadcast receiver implementation.
 * 
 * This is where push notifications are received, parsed and directed towards targetted application component.
 * 
 * Additionally, catches server answers to registration / desactivation process.
 */
public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		// The sender id is read from the application configuration when the service object is
		// constructed, so DiaappApplication.getInstance() is already in use at that point.
		super(DiaappApplication.getInstance().getConfigurationValue("config_gcm_senderid"));
	}

	/**
	 * Registration and unregistration results are ignored here, and the regid passed in is not
	 * stored by this class.
	 */
	@Override
	protected void onRegistered(final Context context, final String regid) {
	}

	@Override
	protected void onUnregistered(Context context, String regid) {
	}

	/**
	 * Parses a JSON-encoded I18N text definition and translates it into the corresponding text.
	 * 
	 * @param context
	 *            the current context
	 * @param member
	 *            the JSON-encoded I18N text definition
	 * @return the corresponding, translated String, or {@code null} if any error occured
	 */
	private String parseNotificationText(final Context context, final String member) {
		// Stays null for a null argument or malformed JSON, and onMessage then substitutes its
		// default ticker.
		String result = null;

		if (member != null) {
			try {
				result = parseNotificationText(context, new JSONObject(member));
			} catch (final JSONException je) {
				Log.e("DiaAppLib", "An error has occured while loading string resource : " + member, je);
			}
		}
		return result;
	}

	/**
	 * Translates I18N-JSON objects into their native counterpart, using string resources or "i18n-args" formatting.
	 * <p>
	 * JSON definition:
	 * 
	 * <pre>
	 * {
	 *     &quot;text&quot;: &quot;[NULL|NOT-NULL]&quot;,
	 *     &quot;i18n-key&quot;: &quot;uri-to-string-resource&quot;,
	 *     &quot;i18n-args&quot;: [
	 *         &quot;[NULL|NOT-NULL]&quot;
	 *     ],
	 *     &quot;i18n-auto&quot;: &quot;[NULL - true - false]]&quot;
	 * }
	 * </pre>
	 * 
	 * @param context
	 *            the current context
	 * @param jSon
	 *            the JSON object to translate
	 * @return the i18n-string displayed to users
	 */
	@SuppressLint("SimpleDateFormat")
	// i18n-auto is not implemented here
	private String parseNotificationText(final Context context, final JSONObject jSon) {
		String result = null;

		// onMessage passes optJSONObject results here, so a missing "title", "message",
		// "submessage" or "info" arrives as null and yields null.
		if (jSon == null) {
			return null;
		}

		try {
			final String javaIdentifier = jSon.optString("i18n-key");
			// The code treats an empty string as meaning no key was given, and then the literal
			// "text" value is used instead of a resource.
			if (javaIdentifier.length() == 0) {
				// There's no string resource available, use the predefined value
				result = jSon.optString("text");
				// An empty literal is turned into null so the caller falls back to its own default
				// rather than showing a blank line.
				if (result.length() == 0) {
					result = null;
				}
			} else {
				final int stringId = getResourceId(javaIdentifier);
				// getResourceId has already logged the failure, and result stays null.
				if (stringId == -1) {
					// Not found (already issued an error above)
				} else {
					// Get the base string
					result = context.getString(stringId);

					// Parse the "i18n-args"
					final JSONArray jObjects = jSon.optJSONArray("i18n-args");
					// Without "i18n-args" the resource string is returned as is, without
					// MessageFormat processing, so quotes and braces in it are not interpreted.
					if (jObjects != null) {
						final MessageFormat messageFormat = new MessageFormat(result);
						final Object[] arguments = new Object[jObjects.length()];
						// Holds one slot per argument index up to the highest index used in the
						// pattern, with null for plain "{n}" elements that have no format type.
						final Format[] formats = messageFormat.getFormatsByArgumentIndex();
						// Walks the argument indices from last to first. If the pattern uses an
						// index beyond the JSON array, the out-of-range access throws and the
						// outer catch turns the whole text into null. Extra array entries are
						// ignored.
						for (int i = formats.length; i-- > 0;) {
							final String argument = jObjects.getString(i);

							// A date or time argument is first read as epoch milliseconds, for
							// example "123456789" becomes new Date(123456789L). If that fails, it
							// is parsed with the "yyyy-MM-dd HH:mm:ss" pattern. A string that
							// matches neither is passed on unchanged, and DateFormat then fails to
							// format it, which ends in null.
							if (formats[i] instanceof DateFormat) {
								try {
									arguments[i] = new Date(Long.parseLong(argument));
								} catch (final NumberFormatException e) {
									try {
										arguments[i] = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(argument);
									} catch (final ParseException pe) {
										arguments[i] = argument;
									}
								}
							} else if (formats[i] instanceof NumberFormat) {
								try {
									arguments[i] = Double.valueOf(argument);
								} catch (final NumberFormatException e) {
									arguments[i] = argument;
								}
							} else {
								arguments[i] = argument;
							}
						}

						result = messageFormat.format(arguments);
					}
				}
			}
		} catch (final Exception ex) {
			// Any failure, including JSON access, reflection, a missing resource or formatting,
			// produces null so the caller uses its default text.
			Log.e("DiaAppLib", "An error has occured while loading string resource", ex);
			result = null;
		}
		return result;
	}

	/**
	 * Converts the i18n resource identifier into the value of the matching Java resource constant.
	 * <p>
	 * The resource identifier comes from push application and follows the format "http://localhost/string/ERROR_NULL_POINTER".
	 * 
	 * @param uri
	 *            a resource identifier
	 * @return the value of the resource constant, or {@code -1} if this resource cannot be identified.
	 */
	private int getResourceId(final String uri) {
		// -1 is the not-found value checked by both callers.
		int resourceId = -1;

		try {
			final URI msgKey = new URI(uri);
			final String key = msgKey.getPath();
			final int pos = key.lastIndexOf('/');
			// A URI with an empty path has no '/', so it is logged here. A path such as "/x" gives
			// pos 0, substring(1, 0) throws, and the outer catch returns -1.
			if (pos == -1) {
				Log.e("DiaAppLib", "Invalid I18N resource : " + uri);
				// Invalid resource id
			} else {
				Class<?> resourceClass;
				try {
					// The '$' forms the binary name of a nested class such as R$string, which
					// Class.forName needs. A host that names a resource class directly, for
					// example a package's R class, is used first.
					resourceClass = Class.forName(msgKey.getHost() + '$' + key.substring(1, pos));
				} catch (final ClassNotFoundException cnfe) {
					final Class<?> c = DiaappApplication.getInstance().getResourceConstantsClass();
					if (c == null) {
						// No fallback possible
						Log.e("DiaAppLib", "An error has occured while decoding resource : " + uri, cnfe);
						return resourceId;
					}
					// If this lookup also fails, ClassNotFoundException escapes the inner catch
					// and the outer catch logs it and returns -1.
					resourceClass = Class.forName(c.getName() + '$' + key.substring(1, pos));
					if (resourceClass == null) {
						Log.e("DiaAppLib", "An error has occured while decoding resource : " + uri, cnfe);
						return resourceId;
					}
				}
				// The field must be public and static because it is read with getInt(null). A
				// missing or non-static field throws and the result stays -1.
				resourceId = resourceClass.getField(key.substring(pos + 1)).getInt(null);
			}
		} catch (final Exception ex) {
			Log.e("DiaAppLib", "An error has occured while decoding resource : " + uri, ex);
		}
		return resourceId;
	}

	/**
	 * The annotation lets the Jelly Bean calls below pass lint; each of those calls is guarded by
	 * a runtime SDK_INT check.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onMessage(final Context context, final Intent intent) {
		// Ticker is *MANDATORY*
		final DiaappApplication app = DiaappApplication.getInstance();

		// GROUP ID CALL
		final String cid = intent.getStringExtra("category");
		// Messages without a category all share the id derived from the application class name.
		// Distinct categories whose strings have the same hashCode would share one notification
		// and one counter.
		final int clearId = (cid == null ? app.getApplicationInfo().className : cid).hashCode();

		// ------------------------------------------------------------------- TICKER TEXT ---------------- //

		String ticker = parseNotificationText(context, intent.getStringExtra("ticker"));
		if (ticker == null) {
			ticker = context.getString(R.string.notifications_default_ticker);
		}

		// ------------------------------------------------------------------- CONTENT -------------------- //

		final String contentRaw = intent.getStringExtra("content");
		String contentTitle = null, contentText = null, contentSubText = null, contentInfo = null;
		// Malformed "content" JSON is silently ignored and leaves all four texts null, so the
		// defaults below apply.
		if (contentRaw != null) {
			try {
				final JSONObject contentJSON = new JSONObject(contentRaw);

				contentTitle = parseNotificationText(context, contentJSON.optJSONObject("title"));
				contentText = parseNotificationText(context, contentJSON.optJSONObject("message"));
				contentSubText = parseNotificationText(context, contentJSON.optJSONObject("submessage"));
				contentInfo = parseNotificationText(context, contentJSON.optJSONObject("info"));
			} catch (final JSONException je) {}
		}

		if (contentTitle == null) {
			contentTitle = context.getString(R.string.notifications_default_title);
		}

		if (contentText == null) {
			// With no message body the ticker text is reused, so the notification always has
			// content text.
			contentText = ticker;
		}

		// ------------------------------------------------------------------- TIME ----------------------- //

		final String timestamp = intent.getStringExtra("timestamp");
		long time;
		// The timestamp is taken as epoch milliseconds. A missing or non-numeric value uses the
		// current time.
		if (timestamp == null) {
			time = System.currentTimeMillis();
		} else {
			try {
				time = Long.parseLong(timestamp);
			} catch (final NumberFormatException e) {
				time = System.currentTimeMillis();
			}
		}

		// ------------------------------------------------------------------- TARGET --------------------- //

		final String targetRaw = intent.getStringExtra("target");

		String targetLayoutId = null;
		IIdentifier targetPkid = null;
		if (targetRaw != null) {
			try {
				// "uri" is read with getString, so a target without it throws and is swallowed,
				// leaving targetPkid null and the notification without a tap action.
				final JSONObject targetJSON = new JSONObject(targetRaw);

				targetLayoutId = targetJSON.optString("layout");
				if (targetLayoutId.length() == 0) {
					targetLayoutId = null;
				}

				final String uri = targetJSON.getString("uri");
				try {
					// An unparsable URI also leaves targetPkid null, so no content intent is
					// built.
					targetPkid = Identifier.parseURI(uri);
				} catch (final ParseException pe) {
					// Typo error ?
				}
			} catch (final JSONException e) {}
		}

		PendingIntent contentIntent = null;
		// A tap action needs both a layout id and a record identifier. Otherwise contentIntent
		// stays null and tapping does nothing.
		if (targetLayoutId != null && targetPkid != null) {
			// Find layout
			final IPageLayout layout = DiaappApplication.getRegistry().getPageLayout(targetLayoutId);
			if (layout == null) {
				Log.w("DiaAppLib", "Unknown layout " + targetLayoutId);
				// Do not add any redirection
			} else {
				// PendingIntent matching ignores extras. With the notification id as request code
				// and FLAG_CANCEL_CURRENT, this replaces only the pending intent of this
				// category's notification, and this one carries the new extras.
				contentIntent = PendingIntent.getActivity(
					this,
					clearId,
					new Intent(getApplicationContext(), layout.getActivityClass())
						.putExtra("net.soltebex.android:extra_record_id", (Parcelable) targetPkid)
						.putExtra("net.soltebex.android:extra_layout_id", targetLayoutId)
						.putExtra("net.soltebex.android:extra_source_notification_id", clearId)
						.setAction(Intent.ACTION_VIEW)
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT),
					PendingIntent.FLAG_CANCEL_CURRENT);
			}
		}

		// ------------------------------------------------------------------- DELETE INTENT -------------- //

		final PendingIntent deleteIntent = PendingIntent.getService(
			this,
			clearId,
			new Intent(Intent.ACTION_SYNC, null, this, GCMManageNotificationsService.class).putExtra(GCMManageNotificationsService.EXTRA_CLEAR_NOTIFICATION_ID, clearId),
			PendingIntent.FLAG_CANCEL_CURRENT);

		// ------------------------------------------------------------------- ICON ----------------------- //

		final String iconRaw = intent.getStringExtra("icon");
		// The "icon" extra is JSON with an optional "small" resource URI, resolved like i18n keys,
		// and an optional "large" image URI.
		int smallIcon;
		Bitmap largeIcon;
		if (iconRaw == null) {
			smallIcon = app.getResourceConstant("drawable", "ic_notifications_default");
			largeIcon = null;
		} else {
			try {
				final JSONObject iconJSON = new JSONObject(iconRaw);

				// An unresolvable "small" URI falls back to the default drawable looked up by
				// name.
				$small: {
					final String icon = iconJSON.optString("small");
					if (icon.length() == 0) {
						smallIcon = app.getResourceConstant("drawable", "ic_notifications_default");
					} else {
						final int i = getResourceId(icon);
						if (i == -1) {
							smallIcon = app.getResourceConstant("drawable", "ic_notifications_default");
							break $small;
						} else {
							smallIcon = i;
						}
					}
				}

				$large: {
					final String icon = iconJSON.optString("large");
					if (icon.length() == 0) {
						largeIcon = null;
					} else {
						// The image DAO is chosen from the URI. The image is fetched inside
						// onMessage at 48dp square converted to pixels, so a slow load delays the
						// notification, and only a BitmapDrawable result becomes the large icon.
						final IImageDao daoImageImpl = DiaappApplication.getRegistry().getImageDaoByURI(icon);
						if (daoImageImpl == null) {
							largeIcon = null;
						} else {
							final Drawable drawable = daoImageImpl.getImage(icon, Toolkit.getDipToPixels(48.0F),
								Toolkit.getDipToPixels(48.0F));
							if (drawable instanceof BitmapDrawable) {
								largeIcon = ((BitmapDrawable) drawable).getBitmap();
							} else {
								largeIcon = null;
							}
						}
					}
				}

			} catch (final JSONException e) {
				// Malformed icon JSON resets both icons to the defaults, the same as having no
				// "icon" extra.
				smallIcon = app.getResourceConstant("drawable", "ic_notifications_default");
				largeIcon = null;
			}
		}

		// ------------------------------------------------------------------- NUMBER ---------------------- //

		final ApplicationStateDao notificationsDao = ApplicationStateDao.getInstance();
		// The counter is kept per clearId and its returned value becomes the notification number.
		// GCMManageNotificationsService clears it for that id when the notification is dismissed.
		final int newNotificationsCount = notificationsDao.incrementNotificationsCount(clearId);

		// ------------------------------------------------------------------- NOTIFICATION ----------------- //

		final SharedPreferences settings = DiaappApplication.getPreferences();
		// Vibration and sound default to on and lights to off. The three flags are OR-ed into the
		// notification defaults.
		final int optionVibrate = settings.getBoolean("notifications_vibrate", true) ? Notification.DEFAULT_VIBRATE : 0;
		final int optionNotificationSound = settings.getBoolean("notifications_sound", true) ? Notification.DEFAULT_SOUND : 0;
		final int optionBlink = settings.getBoolean("notifications_lights", false) ? Notification.DEFAULT_LIGHTS : 0;

		final Notification notification;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			final Notification.Builder builder = new Notification.Builder(this)
				.setTicker(ticker)
				.setContentTitle(contentTitle)
				.setDefaults(optionVibrate | optionNotificationSound | optionBlink)
				.setWhen(time)
				.setNumber(newNotificationsCount)
				.setSmallIcon(smallIcon);
			// Auto-cancel is set only in non-debuggable builds, so in a debuggable build tapping
			// leaves the notification in place.
			if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
				builder.setAutoCancel(true);
			}
			if (contentSubText == null) {
				builder.setContentText(contentText);
			} else {
				// XXX @dependencies ANDROID-16
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					builder
						.setContentText(contentText)
						// XXX @dependencies ANDROID-16
						.setSubText(contentSubText);
				} else {
					builder.setContentText(contentText + " / " + contentSubText);
				}
			}
			if (contentInfo != null) {
				builder.setContentInfo(contentInfo);
			}
			if (largeIcon != null) {
				builder.setLargeIcon(largeIcon);
			}
			if (contentIntent != null) {
				builder.setContentIntent(contentIntent);
			}
			// Dismissal starts GCMManageNotificationsService with clearId, which cancels that
			// notification and clears its counter.
			if (deleteIntent != null) {
				builder.setDeleteIntent(deleteIntent);
			}

			// XXX @dependencies ANDROID-16
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				// build() needs API 16. On API 11 to 15, getNotification() is the builder's
				// equivalent.
				notification = builder.build();
			} else {
				notification = builder.getNotification();
			}
		} else {

			// Before Honeycomb the legacy constructor is used. contentInfo and the large icon are
			// not shown on this path, and the subtext is appended with " / ".
			notification = new Notification(smallIcon, ticker, time);
			notification.defaults |= optionVibrate | optionNotificationSound | optionBlink;
			notification.number = newNotificationsCount;
			if (deleteIntent != null) {
				notification.deleteIntent = deleteIntent;
			}
			if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
				notification.flags = Notification.FLAG_AUTO_CANCEL;
			}
			notification.setLatestEventInfo(context, contentTitle, contentText + (contentSubText == null ? "" : " / " + contentSubText), contentIntent);
		}
		final NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Notifying with the category-derived id replaces the previous notification of the same
		// category instead of adding a new one.
		mNotificationManager.notify(clearId, notification);
		Log.d("DiaAppLib", "Emit new notification #§ (§ new elements)", Integer.valueOf(clearId), Integer.valueOf(newNotificationsCount));
	}

	@Override
	protected void onError(final Context context, final String errId) {
		// Only logging happens here. No retry is scheduled from this callback.
		Log.e("DiaAppLib", "Can't register / unregister device : §", errId);
	}

}

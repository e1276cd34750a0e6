package net.soltebex.android.app;

import net.soltebex.android.entities.id.IIdentifier;

/**
 * Implémenté par les activités liées à un enregistrement distant
 */
public interface IRemoteRecordActivity {

    /**
     * Id du layout principal de l'écran de détail
     */
    String EXTRA_LAYOUT_ID                    = "net.soltebex.android:extra_layout_id";

    /**
     * Code de requête en attente
     */
    String EXTRA_PENDING_ACTIVITY_RESULT      = "net.soltebex.android:extra_pending_activity_result";

    /**
     * Id de l'enregistrement
     */
    String EXTRA_REMOTE_RECORD_ID             = "net.soltebex.android:extra_record_id";

    /**
     * Id de la ligne de notification si l'Intent a été lancé depuis une notification
     */
    String EXTRA_SOURCE_NOTIFICATION_ID       = "net.soltebex.android:extra_source_notification_id";

    /**
     * Doit renvoyer l'identifiant de l'enregistrement distant traité
     * 
     * @return
     */
    IIdentifier getRecordIdentifier();

    /**
     * Doit rafraichir son contenu à partir de l'enregistrement associé.
     */
    void refreshView();

}

package com.minenia.premiummalpha;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * onMessageReceived gets notification messages only while the app is in the foreground. In the
 * background, the system shows them itself.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String CHANNEL_ID = "FCM_CHANNEL_ID"; // Definindo uma constante para o ID do canal

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Criar o canal de notificação
        createNotificationChannel();

        // Mensagens só de dados não trazem notificação
        if (remoteMessage.getNotification() == null) {
            // Data-only messages end here, after the channel exists but with nothing posted.
            return;
        }

        // Mostrar notificação quando uma mensagem for recebida
        showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
    }

    /**
     * Runs on every message. Recreating a channel with an existing ID changes nothing except its
     * name and description, so repeated calls leave the user's settings alone.
     */
    private void createNotificationChannel() {
        // Criar o canal de notificação somente no Android 8.0 (API 26) ou superior
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "FCM Notifications"; // Nome visível para os usuários
            String description = "Notifications from Firebase Cloud Messaging"; // Descrição visível para os usuários
            int importance = NotificationManager.IMPORTANCE_DEFAULT; // Importância da notificação
            // Importance is fixed once the channel exists, so later changes here only take effect
            // under a new CHANNEL_ID.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);

            // Criar o canal no sistema
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }


    /**
     * On API 26 and above the channel must exist before notify, and onMessageReceived creates it
     * first.
     */
    private void showNotification(String title, String message) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(123, builder.build()); // ID fixo: cada notificação substitui a anterior
    }
}

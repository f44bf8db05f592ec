package com.torvivex.Notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;

import com.torvivex.R;

public class NotificationPanel{
    //Variáveis
    Resources resources;
    private Context parent;
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;


    /**
     * The ongoing notification with id 2 is posted as soon as this is constructed. The user cannot
     * swipe it away, so notificationCancel is the only way shown to remove it.
     */
    public NotificationPanel(Context parent){

        //Inicializa o objeto resources
        resources = parent.getResources();
        this.parent = parent; 

        //Cria o notification
        mBuilder = new NotificationCompat.Builder(parent)
                .setContentTitle(resources.getString(R.string.app_name))
                .setSmallIcon(R.drawable.notification_icon)
                .setOngoing(true);
                
        //Atribui o notification a classe notification manager
        mNotificationManager = (NotificationManager) parent.getSystemService(Context.NOTIFICATION_SERVICE);
        //Cria a notificação para o painel
        mNotificationManager.notify(2, mBuilder.build());

    }
   
    //Define metódo para cancelar a notificação
    public void notificationCancel(){
        // Cancels by id 2 alone, so it also removes a notification with that id posted by another
        // instance.
        mNotificationManager.cancel(2);

    }

}
